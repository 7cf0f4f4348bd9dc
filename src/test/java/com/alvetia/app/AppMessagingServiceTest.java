/*
 * Drives AppMessagingService under Robolectric by feeding it RemoteMessage data payloads and
 * checking what the application's NotificationManager shadow records. Each test gets a fresh
 * service from createService, then calls receive, which wraps a data map and optional message id
 * into a message and passes it straight to onMessageReceived. Posted notifications are looked up
 * by tag with id 0. The tests pin down how payload keys map to notification fields, channels,
 * replacement tags and the launch intent, and when a downloaded avatar becomes the large icon.
 */
package com.alvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppMessagingServiceTest {

    private AppMessagingService service;
    /**
     * The application's notification manager; its shadow lists what the service posted and finds
     * notifications by tag and id.
     */
    private NotificationManager nm;

    @Before
    public void createService() {
        // create() runs the service's onCreate, so the service is set up before any test hands it
        // a message.
        service = Robolectric.buildService(AppMessagingService.class).create().get();
        nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null messageId skips setMessageId, so the built message carries no id; every caller here
     * passes one.
     */
    private void receive(String messageId, Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data);
        if (messageId != null) message.setMessageId(messageId);
        service.onMessageReceived(message.build());
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheApp() {
        // A full payload: category picks the channel, tag becomes the notification tag, and room
        // is carried into the launch intent.
        receive("m1", Map.of("title", "Анна", "body", "Привет", "category", "trades", "tag", "chat-5", "room", "5"));

        Notification n = shadowOf(nm).getNotification("chat-5", 0);
        assertEquals("trades", n.getChannelId());
        assertEquals("Анна", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Привет", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Привет", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notification must also use the status-bar icon resource and fixed colour, and be
        // cancelled automatically when tapped.
        assertEquals(R.drawable.ic_stat_zettaiview, n.getSmallIcon().getResId());
        assertEquals(0xFFFF4081, n.color);
        // The trades category maps to CATEGORY_SOCIAL; a payload without a category gets
        // CATEGORY_MESSAGE instead, as the channel test checks.
        assertEquals(Notification.CATEGORY_SOCIAL, n.category);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The payload has no avatar key, so no large icon is set.
        assertNull(n.getLargeIcon());

        // The content intent must open MainActivity and carry room, tag and the message id under
        // google.message_id.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("5", launch.getStringExtra("room"));
        assertEquals("chat-5", launch.getStringExtra("tag"));
        assertEquals("m1", launch.getStringExtra("google.message_id"));
    }

    @Test
    public void messageWithoutTitlePostsNothing() {
        // A body without a title is not enough to post anything.
        receive("m2", Map.of("body", "Привет"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void channelsFollowTheCategoryAndAreCreatedOnce() {
        receive("m3", Map.of("title", "t", "category", "groups"));
        // m4 has no category, so it lands in the messages channel, and with no tag it is posted
        // under its message id.
        receive("m4", Map.of("title", "t"));
        NotificationChannel groups = nm.getNotificationChannel("groups");
        NotificationChannel messages = nm.getNotificationChannel("messages");
        // The groups channel gets default importance while messages gets high importance.
        assertEquals("Групповые чаты", groups.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, groups.getImportance());
        assertEquals("Личные сообщения", messages.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, messages.getImportance());
        assertEquals(Notification.CATEGORY_MESSAGE, shadowOf(nm).getNotification("m4", 0).category);

        // Creating trades first under a different name and low importance shows the service leaves
        // an existing channel alone: after m5 the name is unchanged.
        nm.createNotificationChannel(new NotificationChannel("trades", "Своё", NotificationManager.IMPORTANCE_LOW));
        receive("m5", Map.of("title", "t", "category", "trades"));
        assertEquals("Своё", nm.getNotificationChannel("trades").getName().toString());
    }

    @Test
    public void sameTagReplacesAndMissingTagFallsBackToTheMessageId() {
        // m6 and m7 share tag chat-1, so the second replaces the first; m8 has no tag and is
        // posted under its id, leaving two notifications in all.
        receive("m6", Map.of("title", "first", "tag", "chat-1"));
        receive("m7", Map.of("title", "second", "tag", "chat-1"));
        receive("m8", Map.of("title", "third"));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals("second", shadowOf(nm).getNotification("chat-1", 0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("third", shadowOf(nm).getNotification("m8", 0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void avatarBecomesTheLargeIconAndAFailedOneIsLeftOut() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 PNG; because its sides differ, the square check at the end shows the
        // service reshapes the bitmap.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free loopback port; only /a.png has a handler, so the
        // request for /none.png fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // The assertions run after the server stops, so the test expects each avatar fetch to
        // finish while onMessageReceived runs.
        try {
            receive("m9", Map.of("title", "t", "tag", "ok", "avatar", base + "/a.png"));
            receive("m10", Map.of("title", "t", "tag", "missing", "avatar", base + "/none.png"));
            receive("m11", Map.of("title", "t", "tag", "malformed", "avatar", "not a url"));
        } finally {
            server.stop(0);
        }
        // Only the reachable avatar yields a large icon, and its bitmap must be square; the failed
        // fetch and the unparsable URL still post their notifications, just without one.
        Icon large = shadowOf(nm).getNotification("ok", 0).getLargeIcon();
        assertNotNull(large);
        assertEquals(large.getBitmap().getWidth(), large.getBitmap().getHeight());
        assertNull(shadowOf(nm).getNotification("missing", 0).getLargeIcon());
        assertNull(shadowOf(nm).getNotification("malformed", 0).getLargeIcon());
    }
}
