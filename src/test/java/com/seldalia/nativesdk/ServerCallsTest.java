/*
 * Drives NativeManager calls that talk to the local HTTP server held in the server field: version
 * checks with update dialogs, redeem codes with and without UI, cross-promotion videos, terms
 * acceptance after guest login, and init-time time calibration and order count. configure resets
 * the server's state for every test; for tests whose names start with "init" it also seeds
 * ThinkingData settings, a server time, a device id and two orders, so init finds them. Answers
 * arrive asynchronously: record queues them, and answer() waits for and consumes them in arrival
 * order, so each assertion reads the next unread answer.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.seldalia.nativesdk.classes.PopupDialog;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.utils.Util;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Map;

public class ServerCallsTest extends HostTestBase {

    /**
     * configure branches on the running test's method name through this rule.
     */
    @Rule
    public TestName name = new TestName();

    private final ArrayList<Object[]> answers = new ArrayList<>();
    /**
     * Index of the next unread answer. answer() advances it, so an answer beyond the one expected
     * is left for the next call.
     */
    private int taken;

    @Override
    protected void configure(Map<String, String> settings) {
        server.reset();
        if (name.getMethodName().startsWith("init")) {
            settings.put("thinkingAppId", "td-app");
            settings.put("thinkingServerUrl", server.baseUrl() + "/td");
            server.setTime(1700000000L);
            RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE)
                    .edit().putString("device_id", "device-42").commit();
            server.addOrder("device-42", "GPA.1", "token-1");
            server.addOrder("device-42", "GPA.2", "token-2");
        }
    }

    private void record(int code, Object data) {
        answers.add(new Object[]{code, data});
    }

    /** Waits for the next listener answer not yet taken and returns it. */
    private Object[] answer() {
        // Blocks until at least one answer beyond those already taken exists.
        waitFor(() -> answers.size() > taken);
        return answers.get(taken++);
    }

    /** Lets an answer already sent by the server reach the main thread. */
    private void settle() {
        // A fixed 500 ms of wall time, so the negative checks that follow run only after a late
        // answer or dialog would have arrived.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private int currentCode() {
        // Tests set the server's version relative to this: current+1 makes an update available,
        // current makes none.
        return Integer.parseInt(AppInfo.versionCode);
    }

    private PopupDialog waitForPopup() {
        // Takes the first queued popup, not the newest one.
        waitFor(() -> !DialogManager.getInstance().dialogs.isEmpty());
        return DialogManager.getInstance().dialogs.get(0);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that includes the root. The loop stops at the first hit, so later
        // siblings are not visited.
        T found = type.isInstance(root) ? type.cast(root) : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), type);
        }
        return found;
    }

    private static View withText(Dialog dialog, String text, int flags) {
        ArrayList<View> views = new ArrayList<>();
        // flags selects matching by text or by content description. The last match is returned,
        // and the get throws when nothing matches.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, flags);
        return views.get(views.size() - 1);
    }

    @Test
    public void checkVersionShowsUpdateDialogOrReportsWhyNot() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppInfo.packageName));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "Store";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(market, store);

        // One version ahead opens the dialog. A positive click starts the market link, copies
        // AppInfo.playerCode to the clipboard and gives no listener answer.
        server.setVersion(currentCode() + 1, "9.0", "tips");
        NativeManager.checkVersion(this::record);
        waitForPopup().positiveButton.performClick();
        idle();
        assertEquals(market.getData(), shadowOf(host).getNextStartedActivity().getData());
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppInfo.playerCode, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(answers.isEmpty());

        NativeManager.checkVersion(this::record);
        waitForPopup().negativeButton.performClick();
        // Declining the same offer answers 68013.
        assertEquals(68013, answer()[0]);

        server.setVersion(currentCode(), "1.0", "tips");
        NativeManager.checkVersion(this::record);
        // An equal version answers 68012 without needing a click.
        assertEquals(68012, answer()[0]);

        // Version code 0 with an empty name answers 68014, distinct from the 68012 of an equal
        // version.
        server.setVersion(0, "", "tips");
        NativeManager.checkVersion(this::record);
        assertEquals(68014, answer()[0]);

        server.setDown(true);
        NativeManager.checkVersion(this::record);
        // A server that is down answers 68011 here; the async variant uses other codes.
        assertEquals(68011, answer()[0]);
    }

    @Test
    public void checkVersionUIAsyncShowsTheDialogOrPasses() {
        server.setVersion(currentCode() + 1, "9.0", "force");
        NativeManager.checkVersionUIAsync(this::record);
        PopupDialog dialog = waitForPopup();
        // With tips "force" the dialog has no negative button, so it cannot be declined; a
        // positive click again leaves no answer.
        assertNull("force hides later", dialog.negativeButton);
        dialog.positiveButton.performClick();
        idle();
        assertTrue(answers.isEmpty());

        server.setVersion(currentCode(), "1.0", "tips");
        NativeManager.checkVersionUIAsync(this::record);
        assertEquals(68012, answer()[0]);
    }

    @Test
    public void checkVersionAsyncAnswersTheUpgradeJson() throws Exception {
        // Two versions ahead with "force" answer code 0 and a JSON object carrying upgrade and
        // upgrade_force flags plus the current and offered names and codes.
        server.setVersion(currentCode() + 2, "3.0", "force");
        NativeManager.checkVersionAsync(this::record);
        Object[] got = answer();
        JSONObject info = (JSONObject) got[1];
        assertEquals(0, got[0]);
        assertEquals(1, info.getInt("upgrade"));
        assertEquals(1, info.getInt("upgrade_force"));
        assertEquals(AppInfo.versionName, info.getString("current_version_name"));
        assertEquals(currentCode(), info.getInt("current_version_code"));
        assertEquals("3.0", info.getString("upgrade_version_name"));
        assertEquals(currentCode() + 2, info.getInt("upgrade_version_code"));

        server.reset();
        NativeManager.checkVersionAsync(this::record);
        got = answer();
        // Once the server is reset, the async call answers 68011 but still sends data, with
        // upgrade 0.
        assertEquals(68011, got[0]);
        assertEquals(0, ((JSONObject) got[1]).getInt("upgrade"));

        server.setDown(true);
        NativeManager.checkVersionAsync(this::record);
        // A down server answers 68010 for the async variant.
        assertEquals(68010, answer()[0]);
    }

    @Test
    public void redeemSpendsAServerCodeOnce() throws Exception {
        server.addRedeemCode("GIFT-1", "[{\"item\":\"gold\",\"count\":100}]");
        NativeManager.redeem("player-1", "GIFT-1", this::record);
        Object[] got = answer();
        JSONObject data = (JSONObject) got[1];
        assertEquals(0, got[0]);
        assertEquals("success", data.getString("message"));
        assertEquals("player-1", data.getString("uid"));
        assertEquals(100, data.getJSONArray("data").getJSONObject(0).getInt("count"));

        // Another player using the same code gets the server's 40901 and its message, so a code is
        // spent once across all players.
        NativeManager.redeem("player-2", "GIFT-1", this::record);
        got = answer();
        assertEquals(40901, got[0]);
        assertEquals("Redeem code already used.", ((JSONObject) got[1]).getString("message"));

        NativeManager.redeem("player-2", "NOPE", this::record);
        // An unknown code passes the server's 40401 through.
        assertEquals(40401, answer()[0]);

        NativeManager.redeem("player-2", "", this::record);
        // An empty code answers 68004 without a request: three calls reached /player/redeem so
        // far, not four.
        assertEquals(68004, answer()[0]);
        assertEquals(3, server.requests("/player/redeem").size());

        // A failed call still answers an object: the failure's code and text.
        server.setDown(true);
        NativeManager.redeem("player-2", "GIFT-1", this::record);
        got = answer();
        // The failure code is 68001, and its message includes the HTTP status 500.
        assertEquals(68001, got[0]);
        assertTrue(((JSONObject) got[1]).getString("message").contains("500"));
    }

    @Test
    public void redeemUIKeepsTheDialogUntilAValidCodeOrCancel() {
        server.addRedeemCode("GIFT-2", "[]");
        NativeManager.redeemUI("player-1", this::record);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        View redeem = withText(dialog, "Redeem", View.FIND_VIEWS_WITH_TEXT);

        // Whitespace-only input counts as empty: the dialog stays open, no answer is sent and the
        // hint text becomes visible.
        input.setText("   ");
        redeem.performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(answers.isEmpty());
        assertEquals(View.VISIBLE, withText(dialog, "Please enter the code above.", View.FIND_VIEWS_WITH_TEXT).getVisibility());

        input.setText("GIFT-2");
        redeem.performClick();
        // A valid code answers 0; the dismissal is checked only after idle() runs the main thread.
        assertEquals(0, answer()[0]);
        idle();
        assertFalse(dialog.isShowing());

        NativeManager.redeemUI("player-1", this::record);
        idle();
        withText(ShadowDialog.getLatestDialog(), "Cancel", View.FIND_VIEWS_WITH_TEXT).performClick();
        // Cancel answers 68005.
        assertEquals(68005, answer()[0]);
    }

    @Test
    public void crossingVideoAsyncListsOtherAppsOnly() throws Exception {
        server.setCrossingLayout(320, 180, 10, 20, 1.0, 600);
        // An entry for the app's own package is filtered out, so only com.other.game is listed.
        server.addCrossingVideo(AppInfo.packageName, "http://v/own.mp4", "", "Own", "", "http://own");
        server.addCrossingVideo("com.other.game", "http://v/other.mp4", "http://v/other.png", "Other", "Play", "http://other");
        NativeManager.crossingVideoAsync(this::record);
        Object[] got = answer();
        JSONObject data = (JSONObject) got[1];
        assertEquals(0, got[0]);
        assertEquals(1, data.getJSONArray("list").length());
        assertEquals("http://other", data.getJSONArray("list").getJSONObject(0).getString("jump_url"));

        server.reset();
        server.addCrossingVideo(AppInfo.packageName, "http://v/own.mp4", "", "Own", "", "http://own");
        NativeManager.crossingVideoAsync(this::record);
        // With only the own package left the list is empty, which answers 68003.
        assertEquals(68003, answer()[0]);

        // An item without package_name spoils the answer: no half-filled result with code 0.
        server.addCrossingVideo(null, "http://v/x.mp4", "", "X", "", "http://x");
        NativeManager.crossingVideoAsync(this::record);
        got = answer();
        assertEquals(68003, got[0]);
        assertNull(got[1]);
    }

    @Test
    public void crossingVideoPlaysPausesOpensAndWaitsOutTheInterval() {
        server.setCrossingLayout(320, 180, 10, 20, 1.0, 600);
        server.addCrossingVideo("com.other.game", "http://v/other.mp4", "", "Other", "Play", "http://other");
        // Logging the event named by R.string.crossingVideoEvent starts the crossing video. The
        // wait holds until a dialog containing a VideoView is up.
        NativeManager.logEvent(host.getString(R.string.crossingVideoEvent));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), VideoView.class) != null);
        Dialog player = ShadowDialog.getLatestDialog();
        ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
        assertEquals("http://v/other.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Pausing the host activity pauses the video, and resuming starts it again.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Tapping the view described "Other" opens that item's jump_url.
        withText(player, "Other", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        assertEquals("http://other", shadowOf(host).getNextStartedActivity().getDataString());

        withText(player, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        idle();
        assertFalse(player.isShowing());
        // Closing the player stores a nonzero crossing_close_time in NotificationHelper's
        // preferences.
        long closed = NotificationHelper.getPreferences(host).getLong("crossing_close_time", 0);
        assertTrue(closed > 0);

        // A close in this very second does not count yet: the interval starts after it.
        waitFor(() -> Util.timestamp() > closed);
        NativeManager.crossingVideo();
        // The second call still makes a second /crossing request, but no new dialog may appear:
        // the latest dialog stays the closed player.
        waitFor(() -> server.requests("/crossing").size() == 2);
        settle();
        assertEquals(player, ShadowDialog.getLatestDialog());
    }

    @Test
    public void setUserIdAsksForTermsAndAcceptSubmitsYesOnce() {
        NativeManager.guestLogin(this::record);
        assertEquals(0, answer()[0]);
        // Login stores the uid the server derives from "0" and the device id.
        String uid = server.unionUid("0", AppInfo.deviceId);
        assertEquals(uid, UserStore.getUserId());

        // Login also brings up the terms popup, and accepting it records one acceptance on the
        // server.
        PopupDialog terms = waitForPopup();
        terms.positiveButton.performClick();
        waitFor(() -> server.acceptedTerms(uid) == 1);
        NativeManager.instance.onTosAccepted();

        NativeManager.instance.setUserId(uid);
        // After onTosAccepted, setting the same uid leads to a third /user/accept request, yet the
        // acceptance count stays 1 and no popup is queued.
        waitFor(() -> server.requests("/user/accept").size() == 3);
        settle();
        assertEquals(1, server.acceptedTerms(uid));
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());
    }

    @Test
    public void initCalibratesServerTimeAndFetchesTheOrderCount() {
        // Init fetched the two orders seeded in configure, so totalPurchase becomes "2", and set
        // ThinkingData's calibrated time to the seeded 1700000000.
        waitFor(() -> "2".equals(UserStore.totalPurchase));
        waitFor(() -> ThinkingAnalyticsSDK.calibratedTime == 1700000000L);
    }
}
