package com.veldario;

import android.content.Context;

/**
 * The photo text detection credits, kept in preferences. There are none until some are earned.
 */
public class InAppDataHelper {
    static Tools tools = new Tools();

    public static int getVisionCredit(Context context) {
        int visionCredit = tools.preference_readInt(context, "visionCredit");
        return visionCredit == -9999 ? 0 : visionCredit;
    }

    public static void saveVisionCredit(Context context, int visionCredit) {
        tools.preference_saveInt(context, "visionCredit", visionCredit);
    }
}
