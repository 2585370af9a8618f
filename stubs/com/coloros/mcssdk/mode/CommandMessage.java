package com.coloros.mcssdk.mode;

/**
 * Stand-in for the OPPO push SDK's command message (not served); the app reads none of it.
 */
public class CommandMessage {
}
