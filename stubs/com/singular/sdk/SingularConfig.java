// Stand-in for the Singular SDK (com.singular.sdk.SingularConfig): the key, secret and options
// Singular.init starts with.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public boolean collectOAID;
    public String customUserId;
    public Intent linkIntent;
    public SingularLinkHandler linkHandler;
    public long shortLinkTimeoutSec;
    public boolean loggingEnabled;
    public int logLevel = -1;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withOAIDCollection() {
        collectOAID = true;
        return this;
    }

    public SingularConfig withCustomUserId(String userId) {
        customUserId = userId;
        return this;
    }

    /**
     * The timeout is only stored: the stub Singular.init hands the intent's link to the handler as
     * it is and never resolves short links, so nothing waits on it.
     */
    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler, long shortLinkTimeoutSec) {
        linkIntent = intent;
        linkHandler = handler;
        this.shortLinkTimeoutSec = shortLinkTimeoutSec;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        logLevel = level;
        return this;
    }
}
