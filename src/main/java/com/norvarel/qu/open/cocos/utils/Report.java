/*
 * Sends tracking events tagged with app_id and platform to one fixed topic and command through
 * DataTracker; reportImmediate uses trackImmediate instead of track.
 */
package com.norvarel.qu.open.cocos.utils;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;
import java.util.Map;

public class Report {

    public static void report(String app_id, String platform, String action) {

        Map<String, Object> map = new HashMap<>();

        // Concatenation turns a null argument into the text "null" rather than a null value.
        map.put("app_id", "" + app_id);
        map.put("platform", "" + platform);

        DataTracker.newCmdEvent().topic("qukan_client_collect_v2").cmd(12001).map(map).action(action).track();
    }

    public static void report(String app_id, String platform, String action, Map<String, Object> map) {

        // A caller's map is changed in place: its app_id and platform entries are overwritten.
        if (map == null) {

            map = new HashMap<>();
        }

        map.put("app_id", "" + app_id);
        map.put("platform", "" + platform);

        DataTracker.newCmdEvent().topic("qukan_client_collect_v2").cmd(12001).map(map).action(action).track();
    }

    public static void reportImmediate(String app_id, String platform, String action) {

        Map<String, Object> map = new HashMap<>();

        map.put("app_id", "" + app_id);
        map.put("platform", "" + platform);

        DataTracker.newCmdEvent().topic("qukan_client_collect_v2").cmd(12001).map(map).action(action).trackImmediate();
    }
}
