/*
 * Reads a remote settings collection from Firestore into a shared static cache and answers lookups
 * from it, and writes order sync and consume records when a feature flag is on. fetchSettings
 * queries the settings collection, onSettingsFetched merges each document into settingsCache by
 * document id and reports the whole cache, and resolveSetting then picks one entry by key. The
 * flag from loadEnabledFlag gates only the two save methods; fetching and resolving run regardless
 * of it.
 */
package com.seldalia.nativesdk.server;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.interfaces.CommonDictCompleteListener;
import com.seldalia.nativesdk.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Firestore 远程配置管理器
 * <ul>
 *   <li>加载 {@link Constants#firestoreEnabled} 开关（{@link #loadEnabledFlag}）</li>
 *   <li>从 Firestore 获取远程配置并按字段查询（{@link #fetchSettings} / {@link #fetchAppVersionSetting}）</li>
 *   <li>在开关开启时写入订单同步与消耗记录（{@link #saveOrderSyncRecord} / {@link #saveOrderConsumeRecord}）</li>
 * </ul>
 */
public final class FirestoreManager {

    // ── Cached feature flag ────────────────────────────────────────
    public static boolean settingsEnabled;

    // ── StateCache ────────────────────────────────────────────────
    public static final HashMap settingsCache = new HashMap();

    // ── Load ───────────────────────────────────────────────────────
    public static void loadEnabledFlag(Context ctx) {
        // Until this runs settingsEnabled keeps its default false, so both save methods do
        // nothing.
        settingsEnabled = Util.isEnable(ctx, Constants.firestoreEnabled);
    }

    // ── Public API ─────────────────────────────────────────────────
    public static void fetchAppVersionSetting(CommonDictCompleteListener listener) {
        // On a failed fetch the callback still runs, so resolveSetting may answer 0 from entries
        // cached by an earlier fetch, or 68003 when the cache is empty or lacks
        // app_version_android.
        fetchSettings((status, map) -> {
            resolveSetting("app_version_android", listener, status, map);
        });
    }

    public static void onSettingsFetched(CommonDictCompleteListener listener, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            QuerySnapshot querySnapshot = task.getResult();
            for (QueryDocumentSnapshot document : querySnapshot) {
                // Entries are only added or overwritten here, so documents deleted on the server
                // stay in the cache; the listener receives the cache object itself, not a copy.
                settingsCache.put(document.getId(), document.getData());
            }
            Util.log(StringBuilderFactory.newBuilder("settingsMap: ").append(settingsCache).toString());
            if (listener != null) {
                listener.onComplete(0, settingsCache);
            }
        } else {
            if (listener != null) {
                listener.onComplete(68002, null);
            }
            Util.log(StringBuilderFactory.newBuilder("get failed with ").append(task.getException()).toString());
        }
    }

    public static void resolveSetting(String key, CommonDictCompleteListener listener, int status, Map map) {
        // The status from the fetch is not checked; the answer depends only on the cache, except
        // that a null key returns the passed map as it is.
        if (!settingsCache.isEmpty()) {
            if (key == null) {
                if (listener != null) {
                    listener.onComplete(0, map);
                }
                return;
            }
            if (settingsCache.containsKey(key)) {
                Object obj = settingsCache.get(key);
                // Keys are turned into strings but values are shared, not copied; if the entry is
                // not a Map, or copying throws part way, an empty or partial map is still sent
                // with status 0.
                HashMap copy = new HashMap();
                if (obj instanceof Map) {
                    try {
                        Map dest = (Map) obj;
                        Iterator it = dest.keySet().iterator();
                        while (it.hasNext()) {
                            Object item = it.next();
                            copy.put(item.toString(), dest.get(item));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onComplete(0, copy);
                }
                return;
            }
        }
        if (listener != null) {
            listener.onComplete(68003, null);
        }
    }

    /**
     * 将订单消耗记录写入 Firestore（异步）
     */
    public static void saveOrderConsumeRecord(String collectionId, String tokenJson) {
        if (!settingsEnabled) {
            return;
        }
        // The write runs on a new thread for each call, and its outcome is only logged, not
        // reported to the caller.
        new Thread(() -> {
            FirebaseFirestore instance = FirebaseFirestore.getInstance();
            // The consume document id is the MD5 of collectionId, while sync records use
            // collectionId directly; set replaces any document already at that id.
            String md5Hash = Util.md5(collectionId);
            DocumentReference documentReference = instance.collection("OrderConsume").document(md5Hash);
            HashMap map = new HashMap();
            map.put("tokenJson", tokenJson);
            documentReference.set(map).addOnSuccessListener(documentReference1 -> Util.log("db write ok")).addOnFailureListener(e -> {
                Util.log("db write error");
                e.printStackTrace();
            });
        }).start();
    }

    public static void fetchSettings(CommonDictCompleteListener listener) {
        FirebaseFirestore instance = FirebaseFirestore.getInstance();
        // On-disk persistence is turned off on the shared instance before the query.
        instance.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).build());
        instance.collection("settings").get().addOnCompleteListener(task -> onSettingsFetched(listener, task));
    }

    /**
     * 将订单同步记录写入 Firestore（异步）
     */
    public static void saveOrderSyncRecord(String collectionId, String orderJson) {
        if (!settingsEnabled) {
            return;
        }
        new Thread(() -> {
            FirebaseFirestore instance = FirebaseFirestore.getInstance();
            DocumentReference documentReference = instance.collection("OrderSync").document(collectionId);
            HashMap map = new HashMap();
            map.put("order", orderJson);
            documentReference.set(map).addOnSuccessListener(documentReference1 -> Util.log("db write ok")).addOnFailureListener(e -> {
                Util.log("db write error");
                e.printStackTrace();
            });
        }).start();
    }
}
