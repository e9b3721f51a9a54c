// Stand-in for the Flutter engine's FlutterApplication: a plain Android Application.
package io.flutter.app;

import android.app.Application;

/**
 * Unlike Flutter's, it starts no engine loader.
 */
public class FlutterApplication extends Application {
}
