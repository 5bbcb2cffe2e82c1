/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), which no registry serves: only
 * openURL, which opens a link with ACTION_VIEW from the engine's activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Cocos2dxHelper {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static boolean openURL(String url) {
        try {
            sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
