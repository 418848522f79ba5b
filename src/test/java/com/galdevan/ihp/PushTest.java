/*
 * Checks the Firebase messaging service and the ApiHelper calls against a LocalBackend started
 * afresh for each test. Tokens come from onNewToken through SessionManager, or from PrefUtils.
 * They leave as form posts that the backend queues per endpoint name, for awaitForm to take in
 * order. Incoming messages become notifications only when they carry a notification part.
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.galdevan.ihp.backend.LocalBackend;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.ApiHelper;
import com.galdevan.ihp.utils.PrefUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private LocalBackend backend;
    private Context app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new LocalBackend();
        // AppConfig keeps the address statically, so it must name this test's server, on a new
        // port each time, before any ApiHelper call.
        AppConfig.setApiUrl(backend.apiUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void newTokenIsReadByApiHelperAndSession() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("tok-9");
        assertEquals("tok-9", SessionManager.getInstance(app).getDeviceToken());
        ApiHelper.saveAdminToken();
        // The posted token is the one onNewToken stored, read back through the session.
        assertEquals("tok-9", backend.awaitForm("saveAdminDeviceToken").get("deviceToken"));
    }

    @Test
    public void notificationMessagesAreShownOnTheAppChannel() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("from", "12345");
        data.putString("walk", "now");
        // A data-only message, with no gcm.n keys, is expected to show nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle push = new Bundle();
        // gcm.n.e set to 1 is what makes RemoteMessage treat the gcm.n keys as a notification with
        // a title and body.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "New event");
        push.putString("gcm.n.body", "Puppy meetup on Sunday");
        service.onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("New event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Puppy meetup on Sunday", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenAndPushCallsPostTheirForms() throws Exception {
        // A baseline, so dispatcher threads left by earlier tests don't fail the final check.
        long dispatchers = dispatcherThreads();
        ApiHelper.saveAdminToken();
        Map<String, String> form = backend.awaitForm("saveAdminDeviceToken");
        // With no token saved, deviceToken goes out empty; the admin call sends isAdmin 1.
        assertEquals(Map.of("deviceToken", "", "deviceOS", "Android", "isAdmin", "1"), form);

        PrefUtils.saveLastFcmToken("tok-1");
        // Takes its token from PrefUtils and keeps the channel id under user_channel_id, posting
        // to the admin endpoint with isAdmin 0.
        ApiHelper.saveUserToken("ch-4");
        assertEquals("ch-4", PrefUtils.getString("user_channel_id", null));
        form = backend.awaitForm("saveAdminDeviceToken");
        assertEquals(Map.of("deviceToken", "tok-1", "deviceOS", "Android", "isAdmin", "0", "channelId", "ch-4"), form);

        ApiHelper.pushToAdmin("ch-4", "Mia");
        assertEquals(Map.of("channelId", "ch-4", "userName", "Mia", "isFromAdmin", "0"), backend.awaitForm("adminPushNotification"));
        // Both pushes share one endpoint; only isFromAdmin tells them apart.
        ApiHelper.pushToUser("ch-4", "Admin");
        assertEquals(Map.of("channelId", "ch-4", "userName", "Admin", "isFromAdmin", "1"), backend.awaitForm("adminPushNotification"));

        ApiHelper.deleteAdminToken();
        assertEquals(Map.of("deviceToken", "tok-1", "deviceOS", "Android"), backend.awaitForm("deleteAdminDeviceToken"));
        // Up to 500 rounds of 10 ms, about 5 seconds; idling the main looper runs what Volley
        // posted there, and the test expects each helper call's dispatcher threads to end by then.
        for (int i = 0; i < 500 && dispatcherThreads() > dispatchers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(dispatcherThreads() <= dispatchers);
    }

    private static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
