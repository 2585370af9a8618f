package io.flutter.plugins.push;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Joins push and the web page screen to Flutter: method calls go out on methodChannel, push
 * results go to the event sink that Dart's listener hands in.
 */
public class PushPlugin implements EventChannel.StreamHandler {
    public static MethodChannel methodChannel;
    private static PushPlugin instance;
    private EventChannel.EventSink eventSink;

    public static void registerWith(BinaryMessenger messenger) {
        instance = new PushPlugin();
        methodChannel = new MethodChannel(messenger, "io.flutter.plugins/push");
        new EventChannel(messenger, "io.flutter.plugins/push_event").setStreamHandler(instance);
    }

    public static PushPlugin getInstance() {
        return instance;
    }

    public EventChannel.EventSink getEventSink() {
        return eventSink;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
