// Stand-in for the Flutter engine/embedding (io.flutter): the messenger method channels talk through.
// Messages are not encoded: calls and replies pass in process as objects.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BinaryMessenger {
    /** Sets (or with null, removes) the native handler of calls that Dart makes on a channel. */
    void setMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);

    /** Sends a native call to Dart's handler of a channel; its answer goes to callback (may be null). */
    void send(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback);
}
