/*
 * Checks the window flag and view tree that AppActivity sets up, and that the banner follows the
 * activity lifecycle. It also checks the share and rate-me intents the activity starts, both built
 * on the same store link.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.List;

public class AppActivityTest extends GameHost {
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.puzzlegame";

    @Test
    public void startPlacesHiddenBannerAndLifecycleReachesIt() {
        AppActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The GL surface view's parent holds a RelativeLayout as its second child, and the banner
        // is that layout's first child, hidden and pinned to the bottom.
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) activity.getGLSurfaceView().getParent()).getChildAt(1);
        AdView banner = (AdView) wrapper.getChildAt(0);
        assertTrue(wrapper instanceof RelativeLayout);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(activity.getGLSurfaceView().hasFocus());

        controller.pause().resume().pause().stop().destroy();
        // The first "resume" comes from setup(); stop adds nothing to the banner's record.
        assertEquals(List.of("resume", "pause", "resume", "pause", "destroy"), banner.lifecycle);
    }

    @Test
    public void shareSendsTextWithLink() {
        AppActivity.share("Beat level 3!");
        // received() runs the main looper, so the share posted there has started before the intent
        // is read.
        received();
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the message, then a newline, then the link.
        assertEquals("Beat level 3!\n" + LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateMeOpensMarketLink() {
        AppActivity.showRateMe();
        received();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }
}
