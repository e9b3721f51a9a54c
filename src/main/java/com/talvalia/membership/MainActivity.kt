/*
 * Provides the app's Android activity, inheriting all behavior from FlutterActivity unchanged.
 */
package com.talvalia.membership

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
