package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Stand-in for the OPPO push SDK's result callback (not served): each result does nothing unless
 * overridden.
 */
public class PushAdapter {

    public void onGetPushStatus(int code, int status) {
    }

    public void onRegister(int code, String registerId) {
    }

    public void onGetAliases(int code, List<SubscribeResult> list) {
    }

    public void onSetAliases(int code, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int code, List<SubscribeResult> list) {
    }

    public void onGetNotificationStatus(int code, int status) {
    }
}
