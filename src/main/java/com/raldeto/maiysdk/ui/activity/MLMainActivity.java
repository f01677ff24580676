package com.raldeto.maiysdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.fragment.MLChatTeamWebViewFragment;

/** The SDK's screen: started by the host app with the chat page's URL, the team and the agent flag. */
public class MLMainActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TEAM = "teamBulletinInfo";
    public static final String EXTRA_AGENT_FLAG = "agentFlag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Saved before the chat fragment is added, so anything reading DataUtil while the chat
        // builds sees this launch's flag.
        DataUtil.setAgentFlag(this, intent.getIntExtra(EXTRA_AGENT_FLAG, 0));
        // Added without the back stack, so back from the chat leaves the activity.
        getFragmentManager().beginTransaction().add(android.R.id.content, new MLChatTeamWebViewFragment(this,
                intent.getStringExtra(EXTRA_URL), getTeamBulletinInfo())).commit();
    }

    public TeamBulletinInfo getTeamBulletinInfo() {
        // Read from the Intent on every call; null when the extra is missing.
        return (TeamBulletinInfo) getIntent().getSerializableExtra(EXTRA_TEAM);
    }

    /** Shows a screen on top of the chat; the back key returns to the chat. */
    public void addFragment(Fragment fragment) {
        // addToBackStack lets the back key remove only this screen, leaving the chat added
        // underneath.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
