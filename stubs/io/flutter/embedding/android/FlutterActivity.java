// Stand-in for the Flutter engine's FlutterActivity: a plain Android Activity.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Unlike Flutter's, no engine and no Flutter view.
 */
public class FlutterActivity extends Activity {
}
