package org.cocos2dx.cpp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.cocos2dx.cpp.AppActivity;

import pl.zorilla.worldofblocks.R;

/**
 * WorkManager job that posts the day-five reminder. It uses the same channel as the other day
 * workers but its own strings and its own notification ID.
 */
public class NotifyWorkerDay5 extends Worker {
    /**
     * Must equal the channel ID in every other day worker, since each one builds its notification
     * on this ID.
     */
    private final String CHANNEL_ID = "World of Blocks Channel";

    /**
     * WorkManager builds a new instance for each run, so the channel step below repeats on every
     * run.
     */
    public NotifyWorkerDay5(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        // The channel is created here so it exists before doWork posts to it. Creating it again
        // for an existing ID keeps the user's settings.
        createNotificationChannel();
    }

    /**
     * Runs on a WorkManager background thread. It posts at most one notification per run.
     */
    @NonNull
    @Override
    public Result doWork() {
        sendNotification();
        // Always reports success, so WorkManager never retries this run.
        return Result.success();
    }

    public void sendNotification() {
        Intent notifyFinish = new Intent(this.getApplicationContext(), AppActivity.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK drops
        // any task the game already has, so a tap always opens a fresh AppActivity.
        notifyFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This matches the other day workers' request code and flags, so the system hands back
        // one shared PendingIntent. That works only while the target activity and the intent
        // flags stay identical.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notifyFinish, 0);

        Resources resources = this.getApplicationContext().getResources();
        // On API levels below 26 the channel ID is ignored and the priority set here takes its
        // place.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_notify_large))
                .setContentTitle(resources.getString(R.string.IDS_NOTIFY_D5_1))
                .setContentText(resources.getString(R.string.IDS_NOTIFY_D5_2))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        // This is one above day four's 231318, so both reminders can be shown at the same time
        // without either replacing the other.
        notificationManager.notify(231319, notification.build());
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name and description are what the user sees in the system notification settings.
            CharSequence name = "World of Blocks";
            String description = "World of Blocks notification channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel ID must match CHANNEL_ID in the other workers. Otherwise a second
            // channel would appear in the system settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = this.getApplicationContext().getSystemService(NotificationManager.class);
            // If no NotificationManager is available, nothing is created and the notification may
            // not appear on API 26 and later.
            if(notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }
}
