/*
 * Posts one notification when WorkManager runs this worker. The constructor first registers the
 * app's notification channel. Then doWork builds a notification from the D6 title and text
 * strings, whose tap reopens AppActivity, and posts it under a fixed ID. No state is kept between
 * runs, so each run posts a fresh notification.
 */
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

public class NotifyWorkerDay6 extends Worker {
    /**
     * Same channel ID as NotifyWorkerDay7, so both workers post into the single channel that
     * createNotificationChannel registers.
     */
    private final String CHANNEL_ID = "World of Blocks Channel";

    public NotifyWorkerDay6(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Runs before doWork, so on API 26+ the channel already exists when sendNotification posts
        // to it. Creating a channel whose ID already exists does not add a second channel.
        createNotificationChannel();
    }

    @NonNull
    @Override
    public Result doWork() {
        sendNotification();
        // Reports success unconditionally, so WorkManager never retries this work once the
        // notification is posted.
        return Result.success();
    }

    public void sendNotification() {
        Intent notifyFinish = new Intent(this.getApplicationContext(), AppActivity.class);
        // Tapping the notification starts AppActivity in a new task and clears any task the app
        // already had open.
        notifyFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notifyFinish, 0);

        Resources resources = this.getApplicationContext().getResources();
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_notify_large))
                .setContentTitle(resources.getString(R.string.IDS_NOTIFY_D6_1))
                .setContentText(resources.getString(R.string.IDS_NOTIFY_D6_2))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        // ID 231320 differs from the Day7 worker's 231321, so both notifications can be visible
        // together. Posting this ID again replaces the earlier Day6 notification.
        notificationManager.notify(231320, notification.build());
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "World of Blocks";
            String description = "World of Blocks notification channel";
            // Default importance matches the builder's PRIORITY_DEFAULT, which only pre-26 devices
            // use.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = this.getApplicationContext().getSystemService(NotificationManager.class);
            if(notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }
}
