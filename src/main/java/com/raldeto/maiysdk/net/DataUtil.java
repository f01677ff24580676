package com.raldeto.maiysdk.net;

import android.content.Context;

/** The SDK's saved data: the agent flag that MLMainActivity takes from its Intent. */
public class DataUtil {

    private static final String PREFS = "ml_sdk";
    private static final String AGENT_FLAG = "agent_flag";

    public static void setAgentFlag(Context context, int agentFlag) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(AGENT_FLAG, agentFlag).apply();
    }

    public static int getAgentFlag(Context context) {
        // 0 when nothing was ever saved, the same default MLMainActivity uses for a missing extra.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(AGENT_FLAG, 0);
    }
}
