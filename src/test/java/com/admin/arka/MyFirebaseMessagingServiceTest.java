/*
 * Runs a real MyFirebaseMessagingService under Robolectric and checks what it produced through
 * shadows: the notification posted to NotificationManager, the Intent inside its tap
 * PendingIntent, the embedded picture and the MediaPlayer that played the sound. receive builds
 * the data map, delivers it and returns the posted notification. tapIntent unwraps the
 * PendingIntent.
 */
package com.admin.arka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Notification receive(String action, String actionDestination, String iconUrl) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("message", "New offer");
        data.put("action", action);
        data.put("actionDestination", actionDestination);
        data.put("iconUrl", iconUrl);
        // setupService creates the service and runs onCreate, so getApplicationContext works
        // inside onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The notification is looked up under id 200. If NotificationUtils posts under another id,
        // this returns null and the callers fail on a null dereference.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(200);
    }

    private Intent tapIntent(Notification notification) {
        // getSavedIntent returns the Intent the PendingIntent was built from, so the test can
        // check the tap target without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void urlActionPostsTheMessageAndViewsTheUrlOnTap() {
        Notification notification = receive("url", "http://localhost/offer", null);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New offer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A "url" action must tap through to ACTION_VIEW with the destination as data.
        assertEquals(Intent.ACTION_VIEW, tapIntent(notification).getAction());
        assertEquals(Uri.parse("http://localhost/offer"), tapIntent(notification).getData());
    }

    @Test
    public void activityActionOpensTheNamedActivityAndUnknownNamesFallBack() {
        Intent named = tapIntent(receive("activity", "MainActivity", null));
        assertEquals(GetDomainURL.class.getName(), named.getComponent().getClassName());
        // An activity that resolves by name gets no flags, unlike the fallback below.
        assertEquals(0, named.getFlags());

        // An unknown name must still open GetDomainURL, with CLEAR_TOP and SINGLE_TOP set.
        Intent fallback = tapIntent(receive("activity", "NoSuchActivity", null));
        assertEquals(GetDomainURL.class.getName(), fallback.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, fallback.getFlags());
    }

    @Test
    public void iconUrlPutsThePictureInAndAFailedDownloadStillPosts() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Any decodable image will do, so an 8x8 blank PNG is served.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, and the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String iconUrl = "http://localhost:" + server.getAddress().getPort() + "/icon.png";
        try {
            assertNotNull(receive("url", "http://localhost/offer", iconUrl).extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            // Stopping the server makes the second download fail. That receive still dereferences
            // the notification, so it also checks that the notification is posted without a
            // picture.
            server.stop(0);
        }
        assertNull(receive("url", "http://localhost/offer", iconUrl).extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void soundPlaysTheAppsRawNotification() throws Exception {
        // Gives every data source media info, with a 300 ms duration and no preparation delay, so
        // the shadow player accepts the raw resource and can start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created; the last one belongs to the service.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);

        receive("url", "http://localhost/offer", null);

        ShadowMediaPlayer player = players.get(players.size() - 1);
        // This is res/raw/notification in package com.admin.arka, the sound the service is
        // expected to play.
        Uri sound = Uri.parse("android.resource://com.admin.arka/raw/notification");
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(context, sound), player.getDataSource());
        // Checks that the raw resource really exists, so the data source match is not against a
        // missing file.
        assertNotNull(context.getContentResolver().openInputStream(sound));
    }
}
