package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine's Dart side (not served): keeps, in order, each method call that
 * Java invokes on a channel, as {channel, method, arguments}, for a caller to read.
 */
public class DartExecutor implements BinaryMessenger {
    private final List<Object[]> methodCalls = new ArrayList<>();

    @Override
    public void send(String channel, String method, Object arguments) {
        methodCalls.add(new Object[]{channel, method, arguments});
    }

    public List<Object[]> getMethodCalls() {
        return methodCalls;
    }
}
