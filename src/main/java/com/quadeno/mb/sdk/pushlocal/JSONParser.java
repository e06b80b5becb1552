/*
 * Deserializes a JSON string with Gson and turns each entry of its local_push data array into a
 * LocalPushData, in array order, with the entry's timer scaled from seconds to milliseconds.
 */
package com.quadeno.mb.sdk.pushlocal;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JSONParser {
    public static List<LocalPushData> parse(String json) {
        List<LocalPushData> pushes = new ArrayList<LocalPushData>();
        Gson gson = new Gson();
        LocalNotificationData notificationData = gson.fromJson(json, LocalNotificationData.class);
        // The loop index doubles as the push id, so three entries get ids 0, 1 and 2.
        for(int i = 0; i < notificationData.getLocal_push().getData().size(); i++) {
            String sContent = notificationData.getLocal_push().getData().get(i).getContent();
            long timer = notificationData.getLocal_push().getData().get(i).getTimer();
            //seconds*1000l ==> millisecond
            LocalPushData data = new LocalPushData(i, sContent, timer*1000l);
            pushes.add(data);
        }
        return pushes;
    }
}
