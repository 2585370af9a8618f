package com.coloros.mcssdk.mode;

/**
 * Stand-in for the OPPO push SDK's data message (not served): the app only hands it on.
 */
public class SptDataMessage {
}
