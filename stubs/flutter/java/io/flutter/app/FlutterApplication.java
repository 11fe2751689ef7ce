// Stand-in for the Flutter engine/embedding (io.flutter): the application class of a Flutter app.
// There is no Dart code to load on this host, so it is a plain android.app.Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
