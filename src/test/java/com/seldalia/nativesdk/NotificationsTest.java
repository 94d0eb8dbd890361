/*
 * Exercises the SDK's local-notification and push paths in a Robolectric host. Adding, removing
 * and clearing notifications through NativeManager is checked against the shadow AlarmManager's
 * scheduled alarms and the id-to-code map from NotificationHelper.getNotificationIds. A fired
 * alarm's broadcast is delivered by hand to inspect the posted notification and its open intent.
 * Firebase token, topic, message toast and token refresh are also covered. Every listener answer
 * is appended to answers as {code, data}, and log checks count exact DEBUG messages under
 * Util.TAG.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.singular.sdk.Singular;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.service.FCMService;
import com.seldalia.nativesdk.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationsTest extends HostTestBase {

    /**
     * Each listener call appends {code, data}. lastCode and lastData read only the newest entry,
     * so earlier answers stay in the list but are ignored.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Override
    protected void configure(Map<String, String> settings) {
        // Singular on, so init hands it the push token.
        settings.put("SINGULAR_API_KEY", "key");
        settings.put("SINGULAR_SECRET", "secret");
    }

    /**
     * Title and body are derived from the id, so assertions can rebuild the expected extras.
     * seconds is a string: "90" puts the trigger 90 000 ms after now.
     */
    private void add(String id, String seconds) {
        NativeManager.addLocalNotification(id, "Title " + id, "Body " + id, seconds,
                (code, data) -> answers.add(new Object[]{code, data}));
    }

    private int lastCode() {
        // Throws if no answer was recorded yet, and the cast assumes the code arrives boxed as
        // Integer.
        return (Integer) answers.get(answers.size() - 1)[0];
    }

    private String lastData() {
        return answers.get(answers.size() - 1)[1].toString();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Robolectric drops cancelled alarms from this list, which is how remove and clear are
        // observed.
        return shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Map<String, Integer> stored() {
        return NotificationHelper.getNotificationIds(host);
    }

    /**
     * Counts only DEBUG entries whose text equals message exactly, so the checks catch an event
     * logged twice as well as one never logged.
     */
    private int logCount(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Util.TAG)) {
            if (item.type == Log.DEBUG && message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void addSchedulesWakeUpAlarmWithExtrasAndReusesTheIdsCode() {
        // Captured before add, so the trigger must fall between before+90 s and now+90 s however
        // long add takes.
        long before = System.currentTimeMillis();
        add("a1", "90");
        assertEquals(0, lastCode());
        assertEquals("{}", lastData());
        assertEquals(1, logCount("notification event: a1 type: add"));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 90_000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90_000L);
        // The alarm's PendingIntent holds the broadcast the receiver gets later; its action is the
        // package name plus ".TIMER_ACTION", with id, title and body as extras.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(host.getPackageName() + ".TIMER_ACTION", intent.getAction());
        assertEquals("a1", intent.getStringExtra("id"));
        assertEquals("Title a1", intent.getStringExtra("title"));
        assertEquals("Body a1", intent.getStringExtra("body"));

        // Unboxing throws if a1 was not stored. The code must be nonzero and is kept for the
        // comparisons below.
        int code = stored().get("a1");
        assertTrue(code != 0);
        // The same id again keeps its code and replaces the one alarm; another id gets a new code.
        NativeManager.addLocalNotification("a1", "New", "Text", "30", (c, d) -> answers.add(new Object[]{c, d}));
        add("a2", "10");
        assertEquals(code, (int) stored().get("a1"));
        assertTrue(stored().get("a2") != code);
        assertEquals(2, alarms().size());
    }

    @Test
    public void removeCancelsTheAlarmAndForgetsTheId() {
        add("r1", "60");
        add("r2", "60");
        NativeManager.removeLocalNotification("r1", (code, data) -> answers.add(new Object[]{code, data}));
        assertEquals(0, lastCode());
        assertEquals(1, logCount("notification event: r1 type: remove"));
        assertFalse(stored().containsKey("r1"));
        assertEquals(1, alarms().size());
        // The one alarm left is r2's, so removing r1 cancelled only r1's alarm although both share
        // the same action.
        assertEquals("r2", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("id"));

        NativeManager.removeLocalNotification("r1", (code, data) -> answers.add(new Object[]{code, data}));
        // -2 answers an id that is not stored, whether it was removed already or never added, and
        // no other alarm is touched.
        assertEquals(-2, lastCode());
        NativeManager.removeLocalNotification("never", (code, data) -> answers.add(new Object[]{code, data}));
        assertEquals(-2, lastCode());
        assertEquals(1, alarms().size());
    }

    @Test
    public void clearCancelsEveryAlarmAndClearsTheIds() {
        add("c1", "60");
        add("c2", "120");
        assertEquals(2, alarms().size());
        // Clear answers 0 with an empty object and leaves neither alarms nor stored ids.
        NativeManager.clearLocalNotification((code, data) -> answers.add(new Object[]{code, data}));
        assertEquals(0, lastCode());
        assertEquals("{}", lastData());
        assertTrue(alarms().isEmpty());
        assertTrue(stored().isEmpty());
    }

    private void registerLauncher() {
        // Registers the host class as a MAIN/LAUNCHER activity so a launch-activity lookup finds
        // it; the firing tests call this first.
        ComponentName component = new ComponentName(host, host.getClass());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Notification fire(String id) {
        // Schedules 5 s ahead, then sends the saved broadcast at once rather than waiting for the
        // alarm; idle() lets the receiver post before the manager is read.
        add(id, "5");
        Intent intent = shadowOf(alarms().get(alarms().size() - 1).operation).getSavedIntent();
        host.sendBroadcast(intent);
        idle();
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Newest posted notification, or null when the receiver posted nothing.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    @Test
    public void firedAlarmPostsNotificationOpeningTheHost() {
        registerLauncher();
        Notification notification = fire("f1");
        assertNotNull(notification);
        assertEquals("Title f1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body f1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ResIds.notificationIcon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(host.getClass().getName(), open.getComponent().getClassName());
        // pp_notification_id carries the id back to the app on tap;
        // openingFromTheNotificationIsReportedOnce relies on it.
        assertEquals("f1", open.getStringExtra("pp_notification_id"));
        // Delivered ids are kept as a string set under notification_delivered_ids in
        // NotificationHelper's preferences.
        assertTrue(NotificationHelper.getPreferences(host)
                .getStringSet("notification_delivered_ids", null).contains("f1"));

        // The repeating action is only logged: nothing more is posted.
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        host.sendBroadcast(new Intent(AppInfo.packageName + ".TIMER_ACTION_REPEATING"));
        idle();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, logCount("AlarmReceiver action repeating"));
    }

    @Test
    public void openingFromTheNotificationIsReportedOnce() {
        registerLauncher();
        Notification notification = fire("o1");
        // Hands the tap intent over as a new intent; across two resumes the return event must be
        // logged exactly once.
        NativeManager.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
        NativeManager.onResume();
        NativeManager.onResume();
        assertEquals(1, logCount("notification event: o1 type: return"));
    }

    @Test
    public void pushTokenTopicMessageAndNewToken() throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Init must already have fetched the token, stored it in FCMService.token and passed the
        // same value to Singular.
        assertNotNull(FCMService.token);
        assertEquals(messaging.getToken().getResult(), FCMService.token);
        assertEquals(FCMService.token, Singular.fcmDeviceToken);
        // The topic is "country_" plus the lowercase locale country, e.g. country US gives
        // country_us.
        String country = Util.getLocale(host).getCountry().toLowerCase();
        assertTrue(messaging.subscribedTopics().contains("country_" + country));

        // A message with title and body shows one toast of title, newline, body after idle().
        messaging.deliverMessage(host, new RemoteMessage("Hello", "World"));
        idle();
        assertEquals("Hello\nWorld", ShadowToast.getTextOfLatestToast());

        // A message without a notification part shows nothing.
        int toasts = ShadowToast.shownToastCount();
        messaging.deliverMessage(host, new RemoteMessage(null, null));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        messaging.deliverNewToken(host, "token-2");
        // The new token is read without idle(), so it must be stored synchronously on delivery.
        assertEquals("token-2", FCMService.token);
    }
}
