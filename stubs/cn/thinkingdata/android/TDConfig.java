// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.TDConfig): the project
// settings one SDK instance is made from, one config per app id.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG,
        DEBUG_ONLY
    }

    private static final Map<String, TDConfig> configs = new HashMap<>();

    public final Context context;
    public final String appId;
    public final String serverUrl;
    public volatile ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** The config made for this app id and server url; the same pair gives the same config. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        String key = appId + "|" + serverUrl;
        TDConfig config = configs.get(key);
        if (config == null) {
            config = new TDConfig(context.getApplicationContext(), appId, serverUrl);
            configs.put(key, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
