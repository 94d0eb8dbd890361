package com.seldalia.nativesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The example host: the game's part. It starts the SDK in onCreate and forwards its lifecycle to
 * NativeManager. Its configuration (settings: string resource name to value) overrides the
 * library's default settings, e.g. to point the server URLs at the stand-in server.
 */
public class ExampleHost extends Activity {
    public static final Map<String, String> settings = new HashMap<>();
    private Resources configured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeManager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeManager.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NativeManager.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NativeManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        if (configured == null) {
            configured = new Resources(base.getClassLoader()) {
                @Override
                public CharSequence getText(int id) throws NotFoundException {
                    String value = settings.get(base.getResourceEntryName(id));
                    return value != null ? value : base.getText(id);
                }
            };
            configured.setImpl(base.getImpl());
        }
        return configured;
    }
}
