// Stand-in for the Flutter engine/embedding (io.flutter): the activity that hosts a Flutter app. It
// creates a FlutterEngine, attaches the engine's plugins to itself and lets the app configure the
// engine; its own configureFlutterEngine registers the app's generated registrant, as Flutter does.
// There is no Flutter UI to show on this host.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private static final String TAG = "FlutterFragmentActivity";
    private static final String GENERATED_PLUGIN_REGISTRANT = "io.flutter.plugins.GeneratedPluginRegistrant";

    @Nullable
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        registerGeneratedPlugins(flutterEngine);
    }

    /** The engine this activity created in onCreate (null before it and after onDestroy). */
    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    /** Calls the app's GeneratedPluginRegistrant.registerWith(engine); an app without one has no plugins to add. */
    private static void registerGeneratedPlugins(@NonNull FlutterEngine flutterEngine) {
        Class<?> registrant;
        try {
            registrant = Class.forName(GENERATED_PLUGIN_REGISTRANT);
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            Method registerWith = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e(TAG, "Tried to register plugins with FlutterEngine (" + flutterEngine
                    + ") but could not invoke " + GENERATED_PLUGIN_REGISTRANT + ".", e);
        }
    }
}
