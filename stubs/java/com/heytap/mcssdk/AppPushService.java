package com.heytap.mcssdk;

/**
 * Stand-in for the Heytap (OPPO) push SDK's AppPushService (newer ColorOS): the same message
 * hand-over as PushService.
 */
public class AppPushService extends PushService {
}
