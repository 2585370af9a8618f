package com.coloros.mcssdk.mode;

/**
 * Stand-in for the OPPO push SDK's alias result (not served): the alias, shown by toString.
 */
public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
