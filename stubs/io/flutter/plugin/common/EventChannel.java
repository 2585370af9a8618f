package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's event channel (not served). There is no Dart here to listen through it:
 * the Dart side calls the stream handler's onListen with its own sink.
 */
public class EventChannel {

    public EventChannel(BinaryMessenger messenger, String name) {
    }

    public void setStreamHandler(StreamHandler handler) {
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
