/*
 * Checks NativeManager.share, shareApp and shareAppCheck: the text shared, whether it goes through
 * a chooser or straight to a named app, and the Play Store link whose referrer carries UTM fields,
 * either plain or behind a short link served by the local server. configure sets shareCampaign for
 * every test but sets a link domain, or a shortener key and URL, only for the test with the
 * matching name, so the other tests get the plain store link. Shares are caught as activities
 * started by the host.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SharingTest extends HostTestBase {

    @Rule
    public TestName name = new TestName();

    private Intent started;

    @Override
    protected void configure(Map<String, String> settings) {
        settings.put("shareCampaign", "spring");
        if (name.getMethodName().equals("shareWithLinkDomainSharesTheShortLink")) {
            settings.put("shareLinkDomain", server.baseUrl());
        }
        if (name.getMethodName().equals("shareWithShortLinkKeySharesTheShortenedLink")) {
            settings.put("shortLinkKey", "test-key");
            settings.put("shortLinkApiUrl", server.baseUrl() + "/shortener/shorten");
        }
    }

    /** The text shared: from the chooser's inner intent, or from a direct send. */
    private static String sharedText(Intent intent) {
        Intent send = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    private Intent waitForShare() {
        // getNextStartedActivity removes each intent it returns, so every call waits for a new
        // share.
        waitFor(() -> (started = shadowOf(host).getNextStartedActivity()) != null);
        return started;
    }

    private void assertStoreLink(String link, String code) {
        Uri uri = Uri.parse(link);
        assertEquals("play.google.com", uri.getHost());
        assertEquals("/store/apps/details", uri.getPath());
        assertEquals(host.getPackageName(), uri.getQueryParameter("id"));
        // The referrer value is itself a query string; a "?" prefix lets Uri parse its utm fields.
        Uri referrer = Uri.parse("?" + uri.getQueryParameter("referrer"));
        assertTrue(!referrer.getQueryParameter("utm_source").isEmpty());
        assertEquals("share", referrer.getQueryParameter("utm_medium"));
        assertEquals("share", referrer.getQueryParameter("utm_term"));
        assertEquals(code, referrer.getQueryParameter("utm_content"));
        assertEquals("spring", referrer.getQueryParameter("utm_campaign"));
    }

    /** Follows one hop of a short link at the stand-in and returns where it leads. */
    private static String resolve(String shortLink) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(shortLink).openConnection();
        // Redirects are turned off so the 302 and its Location header, the long link, can be read.
        conn.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, conn.getResponseCode());
            return conn.getHeaderField("Location");
        } finally {
            conn.disconnect();
        }
    }

    @Test
    public void shareWithoutShortLinkSettingsSharesTheStoreLinkThroughAChooser() {
        // The code contains a space and an ampersand, so the check proves it survives encoding
        // into the referrer and decoding back.
        NativeManager.share("", "Join my island", "C0DE 1&2");
        Intent intent = waitForShare();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        String text = sharedText(intent);
        assertTrue(text, text.startsWith("Join my island\n"));
        assertStoreLink(text.substring("Join my island\n".length()), "C0DE 1&2");
    }

    @Test
    public void shareWithLinkDomainSharesTheShortLink() throws Exception {
        NativeManager.share("", "Come play", "LINK7");
        String text = sharedText(waitForShare());
        // A link domain makes the share carry baseUrl + "/l/..." which redirects to the store
        // link.
        assertTrue(text, text.startsWith("Come play\n" + server.baseUrl() + "/l/"));
        assertStoreLink(resolve(text.substring("Come play\n".length())), "LINK7");
    }

    @Test
    public void shareWithShortLinkKeySharesTheShortenedLink() throws Exception {
        NativeManager.share("", "Come play", "KEY9");
        String text = sharedText(waitForShare());
        String link = text.substring("Come play\n".length());
        // The shortener's link is under /l/ and hides the store host until it is resolved.
        assertTrue(text, link.contains("/l/") && !link.contains("play.google.com"));
        assertStoreLink(resolve(link), "KEY9");
    }

    @Test
    public void shareGoesToTheNamedTargetsAppOnlyWhenInstalled() {
        NativeManager.share("whatsapp", "", "W1");
        // Without com.whatsapp installed, the named target falls back to the chooser.
        assertEquals(Intent.ACTION_CHOOSER, waitForShare().getAction());

        install("com.whatsapp");
        NativeManager.share("whatsapp", "", "W2");
        Intent intent = waitForShare();
        assertEquals("com.whatsapp", intent.getPackage());
        // With an empty message the shared text is the store link alone.
        assertStoreLink(sharedText(intent), "W2");
    }

    @Test
    public void shareAppSendsToTheTargetsApp() {
        install("jp.naver.line.android");
        NativeManager.shareApp("Gift", "Take this gift", "https://example.org/g/5", "line");
        Intent intent = waitForShare();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("jp.naver.line.android", intent.getPackage());
        assertEquals("Take this gift\nhttps://example.org/g/5", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Gift", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareAppCheckListsTargetsWhoseAppIsInstalled() {
        install("com.whatsapp");
        install("org.example.chat");
        List<String> found = NativeManager.shareAppCheck("whatsapp,line,,org.example.chat,com.whatsapp,telegram,");
        // Entries are kept in input order when a known name maps to an installed app or the entry
        // is itself an installed package name. Empty entries and names whose app is missing are
        // dropped, and whatsapp and com.whatsapp both stay.
        assertEquals(Arrays.asList("whatsapp", "org.example.chat", "com.whatsapp"), found);
        assertNotNull(NativeManager.shareAppCheck(""));
        // Empty input gives an empty list, not null.
        assertTrue(NativeManager.shareAppCheck("").isEmpty());
    }
}
