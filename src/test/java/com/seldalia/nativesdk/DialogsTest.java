/*
 * Tests the dialogs and support screens that NativeManager opens on the host activity. The checks
 * cover the shown text, where each button leads (clipboard, a started activity, a language change,
 * finishing the host) and how DialogManager tracks open dialogs through the host's lifecycle.
 * latest idles the looper and returns the newest shown PopupDialog, which must also be in
 * DialogManager's list. click presses a button and requires the dialog to close and leave that
 * list. resolve registers a handler for one exact ACTION_VIEW URI, so the host can find an app for
 * it. started pops the next launched intent.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.seldalia.nativesdk.classes.PopupDialog;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.manager.SupportActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

public class DialogsTest extends HostTestBase {

    /**
     * DialogManager is a singleton that outlives each test, so its list is emptied to keep one
     * test's dialogs out of the next test's contains and isEmpty checks.
     */
    @After
    public void forgetDialogs() {
        DialogManager.getInstance().dialogs.clear();
    }

    private PopupDialog latest() {
        // Dialogs may be shown through posted main-thread work, so the looper runs before the
        // newest dialog is read.
        idle();
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(DialogManager.getInstance().dialogs.contains(dialog));
        return dialog;
    }

    /**
     * Searches the dialog's whole view tree for views whose text contains the given text.
     */
    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    /** Clicks and checks that the dialog closed and left the list. */
    private void click(PopupDialog dialog, View button) {
        button.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(DialogManager.getInstance().dialogs.contains(dialog));
    }

    private String clipboard() {
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // Fails unless something has put text on the clipboard.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void resolve(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer.app";
        info.activityInfo.name = "Viewer";
        // Without such an entry nothing handles the URI, which is how openMarket is driven to its
        // fallbacks.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private Intent started() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void feedbackShowsContactDialogThatCopiesOrOpensSupport() throws Exception {
        // With no argument, the default support address is shown. The negative button copies it to
        // the clipboard and shows a toast.
        NativeManager.feedback();
        PopupDialog dialog = latest();
        assertTrue(shows(dialog, "Contact us"));
        assertTrue(shows(dialog, "Write to us at support@example.com"));
        assertEquals("Email us", dialog.positiveButton.getText().toString());
        click(dialog, dialog.negativeButton);
        assertEquals("support@example.com", clipboard());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Copied to the clipboard"));

        // An argument without "@" gives no mail button, and pressing back leaves the dialog open.
        NativeManager.feedback("player-7");
        dialog = latest();
        assertTrue(shows(dialog, "Write to us at player-7"));
        assertNull("no @, no mail button", dialog.positiveButton);
        dialog.onBackPressed();
        idle();
        assertTrue("back does not close it", dialog.isShowing());

        NativeManager.feedback("me@game.io");
        dialog = latest();
        // With an "@" address, the mail button opens SupportActivity. Its "name" extra is the
        // player code, and "metadata" is URL-encoded JSON that holds the stored player info as
        // userId.
        click(dialog, dialog.positiveButton);
        Intent intent = started();
        assertEquals(new ComponentName(host, SupportActivity.class), intent.getComponent());
        assertEquals(AppInfo.playerCode, intent.getStringExtra("name"));
        JSONObject metadata = new JSONObject(URLDecoder.decode(intent.getStringExtra("metadata"), "UTF-8"));
        assertEquals(UserStore.getPlayerInfo(), metadata.getString("userId"));
    }

    @Test
    public void giveMarkingRatesInTheStoreOrFallsBackToContact() {
        // With the store URI resolvable, rating opens this app's market page.
        resolve("market://details?id=" + AppInfo.packageName);
        NativeManager.giveMarking("me@game.io");
        PopupDialog dialog = latest();
        assertTrue(shows(dialog, "Rate the game"));
        click(dialog, dialog.positiveButton);
        assertEquals("market://details?id=" + AppInfo.packageName, started().getDataString());

        NativeManager.giveMarking();
        dialog = latest();
        // Declining the rating leads straight to a contact dialog with the default address and a
        // mail button.
        click(dialog, dialog.negativeButton);
        PopupDialog contact = latest();
        assertTrue(shows(contact, "Contact us"));
        assertTrue(shows(contact, "support@example.com"));
        assertNotNull(contact.positiveButton);
    }

    @Test
    public void supportDialogAlwaysOffersMailAndCancelsOnBack() {
        // Unlike feedback, support offers the mail button even for an argument without "@". Its
        // negative button copies that argument to the clipboard.
        NativeManager.support("player-7");
        PopupDialog dialog = latest();
        assertTrue(shows(dialog, "Support"));
        assertTrue(shows(dialog, "Need help? Write to us at player-7"));
        assertEquals("Email us", dialog.positiveButton.getText().toString());
        click(dialog, dialog.negativeButton);
        assertEquals("player-7", clipboard());

        NativeManager.support();
        dialog = latest();
        assertTrue(shows(dialog, "Write to us at support@example.com"));
        // Here back cancels the dialog and removes it from DialogManager's list.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());
    }

    @Test
    public void supportPageOpensSupportScreen() {
        NativeManager.supportPage();
        Intent intent = started();
        assertEquals(new ComponentName(host, SupportActivity.class), intent.getComponent());
        // supportPage sends no name extra. The built screen then shows the default help text as
        // the first child of its content view.
        assertFalse(intent.hasExtra("name"));

        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Need help? Write to us at support@example.com", text.getText().toString());
    }

    @Test
    public void supportPageNewPassesEncodedNameAndMetadata() throws Exception {
        // The name is form-encoded, so spaces become "+" and "&" becomes "%26". "P1:12" splits at
        // the colon into userId "P1" and level "12".
        NativeManager.supportPageNew("Help me & co", "P1:12");
        Intent intent = started();
        assertEquals(new ComponentName(host, SupportActivity.class), intent.getComponent());
        assertEquals("Help+me+%26+co", intent.getStringExtra("name"));
        JSONObject metadata = new JSONObject(URLDecoder.decode(intent.getStringExtra("metadata"), "UTF-8"));
        assertEquals("P1", metadata.getString("userId"));
        assertEquals("Android", metadata.getString("platform"));
        assertEquals(AppInfo.versionName, metadata.getString("version"));
        assertEquals("12", metadata.getString("level"));
        String total = UserStore.totalPurchase;
        // The purchase field is "$" followed by the stored total, or "0" when there is none.
        assertEquals("$" + (total == null ? "0" : total), metadata.getString("purchase"));

        // Without a colon the whole argument is the userId and the level is "None".
        NativeManager.supportPageNew("Hi", "P1");
        metadata = new JSONObject(URLDecoder.decode(started().getStringExtra("metadata"), "UTF-8"));
        assertEquals("P1", metadata.getString("userId"));
        assertEquals("None", metadata.getString("level"));
    }

    @Test
    public void policyAcceptSendsNothingUnpromptedAndDeclineQuits() {
        // Accepting sends no /user/accept request and keeps the host running. Declining finishes
        // the host.
        NativeManager.policy();
        PopupDialog dialog = latest();
        assertTrue(shows(dialog, "Terms of service"));
        click(dialog, dialog.positiveButton);
        assertTrue(server.requests("/user/accept").isEmpty());
        assertFalse(host.isFinishing());

        NativeManager.policy();
        dialog = latest();
        click(dialog, dialog.negativeButton);
        assertTrue(host.isFinishing());
    }

    @Test
    public void setLangAsksFirstThenAppliesTheLanguage() {
        // setLang changes the JVM default locale, so it is saved here and restored in finally to
        // keep it from leaking into later tests.
        Locale before = Locale.getDefault();
        try {
            NativeManager.setLang("fr");
            PopupDialog dialog = latest();
            assertTrue(shows(dialog, "Change the language of the game?"));
            // Declining leaves the locale unchanged and shows no toast.
            click(dialog, dialog.negativeButton);
            assertEquals(before, Locale.getDefault());
            assertNull(ShadowToast.getTextOfLatestToast());

            NativeManager.setLang("fr");
            dialog = latest();
            // Accepting applies "fr", stores it under "lang" in the "language" preferences and
            // shows a toast.
            click(dialog, dialog.positiveButton);
            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", host.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", ""));
            assertEquals("The language has been changed", ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void openMarketTriesStoreThenWebThenToasts() {
        // With no handler, nothing is started and a toast appears. With only the web URL
        // resolvable, the web page opens. Once the market URI also resolves, the market URI is
        // preferred.
        NativeManager.openMarket("com.other.game");
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("No app store was found", ShadowToast.getTextOfLatestToast());

        resolve("https://play.google.com/store/apps/details?id=com.other.game");
        NativeManager.openMarket("com.other.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", started().getDataString());

        resolve("market://details?id=com.other.game");
        NativeManager.openMarket("com.other.game");
        assertEquals("market://details?id=com.other.game", started().getDataString());

        resolve("market://details?id=" + AppInfo.packageName);
        // appRating opens the market page of this app's own package.
        NativeManager.appRating();
        assertEquals("market://details?id=" + AppInfo.packageName, started().getDataString());
    }

    @Test
    public void lifecycleHidesShowsAndDismissesDialogs() {
        NativeManager.support();
        PopupDialog dialog = latest();
        // Pausing hides the dialog but keeps it listed, and resuming shows it again. Destroying
        // dismisses it and empties the list.
        controller.pause();
        assertFalse(dialog.isShowing());
        assertTrue(DialogManager.getInstance().dialogs.contains(dialog));
        controller.resume();
        assertTrue(dialog.isShowing());

        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());
    }
}
