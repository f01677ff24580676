package com.raldeto.maiysdk.util;

import android.content.Context;

/** Resource ids by name, so the SDK's resources are found in whichever package the host app merges them into. */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, name, "mipmap");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists. The lookup uses
        // the host app's package name, where merged SDK resources end up.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
