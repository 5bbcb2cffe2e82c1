package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The host's part, as the launcher does it: the app started, then the native game's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // These lists are static and outlive each test, so they are emptied before each one.
        NativeGameShadow.received.clear();
        FirebaseAnalytics.events.clear();
        // The test WorkManager is set up before the activity is built, so any work the activity
        // enqueues lands in it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Lets the main looper run, then hands over the native callbacks received since the last call. */
    protected static List<String> received() {
        // Runs the callbacks posted to the main looper, so that they appear in the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before clearing, so the caller keeps the callbacks after the list is emptied.
        List<String> received = new ArrayList<>(NativeGameShadow.received);
        NativeGameShadow.received.clear();
        return received;
    }
}
