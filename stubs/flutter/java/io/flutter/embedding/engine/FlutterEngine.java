// Stand-in for the Flutter engine/embedding (io.flutter): an engine with its plugins and its Dart
// executor. No Dart VM runs; the DartExecutor plays the Dart side of the method channels.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;

    public FlutterEngine(@NonNull Context context) {
        dartExecutor = new DartExecutor();
        plugins = new PluginRegistry(context.getApplicationContext(), this);
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Detaches and removes every plugin. */
    public void destroy() {
        plugins.removeAll();
    }
}
