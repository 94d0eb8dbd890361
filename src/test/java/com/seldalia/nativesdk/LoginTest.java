/*
 * Drives the NativeManager login, account binding, Facebook, remote config and share-link calls
 * end to end against the backend server. Helper calls such as GoogleSignIn.signedInIntent,
 * GraphRequest.putProfile and Singular.deliverLink play the other side. Sign-in screens are taken
 * with getNextStartedActivityForResult and answered by calling NativeManager.onActivityResult
 * directly. Every answer lands in one Answer listener, and asynchronous answers are awaited with
 * waitFor on its code. The host reads settings on each resource lookup, so a test can repoint URLs
 * in ExampleHost.settings after start.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.manager.FacebookLoginManager;
import com.seldalia.nativesdk.manager.SdkManager;
import com.seldalia.nativesdk.manager.ThirdPartyAnalytics;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.utils.Util;
import com.singular.sdk.Singular;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class LoginTest extends HostTestBase {

    /**
     * Implements all three listener types so one object can await any call. Each callback writes
     * data before the volatile code, so a waiter that sees a non-null code also sees its data.
     */
    static final class Answer implements LoginCompleteListener, CommonStringCompleteListener, CommonJsonCompleteListener {
        /**
         * Null until answered; done() uses it as the completion signal.
         */
        volatile Integer code;
        volatile Object data;

        public void onComplete(int c, UserData d) { data = d; code = c; }
        public void onComplete(int c, String d) { data = d; code = c; }
        public void onComplete(int c, JSONObject d) { data = d; code = c; }
    }

    @Override
    protected void configure(Map<String, String> settings) {
        // Points analytics at the test server; the share_ passthrough prefix is what
        // shareTokenComesFromSingularPassthrough delivers links under.
        settings.put("thinkingAppId", "app");
        settings.put("thinkingServerUrl", server.baseUrl());
        settings.put("SINGULAR_API_KEY", "key");
        settings.put("SINGULAR_SECRET", "secret");
        settings.put("SINGULAR_PASSTHROUGH_PREFIX", "share_");
    }

    /**
     * Fails the test if no answer arrives within waitFor's 10 s deadline.
     */
    private Answer done(Answer a) {
        waitFor(() -> a.code != null);
        return a;
    }

    private ShadowActivity.IntentForResult screen() {
        // Returns and consumes the next activity started for a result, or null if none was
        // started.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private static boolean logged(String name, String key, String value) {
        // Holds the event list's lock while scanning it, matching an event by name and one string
        // parameter.
        synchronized (FirebaseAnalytics.events) {
            return FirebaseAnalytics.events.stream().anyMatch(e -> e.name.equals(name)
                    && e.params != null && value.equals(e.params.getString(key)));
        }
    }

    private static JSONObject profile(String id, String name, String picture) throws Exception {
        // Builds a Graph-style profile; a picture, when given, nests under picture.data.url, and a
        // null picture leaves the key out.
        JSONObject p = new JSONObject().put("id", id).put("name", name);
        return picture == null ? p : p.put("picture", new JSONObject().put("data",
                new JSONObject().put("url", picture).put("is_silhouette", false)));
    }

    /** Held for the test (kept only weakly by the SDK), bound to this host; no cached token. */
    private FacebookLoginManager facebook;

    private FacebookLoginManager facebook() {
        // Dropping the singleton and the current token makes getInstance create a manager bound to
        // this test's host with no cached login, so a login screen opens.
        FacebookLoginManager.instance = null;
        AccessToken.setCurrentAccessToken(null);
        return facebook = FacebookLoginManager.getInstance(host);
    }

    private Answer guest() {
        Answer a = new Answer();
        NativeManager.guestLogin(a);
        return done(a);
    }

    /**
     * userDelete is the call that binds the given token to the logged-in user; see
     * userDeleteBindsTokenToCurrentUser.
     */
    private Answer bind(String token) {
        Answer a = new Answer();
        NativeManager.userDelete(token, a);
        return done(a);
    }

    /** Plays the user logging in on the Facebook login screen. */
    private Object facebookUser(Answer a, String userId) {
        ShadowActivity.IntentForResult s = screen();
        assertEquals(LoginManager.REQUEST_CODE, s.requestCode);
        // Answers the Facebook screen as a successful login whose access token is "t-" plus the
        // user id.
        NativeManager.onActivityResult(s.requestCode, Activity.RESULT_OK, LoginManager.loggedInIntent(s.intent, userId, "t-" + userId));
        return done(a).data;
    }

    @Test
    public void guestLoginSavesTheUnionUser() {
        Answer a = guest();
        assertEquals(0, (int) a.code);
        UserData user = (UserData) a.data;
        // A guest's union id is derived from type "0" and the device id; Google users use type "1"
        // and the Google id.
        assertEquals(server.unionUid("0", AppInfo.deviceId), user.getId());
        assertEquals(user.getId(), NativeManager.getUid());
        assertEquals(user.getId(), NativeManager.getUnionUid());
        // Login also sets the analytics account id to the union id.
        assertEquals(user.getId(), ThirdPartyAnalytics.thinkingAnalytics.accountId);
        // The accept report is sent in the background, so the test waits for the server to record
        // it.
        waitFor(() -> server.requests("/user/accept").stream().anyMatch(p -> user.getId().equals(p.get("user_id"))));
    }

    @Test
    public void serverErrorsGive68001And68002() throws Exception {
        String gone;
        // Binds an ephemeral loopback port and closes it, leaving a port nothing listens on, so a
        // connection fails and the call answers 68001.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gone = "http://127.0.0.1:" + closed.getLocalPort() + "/gone";
        }
        ExampleHost.settings.put("UNION_LOGIN_URL", gone);
        ExampleHost.settings.put("BIND_ACCOUNT_URL", gone);
        assertEquals(68001, (int) guest().code);
        assertEquals(68001, (int) bind("tok").code);

        // Restores reachable URLs; with the server down it answers a bad body, which gives 68002
        // with null data.
        ExampleHost.settings.putAll(server.settings());
        server.setDown(true);
        try {
            Answer down = guest();
            assertEquals(68002, (int) down.code);
            assertNull(down.data);
            assertEquals(68002, (int) bind("tok").code);
            // The Google login's union listener hears of the bad body too.
            Answer google = new Answer();
            NativeManager.userLogin(google);
            // Request code 100 is the Google sign-in screen opened by userLogin.
            NativeManager.onActivityResult(100, Activity.RESULT_OK, GoogleSignIn.signedInIntent(screen().intent, "g-9", "Cy", null));
            assertEquals(68002, (int) done(google).code);
            assertTrue(logged("login_error", "code", "68002"));
        } finally {
            // Brings the server back in finally so the last step and later tests see it up.
            server.setDown(false);
        }
        Answer rejected = bind("");
        // An empty token is rejected with 68002, and the answer echoes the empty token as data.
        assertEquals(68002, (int) rejected.code);
        assertEquals("", rejected.data);
    }

    @Test
    public void userLoginUnionLogsInTheGoogleUser() {
        Answer a = new Answer();
        NativeManager.userLogin(a);
        ShadowActivity.IntentForResult s = screen();
        assertEquals(100, s.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, s.intent.getAction());
        NativeManager.onActivityResult(100, Activity.RESULT_OK, GoogleSignIn.signedInIntent(s.intent, "g-7", "Ann", "https://img/ann.png"));
        // The success step is logged by the time onActivityResult returns, before the union login
        // answers.
        assertTrue(logged("sdk_step", "type", "login_call_success"));
        assertEquals(0, (int) done(a).code);
        UserData user = (UserData) a.data;
        assertEquals(server.unionUid("1", "g-7"), user.getId());
        assertEquals("Ann", user.getName());
        assertEquals("1", user.getType());
    }

    @Test
    public void failedGoogleSignInAnswersMappedCode() {
        // Rows are the Google status, the expected answer code and the expected toast: 12501
        // passes through, 10, 8 and 12500 map to 68210, 68208 and 68310, and other codes such as 4
        // give 68000.
        Object[][] cases = {
                {12501, 12501, "Sign-in was cancelled"},
                {10, 68210, "Sign-in is not set up for this app"},
                {8, 68208, "Login fail, error code: 8"},
                {12500, 68310, GoogleSignInStatusCodes.getStatusCodeString(12500)},
                {4, 68000, "Login fail, error code: 4"}};
        for (Object[] c : cases) {
            Answer a = new Answer();
            NativeManager.userLogin(a);
            screen();
            NativeManager.onActivityResult(100, Activity.RESULT_CANCELED, GoogleSignIn.failedIntent((int) c[0]));
            // The failure toast is posted, so the looper is drained before reading it.
            idle();
            assertEquals("status " + c[0], c[1], a.code);
            assertNull(a.data);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(logged("login_error", "code", String.valueOf(c[1])));
        }
    }

    @Test
    public void startLoginChecksTheVersionBeforeSignIn() {
        // Counted first, since startHost may already have sent version checks.
        int checks = server.requests("/version").size();
        NativeManager.startLogin(new Answer());
        // No screen opens right after startLogin: sign-in waits for the version check to come
        // back.
        assertNull(screen());
        ShadowActivity.IntentForResult[] s = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (s[0] = screen()) != null);
        assertEquals(100, s[0].requestCode);
        assertEquals(checks + 1, server.requests("/version").size());

        // With the upgrade check disabled, the screen opens at once and no /version request is
        // sent; the static flag is reset in finally.
        Util.DISABLE_UPGRADE_CHECK = true;
        try {
            NativeManager.startLogin(new Answer());
            assertEquals(100, screen().requestCode);
            assertEquals(checks + 1, server.requests("/version").size());
        } finally {
            Util.DISABLE_UPGRADE_CHECK = false;
        }
    }

    @Test
    public void logoutSignsOutOfGoogle() {
        guest();
        Answer noClient = new Answer();
        NativeManager.logout(noClient);
        // After a guest login there is no Google client to sign out of, which answers 68201.
        assertEquals(68201, (int) noClient.code);

        Answer a = new Answer();
        NativeManager.userLogin(a);
        NativeManager.onActivityResult(100, Activity.RESULT_OK, GoogleSignIn.signedInIntent(screen().intent, "g-8", "Bea", null));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(host));
        // Makes only the next sign-out fail with NETWORK_ERROR; that answers 68001 and keeps the
        // account, and the retry answers 0 and clears it.
        GoogleSignIn.failNextSignOut(GoogleSignInStatusCodes.NETWORK_ERROR);
        Answer failed = new Answer();
        NativeManager.logout(failed);
        assertEquals(68001, (int) failed.code);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(host));
        Answer out = new Answer();
        NativeManager.logout(out);
        assertEquals(0, (int) out.code);
        assertNull(GoogleSignIn.getLastSignedInAccount(host));
    }

    @Test
    public void userDeleteBindsTokenToCurrentUser() {
        assertEquals(0, (int) guest().code);
        Answer a = bind("tok-1");
        assertEquals(0, (int) a.code);
        assertEquals("tok-1", a.data);
        // The server records which user each token was bound to.
        assertEquals(NativeManager.getUid(), server.boundAccount("tok-1"));
    }

    @Test
    public void facebookLoginAnswersTheProfileUser() throws Exception {
        facebook();
        GraphRequest.putProfile(profile("fb-1", "Bo", "https://img/bo.png"));
        Answer a = new Answer();
        NativeManager.facebookLogin(a);
        UserData user = (UserData) facebookUser(a, "fb-1");
        assertEquals(0, (int) a.code);
        assertEquals("fb-1", user.getId());
        assertEquals("Bo", user.getName());
        assertEquals("https://img/bo.png", user.getAvatar());
        // Facebook users are saved with type "3".
        assertEquals("3", user.getType());
        // The login asks for the public_profile and email permissions, in that order.
        assertEquals("[public_profile, email]", AccessToken.getCurrentAccessToken().getPermissions().toString());
    }

    @Test
    public void facebookLoginCancelOrNoProfileIsMinusOne() {
        facebook();
        Answer cancelled = new Answer();
        NativeManager.facebookLogin(cancelled);
        // Cancelling the Facebook screen answers -1.
        NativeManager.onActivityResult(screen().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-1, (int) cancelled.code);

        Answer unknown = new Answer();
        NativeManager.facebookLogin(unknown);
        // No profile was put for this id, so the login answers -1 with null data.
        assertNull(facebookUser(unknown, "fb-nobody"));
        assertEquals(-1, (int) unknown.code);
    }

    @Test
    public void getFacebookFriendsAnswersUserAndFriends() throws Exception {
        facebook();
        GraphRequest.putProfile(profile("fb-2", "Cy", null));
        GraphRequest.putFriends("fb-2", new JSONArray().put(profile("fb-3", "Di", "https://img/di.png")));
        Answer a = new Answer();
        NativeManager.getFacebookFriends(a);
        JSONObject result = (JSONObject) facebookUser(a, "fb-2");
        assertEquals(0, (int) a.code);
        assertEquals("fb-2", result.getString("uid"));
        assertEquals("Cy", result.getString("name"));
        // The user's avatar is the Graph picture address for the uid with type=large, not the
        // profile's picture; a friend's avatar comes from picture.data.url.
        assertEquals("https://graph.facebook.com/v12.0/fb-2/picture?type=large", result.getString("avatar"));
        JSONObject friend = result.getJSONArray("friends").getJSONObject(0);
        assertEquals("fb-3", friend.getString("id"));
        assertEquals("Di", friend.getString("name"));
        assertEquals("https://img/di.png", friend.getString("avatar"));
    }

    @Test
    public void facebookLogoutDropsTokenAndCallbacks() throws Exception {
        // Kept in a local so the manager stays reachable after logout and its fields can be
        // checked.
        FacebookLoginManager held = facebook();
        GraphRequest.putProfile(profile("fb-4", "Ed", null));
        Answer a = new Answer();
        NativeManager.facebookLogin(a);
        facebookUser(a, "fb-4");
        assertNotNull(AccessToken.getCurrentAccessToken());
        boolean[] called = {false};
        // The logout callback runs before facebookLogout returns; logout clears the current token
        // and the manager's callback manager.
        NativeManager.facebookLogout(() -> called[0] = true);
        assertTrue(called[0]);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(held.callbackManager);
    }

    @Test
    public void remoteConfigAnswersOnceTheLoaderExists() throws Exception {
        Answer early = new Answer();
        NativeManager.remoteConfig(early);
        // Before any data has loaded, remoteConfig answers -1 at once.
        assertEquals(-1, (int) early.code);
        FirebaseFirestore.getInstance().collection("settings").document("game").set(Collections.singletonMap("max_level", 30));
        // One second of looper time lets the loader read the document just written.
        idleFor(1000);
        Answer a = new Answer();
        NativeManager.remoteConfig(a);
        assertEquals(0, (int) done(a).code);
        // The result is keyed by document id, here game, holding that document's fields.
        assertEquals(30, ((JSONObject) a.data).getJSONObject("game").getInt("max_level"));
    }

    @Test
    public void shareTokenComesFromSingularPassthrough() {
        SdkManager.cachedToken = null;
        // With no cached token, the synchronous getter returns the empty string.
        assertEquals("", NativeManager.getShareData());
        Answer late = new Answer();
        NativeManager.getShareDataAsync(late);
        // getShareDataAsync waits 60 s for a link: at 59 s there is still no answer, and at 60 s
        // it answers the empty string.
        idleFor(59000);
        assertNull(late.code);
        idleFor(1000);
        assertEquals("", late.data);

        SdkManager.cachedToken = null;
        Answer a = new Answer();
        NativeManager.getShareDataAsync(a);
        String token = Base64.encodeToString("room-42".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // A passthrough under another prefix is ignored and leaves the waiter unanswered.
        assertTrue(Singular.deliverLink("app://open", "other_" + token));
        idle();
        assertNull(a.code);
        // The share_ prefix is stripped and the rest Base64-decoded, which answers 0 with room-42.
        assertTrue(Singular.deliverLink("app://open", "share_" + token));
        idle();
        assertEquals(0, (int) a.code);
        assertEquals("room-42", a.data);
        assertEquals("room-42", NativeManager.getShareData());
        idleFor(60000);
        // The decoded token stays cached and is still returned after another 60 s.
        assertEquals("room-42", NativeManager.getShareData());
    }
}
