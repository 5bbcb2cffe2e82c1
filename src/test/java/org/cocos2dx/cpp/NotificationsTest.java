/*
 * Checks that AppActivity.setupNotifications schedules one WorkManager job per reminder day,
 * tagged workDay<n> and delayed n times 24 hours, and that each job posts its own notification
 * once the test driver marks its delay met. Notifications are matched to days by id, 231315 plus
 * the day's index in the days array. Each must carry that day's two string resources as title and
 * text, the one notification channel, and a content intent that opens AppActivity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationsTest extends GameHost {
    @Test
    public void eachDayWorkerPostsItsOwnReminder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppActivity.setupNotifications();
        received();

        int[] days = {1, 2, 3, 4, 5, 6, 7, 10, 15, 21, 28};
        for (int day : days) {
            List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosByTag("workDay" + day).get();
            assertEquals(1, works.size());
            // Worked example: day 10 must wait TimeUnit.HOURS.toMillis(240) = 864,000,000 ms.
            assertEquals(TimeUnit.HOURS.toMillis(24L * day), works.get(0).getInitialDelayMillis());
            WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(works.get(0).getId());
        }

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(days.length, manager.getActiveNotifications().length);
        assertEquals(1, manager.getNotificationChannels().size());
        for (int i = 0; i < days.length; i++) {
            Notification posted = null;
            for (StatusBarNotification active : manager.getActiveNotifications()) {
                // Every active notification is scanned, so posting order does not matter. For
                // example, days[3] = 4 must have id 231318. If no id matches, posted stays null.
                posted = active.getId() == 231315 + i ? active.getNotification() : posted;
            }
            String strings = "IDS_NOTIFY_D" + days[i] + "_";
            assertEquals(context.getString(id(context, strings + 1)), posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(context.getString(id(context, strings + 2)), posted.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(manager.getNotificationChannels().get(0).getId(), posted.getChannelId());
            assertEquals(AppActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
