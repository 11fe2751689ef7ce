// Stand-in for the Flutter engine/embedding (io.flutter): the engine's messenger. It keeps the native
// handler of each channel, and plays the Dart side in process: callFromDart makes a call from Dart
// into a native channel, and the Dart handlers set with setDartMethodCallHandler answer the calls that
// native code makes with MethodChannel.invokeMethod. Calls run on the caller's thread.
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    @NonNull
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
        }
        MethodChannel.Result result = callback != null ? callback : new IgnoredResult();
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }

    /**
     * Dart's side: calls method on a native channel. With no native handler on the channel the answer
     * is notImplemented (Dart's MissingPluginException); a handler that throws answers an error with
     * code "error", as Flutter's method channels do.
     */
    public void callFromDart(@NonNull String channel, @NonNull String method, @Nullable Object arguments,
                             @NonNull MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = nativeHandlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
        }
    }

    /** Dart's side: sets (or with null, removes) the Dart handler of native calls on a channel. */
    public synchronized void setDartMethodCallHandler(@NonNull String channel,
                                                      @Nullable MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    private static final class IgnoredResult implements MethodChannel.Result {
        @Override
        public void success(@Nullable Object result) {
        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
