/*
 * Hosts the Flutter engine and, once it is configured, attaches PushPlugin's method and event
 * channels to that engine's Dart executor.
 */
package com.kz.kz_flutter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.push.PushPlugin;

public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Each call replaces PushPlugin's static instance and channel, so only the latest engine
        // gets push events.
        PushPlugin.registerWith(flutterEngine.getDartExecutor());
    }
}
