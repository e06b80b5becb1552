package com.quadeno.mb.sdk.pushlocal;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JSONParser {
    /**
     * Each entry's id is its index in the data list starting at 0, so reordering the JSON entries
     * changes which id each notification gets.
     */
    public static List<LocalPushData> parse(String json) {
        List<LocalPushData> temp = new ArrayList<LocalPushData>();
        Gson gson = new Gson();
        LocalNotificationData staff = gson.fromJson(json, LocalNotificationData.class);
        for(int i = 0; i < staff.getLocal_push().getData().size(); i++) {
            String sContent = staff.getLocal_push().getData().get(i).getContent();
            long timer = staff.getLocal_push().getData().get(i).getTimer();
            //seconds*1000l ==> millisecond
            LocalPushData data = new LocalPushData(i, sContent, timer*1000l);
            temp.add(data);
        }
        return temp;
    }
}
