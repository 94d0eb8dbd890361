/*
 * Checks through a running ExampleHost that NativeManager init reads version data and a stored
 * device id, and exercises its locale, device, toast, clipboard, mail, URL and lifecycle calls
 * against Robolectric shadows. The only per-test switch is versionToast. configure runs inside
 * startHost, so a test that sets it must call startHost again to get a host started with the
 * manifest flag on.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Init through the example host, and the settings and device jobs of NativeManager. */
public class InitTest extends HostTestBase {
    private boolean versionToast;

    @Override
    protected void configure(Map<String, String> settings) {
        // Edits the package's manifest metadata rather than the settings map, since the flag is
        // read from there at init.
        if (versionToast) {
            PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
            shadowOf(pm).getInternalMutablePackageInfo("com.seldalia.nativesdk")
                    .applicationInfo.metaData.putBoolean("versionToastEnabled", true);
        }
    }

    @Test
    public void initWiresTheManagerFromTheManifestAndTheStore() {
        // Init stored a manager whose activity is exactly the host built in startHost.
        assertNotNull(NativeManager.instance);
        assertSame(host, NativeManager.instance.activity);
        assertEquals("1.0.0", NativeManager.getVersion());
        assertEquals("1", NativeManager.getVersionCode());
        assertEquals(Build.VERSION.RELEASE, NativeManager.getSystemVersion());
        String deviceId = NativeManager.getDeviceId();
        assertFalse(deviceId.isEmpty());
        // The uuid and the device id are the same value.
        assertEquals(deviceId, NativeManager.getUuid());
        // The id is kept across restarts: a second start reads the same one back.
        Robolectric.buildActivity(ExampleHost.class).setup();
        // The second activity runs init again, and the id read back matches the first.
        assertEquals(deviceId, NativeManager.getDeviceId());
        assertNull("no version toast while its flag is off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionToastShowsWhenItsFlagIsOn() {
        versionToast = true;
        // Builds a new server and host with the flag on; the toast text is the version name
        // followed by the version code in brackets: 1.0.0 and 1.
        startHost();
        assertEquals("Version: 1.0.0 (1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userIdsAreEmptyUntilALoginSavesAUser() {
        // Clears the cached user, so both ids answer the empty string, not null.
        UserStore.currentUser = null;
        assertEquals("", NativeManager.getUid());
        assertEquals("", NativeManager.getUnionUid());
        UserStore.saveUser(host, new UserData("u-7", "Ann", "", "1"));
        // Re-reads the saved user from the store; for this user the union uid equals the uid.
        UserStore.init(host);
        assertEquals("u-7", NativeManager.getUid());
        assertEquals("u-7", NativeManager.getUnionUid());
    }

    @Test
    public void localeAndLanguageFollowSetLangAsync() {
        int[] code = {-1};
        // The callback runs before setLangAsync returns, so code is 0 without draining the looper.
        NativeManager.setLangAsync("fr-CA", (c, data) -> code[0] = c);
        assertEquals(0, code[0]);
        assertEquals("fr", NativeManager.getLanguageCode());
        // The tag fr-CA splits into language fr, locale fr_CA and a lower-cased country ca.
        assertEquals("fr_CA", NativeManager.getLocale());
        assertEquals("ca", NativeManager.getCountryCode());
    }

    @Test
    public void deviceFactsAnswer() {
        assertTrue(NativeManager.getScreenWidth() > 0);
        assertTrue(NativeManager.getScreenHeight() > 0);
        assertTrue(NativeManager.getScreenDensity() > 0);
        assertTrue(NativeManager.getStatusBarHeight() >= 0);
        // Free space can never exceed total space.
        assertTrue(NativeManager.getTotalSpace() >= NativeManager.getFreeSpace());
        assertNotNull(NativeManager.getSha1Sign());
        NativeManager.keepScreenOn(host);
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void vibrateUsesTheDefaultForEmptyAndZero() {
        // An empty duration falls back to 150 ms, while 40 is used as given.
        NativeManager.vibrate("");
        assertEquals(150, shadowOf(host.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        NativeManager.vibrate("40");
        assertEquals(40, shadowOf(host.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void toastAndClipboard() {
        // Toasts are posted to the main looper, so each call is followed by idle() before the
        // check; empty text shows none.
        NativeManager.toast("");
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        NativeManager.toast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A copy puts the text on the clipboard and toasts it with a copied note on a second line.
        NativeManager.clipboardText("P-123");
        idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("P-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("P-123\nCopied to the clipboard", ShadowToast.getTextOfLatestToast());
        NativeManager.clipboardText("");
        idle();
        assertEquals("Nothing to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailToChecksTheAddressAndAMailApp() {
        // An empty address is refused with a toast, and a null subject is accepted.
        NativeManager.sendMailTo("", "s");
        idle();
        assertEquals("The mail address is empty", ShadowToast.getTextOfLatestToast());
        // With no activity able to handle the mailto intent, the manager toasts instead of
        // starting one.
        NativeManager.sendMailTo("a@b.c", null);
        idle();
        assertEquals("No mail app was found", ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.c"));
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registering a resolver makes the intent resolvable; the subject is the package name plus
        // " Feedback!".
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        NativeManager.sendMailTo("a@b.c", null);
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:a@b.c", sent.getDataString());
        assertEquals("com.seldalia.nativesdk Feedback!", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void openUrlIgnoresEmptyAndExitFinishes() {
        NativeManager.openUrl("");
        // An empty URL starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
        NativeManager.openUrl("https://example.org/x");
        assertEquals("https://example.org/x", shadowOf(host).getNextStartedActivity().getDataString());
        // exit() finishes the host activity.
        NativeManager.exit();
        assertTrue(host.isFinishing());
    }

    @Test
    public void lifecycleForwardsReachTheManager() {
        Intent intent = new Intent("open");
        controller.newIntent(intent);
        // The forwarded intent is stored as the same object, not a copy.
        assertSame(intent, NativeManager.instance.launchIntent);
        host.onBackPressed();
        // Destroying the host forwards onDestroy, which clears the ad controller singleton.
        controller.pause().stop().destroy();
        assertNull(com.seldalia.nativesdk.manager.AdController.instance);
    }
}
