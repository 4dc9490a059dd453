package com.pritarel.airdoctor.bean;

import android.content.Context;

import com.pritarel.airdoctor.ui.appbase.UserPrefs;

/**
 * One record as saveRecords sends it: fastjson writes the four getters as "time"
 * ("yyyy-MM-dd HH:mm:ss"), "value" (PM2.5), "longitude" and "latitude".
 */
public class PMRecordBean {
    private String time;
    private String value;
    private String longitude;
    private String latitude;

    /**
     * Takes the place from the last stored location.
     */
    public PMRecordBean(Context context, String time, String value) {
        String[] location = UserPrefs.getLocation(context);
        this.time = time;
        this.value = value;
        this.longitude = location[0];
        this.latitude = location[1];
    }

    public PMRecordBean(String time, String value, String longitude, String latitude) {
        this.time = time;
        this.value = value;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
