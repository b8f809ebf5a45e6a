package com.dorvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.appnotify.NotificationServer;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test read the alarms the app schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receivers before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int adStarts() {
        // The AdController and Airpush stubs each log once under these tags when started, so the
        // sum counts started ad SDKs.
        return ShadowLog.getLogsForTag("AdController").size() + ShadowLog.getLogsForTag("Airpush").size();
    }

    @Test
    public void bootWithAdsDisabledStartsNothing() {
        // With enable_ads at 0 in the default preferences, boot must schedule no alarm and start
        // no ad SDK.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("enable_ads", 0).commit();
        boot();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, adStarts());
    }

    @Test
    public void bootAlarmStartsServiceThatPostsEachNewNotificationOnce() throws Exception {
        boot();
        // Two means the AdController and Airpush stubs each logged once at boot.
        assertEquals(2, adStarts());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        // Sending the alarm's intent directly runs what it would start, without waiting for the
        // interval.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTemplate.class.getName(), started.getComponent().getClassName());

        NotificationServer server = new NotificationServer();
        // These proxy settings route the app's HTTPS requests through the server's tunnel port.
        // The socket factory makes the connection trust the server's generated certificate.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        try {
            server.publish(app.getPackageName(), 3, "New levels", "Shoot Bubble", "Ten more", "http://play.example/app");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The check runs on its own thread, not on the main one.
            Robolectric.buildService(ServiceTemplate.class, started).create().startCommand(0, 1).get()._thisThread.join();
            Notification posted = shadowOf(manager).getNotification(1);
            assertEquals("New levels", posted.tickerText.toString());
            assertEquals(Uri.parse("http://play.example/app"), shadowOf(posted.contentIntent).getSavedIntent().getData());

            manager.cancelAll();
            // The same version is still published, so a second check must post nothing even after
            // cancelAll. Each version is shown once.
            Robolectric.buildService(ServiceTemplate.class, started).create().startCommand(0, 2).get()._thisThread.join();
            assertEquals(0, shadowOf(manager).size());
        } finally {
            // Clearing the proxy keeps later tests on direct connections.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.stop();
        }
    }
}
