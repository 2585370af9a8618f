package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's messenger between Java and Dart (not served): carries a channel's method
 * calls to Dart.
 */
public interface BinaryMessenger {
    void send(String channel, String method, Object arguments);
}
