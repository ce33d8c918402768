/*
 * Turns a push message into a system notification and plays the app's bundled sound.
 * displayNotification reads the title, message, image URL and action from the NotificationVO. If
 * there is an image URL, it downloads the image synchronously and shows it as a big picture. The
 * action decides what a tap opens: a web address, a mapped activity, or the caller's intent. Every
 * notification is posted on one channel under one fixed id, so each new message replaces the one
 * already showing.
 */
package com.admin.arka.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.admin.arka.GetDomainURL;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows an incoming push message as a notification, with its picture and tap action, and plays
 * the app's bundled notification sound.
 */
public class NotificationUtils {

    private static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * These action values are compared case-sensitively. equals is called on the constant, so a
     * null action falls through to the default branch.
     */
    private static final String URL = "url";
    private static final String ACTIVITY = "activity";
    private Context mContext;
    /**
     * Maps the destination name of an "activity" action to the activity class that opens on tap.
     */
    private Map<String, Class> activityMap = new HashMap<>();

    /**
     * The id is fixed, so posting again replaces the notification on screen instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 200;
    private static final String CHANNEL_ID = "myChannel";

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
        // This is the only entry: an "activity" action with destination "MainActivity" opens
        // GetDomainURL.
        activityMap.put("MainActivity", GetDomainURL.class);
    }

    /**
     * intent is the fallback tap target. Its flags are overwritten when the action is neither url
     * nor a known activity.
     */
    public void displayNotification(NotificationVO mNotificationVO, Intent intent) {
        Log.d(ContentValues.TAG, "Enter for displayNotification ");
        Bitmap bigPictureBitmap = null;
        String message = mNotificationVO.getMessage();
        String title = mNotificationVO.getTitle();
        String bigPictureUrl = mNotificationVO.getIconUrl();
        String action = mNotificationVO.getAction();
        String actionDestination = mNotificationVO.getActionDestination();
        Log.d(ContentValues.TAG, "Enter for title " + title);
        Log.d(ContentValues.TAG, "Enter for message " + message);
        Log.d(ContentValues.TAG, "Enter for action " + action);
        // The download runs on the calling thread. If it fails or cannot be decoded, the bitmap
        // stays null and the notification has no picture.
        if (bigPictureUrl != null) {
            bigPictureBitmap = getBitmapFromURL(bigPictureUrl);
        }
        PendingIntent notifyPIntent;
        if (URL.equals(action)) {
            // For action "url", a tap sends ACTION_VIEW with the destination string parsed as a
            // Uri.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDestination));
            notifyPIntent = PendingIntent.getActivity(mContext, 0, viewIntent, 0);
        } else if (ACTIVITY.equals(action) && activityMap.containsKey(actionDestination)) {
            Intent notifyIntent = new Intent(mContext, activityMap.get(actionDestination));
            Log.d(ContentValues.TAG, "Enter for destination ");
            notifyPIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity and
            // removes the activities above it, rather than starting a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.d(ContentValues.TAG, "Enter for General  ");
            // Every branch uses request code 0. FLAG_CANCEL_CURRENT drops an earlier matching
            // PendingIntent, so a stale tap target is not reused.
            notifyPIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists keeps the existing channel, so repeating this
        // on every message is allowed. The channel constructor and this Builder both need API
        // level 26.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(notifyPIntent);
        if (bigPictureBitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPictureBitmap));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * Opens an HTTP connection, decodes the response body with BitmapFactory and returns the
     * result. It returns null on an IOException or when the bytes are not an image. Because it
     * does network I/O, it must not run on the main thread.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void playNotificationSound() {
        try {
            // Builds an android.resource URI for the raw resource named notification in this app's
            // package.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
