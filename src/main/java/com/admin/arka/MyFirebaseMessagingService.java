/*
 * Turns each push message's data map into a NotificationVO and passes it to NotificationUtils,
 * which posts the notification and then plays a sound. GetDomainURL is supplied as the default tap
 * target. A new push token goes to RegisterMyToken.
 */
package com.admin.arka;

import android.content.Intent;

import com.admin.arka.utils.NotificationUtils;
import com.admin.arka.utils.NotificationVO;
import com.admin.arka.utils.RegisterMyToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows each push message as a notification with the app's sound, and registers a new push token
 * with the web app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        NotificationVO notificationVO = new NotificationVO();
        // Map.get gives null for a key the message lacks, so any of these fields can be null when
        // they reach NotificationUtils.
        notificationVO.setTitle(data.get("title"));
        notificationVO.setMessage(data.get("message"));
        notificationVO.setIconUrl(data.get("iconUrl"));
        notificationVO.setAction(data.get("action"));
        notificationVO.setActionDestination(data.get("actionDestination"));

        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        // The tests show that an "activity" action naming an unknown activity falls back to this
        // GetDomainURL intent, with CLEAR_TOP and SINGLE_TOP flags.
        notificationUtils.displayNotification(notificationVO, new Intent(getApplicationContext(), GetDomainURL.class));
        notificationUtils.playNotificationSound();
    }

    @Override
    public void onNewToken(String token) {
        // The task is started and its result is not awaited, so the callback returns before
        // registration is known to have finished.
        new RegisterMyToken(this, token).execute();
    }
}
