/*
 * Runs AppActivity as a command-line harness. main passes its arguments through a system property
 * into a JUnit run of launch under Robolectric. launch sets up the test WorkManager and the
 * activity. For each ';'-separated call, it finds a static AppActivity method by reflection, runs
 * it, idles the main looper and prints what came back. report keeps two counters so each native
 * callback and analytics event is printed once, and a setupNotifications call also fires the
 * pending reminders.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The start: does the host's part under Robolectric, then calls AppActivity's static entry points
 * named in its input one after the other, as the native game would, and prints what came back.
 * Input: calls separated by ';', each a name and its int or String arguments, e.g.
 * "logLevelStart 7; share Hello; inappsPurchase no_ads".
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // The property carries the input into the JUnit run in this same JVM; args are joined with
        // spaces, so "logLevelStart 7; share Hi" arrives whole.
        System.setProperty("launcher.input", String.join(" ", args));
        boolean ok = true;
        for (Failure failure : JUnitCore.runClasses(Launcher.class).getFailures()) {
            System.out.println(failure.getTrace());
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    /**
     * These count the callbacks and events already printed; report resumes from them, since the
     * lists are not cleared here.
     */
    private int mCallbacks;
    private int mEvents;

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        report(controller.get());

        for (String call : System.getProperty("launcher.input", "").split(";")) {
            String[] words = call.trim().split("\\s+", 2);
            // An empty segment, as from a trailing ';' or ";;", is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            Object value = invoke(words);
            // Idling lets work the call posted to the main looper run before anything is reported.
            shadowOf(Looper.getMainLooper()).idle();
            if (value != null) {
                System.out.println("  returned " + value);
            }
            if (words[0].equals("setupNotifications")) {
                // The reminders are fired only after setupNotifications, since its workers would
                // otherwise wait out their initial delays.
                letRemindersRun(context);
            }
            report(controller.get());
        }
        controller.pause().stop().destroy();
    }

    /** A call with one argument takes the rest of its text; more arguments are split at spaces. */
    private static Object invoke(String[] words) throws Exception {
        String rest = words.length > 1 ? words[1] : "";
        for (Method method : AppActivity.class.getMethods()) {
            // For "logLevelEnd 12 1", a two-parameter method gets ["12", "1"], while for "share
            // Hello world", a one-parameter method gets "Hello world" whole.
            String[] args = method.getParameterCount() == 1 ? new String[] { rest } : rest.split("\\s+");
            if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == (rest.isEmpty() ? 0 : args.length)) {
                Object[] values = new Object[method.getParameterCount()];
                for (int i = 0; i < values.length; i++) {
                    // int parameters go through Integer.parseInt; any other parameter is given the
                    // String as it is.
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("AppActivity has no static entry point for: " + String.join(" ", words));
    }

    private void report(AppActivity activity) {
        for (; mCallbacks < NativeGameShadow.received.size(); mCallbacks++) {
            System.out.println("  native: " + NativeGameShadow.received.get(mCallbacks));
        }
        for (; mEvents < FirebaseAnalytics.events.size(); mEvents++) {
            Pair<String, Bundle> event = FirebaseAnalytics.events.get(mEvents);
            System.out.println("  analytics: " + event.first + (event.second == null ? "" : " " + event.second));
        }
        // Every started activity is drained. An intent with data prints its data; otherwise it
        // prints its type and text, with newlines shown as \n so each entry stays on one line.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started.getAction() + " " + (started.getData() != null
                    ? started.getData() : started.getType() + " " + started.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n")));
        }
    }

    /** Lets the reminders' delays pass and prints each posted notification's title and text. */
    private static void letRemindersRun(Context context) throws Exception {
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            // Marking the initial delay as met lets each enqueued worker run before the active
            // notifications are read.
            WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work.getId());
        }
        StatusBarNotification[] posted = context.getSystemService(NotificationManager.class).getActiveNotifications();
        // Sorting by ID gives a stable order, e.g. day three's 231317 before day four's 231318.
        Arrays.sort(posted, Comparator.comparingInt(StatusBarNotification::getId));
        for (StatusBarNotification notification : posted) {
            System.out.println("  notification " + notification.getId() + ": " + notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
