// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk.GameAnalytics): keeps the keys and
// options it is started with and every design and business event it gets, so they can be read back.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameAnalytics {
    /** One design event: its id and a copy of its custom fields (null when none). */
    public static final class DesignEvent {
        public final String eventId;
        public final Map<String, Object> fields;

        DesignEvent(String eventId, Map<String, Object> fields) {
            this.eventId = eventId;
            this.fields = fields;
        }
    }

    /** One business event; amount is in cents. */
    public static final class BusinessEvent {
        public final String currency;
        public final int amount;
        public final String itemType;
        public final String itemId;
        public final String cartType;
        public final String receipt;
        public final String store;
        public final String signature;

        BusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                      String receipt, String store, String signature) {
            this.currency = currency;
            this.amount = amount;
            this.itemType = itemType;
            this.itemId = itemId;
            this.cartType = cartType;
            this.receipt = receipt;
            this.store = store;
            this.signature = signature;
        }
    }

    public static volatile boolean infoLog;
    public static volatile boolean verboseLog;
    public static volatile boolean autoDetectAppVersion;
    public static volatile String userId;
    /** The keys of the last initialize, null until then. */
    public static volatile String gameKey;
    public static volatile String secretKey;
    public static final List<DesignEvent> designEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<BusinessEvent> businessEvents = Collections.synchronizedList(new ArrayList<>());

    private GameAnalytics() {
    }

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureAutoDetectAppVersion(boolean enabled) {
        autoDetectAppVersion = enabled;
    }

    public static void configureUserId(String id) {
        userId = id;
    }

    /**
     * Only stores the keys and ignores the activity, where the real SDK checks the keys and does
     * not start when they are invalid.
     */
    public static void initialize(Activity activity, String game, String secret) {
        gameKey = game;
        secretKey = secret;
    }

    public static void addDesignEvent(String eventId) {
        // Kept even before initialize, where the real SDK drops events sent before it is
        // initialized.
        designEvents.add(new DesignEvent(eventId, null));
    }

    public static void addDesignEvent(String eventId, Map<String, Object> fields) {
        designEvents.add(new DesignEvent(eventId, fields == null ? null : new HashMap<>(fields)));
    }

    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId,
                                        String cartType, String receipt, String store, String signature) {
        // Kept unchecked, where the real SDK drops business events with a bad currency code or
        // negative amount.
        businessEvents.add(new BusinessEvent(currency, amount, itemType, itemId, cartType, receipt, store, signature));
    }
}
