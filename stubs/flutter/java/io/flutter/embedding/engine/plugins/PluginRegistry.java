// Stand-in for the Flutter engine/embedding (io.flutter): the plugins of one FlutterEngine. It attaches
// each added plugin to the engine, and ActivityAware ones to the activity the engine is attached to,
// and hands that activity's results to the plugins' listeners.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Flutter's registry is an interface that also has has, get and remove by plugin class, and it
 * attaches ServiceAware, BroadcastReceiverAware and ContentProviderAware plugins too; this stub
 * only adds plugins and attaches ActivityAware ones.
 */
public class PluginRegistry {
    private static final String TAG = "PluginRegistry";

    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    @Nullable
    private ActivityBinding activityBinding;

    public PluginRegistry(@NonNull Context applicationContext, @NonNull FlutterEngine flutterEngine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                applicationContext, flutterEngine, flutterEngine.getDartExecutor());
    }

    /** Adds a plugin once per class, as Flutter does; a second plugin of the same class is ignored. */
    public void add(@NonNull FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /** Detaches every plugin from the activity (if attached) and from the engine. */
    public void removeAll() {
        detachFromActivity();
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }

    public void attachToActivity(@NonNull Activity activity) {
        detachFromActivity();
        activityBinding = new ActivityBinding(activity);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /**
     * Flutter also has a separate detach for configuration changes, which calls
     * onDetachedFromActivityForConfigChanges and later onReattachedToActivityForConfigChanges;
     * this stub never calls those two and always detaches fully.
     */
    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    /** Returns true when a listener handled the result. */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (activityBinding == null) {
            return false;
        }
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener
                : new ArrayList<>(activityBinding.activityResultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    /** Returns true when a listener handled the result. */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (activityBinding == null) {
            return false;
        }
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener
                : new ArrayList<>(activityBinding.permissionsResultListeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    private static final class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> activityResultListeners =
                new ArrayList<>();
        private final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners =
                new ArrayList<>();

        ActivityBinding(Activity activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(@NonNull io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(@NonNull io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(
                @NonNull io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(
                @NonNull io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.remove(listener);
        }
    }
}
