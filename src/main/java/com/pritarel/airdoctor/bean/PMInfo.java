package com.pritarel.airdoctor.bean;

/**
 * One reading of the older version: time as yyyyMMddHHmm text, PM2.5, PM1, PM10 and the particle
 * count per litre (pmkl).
 */
public class PMInfo {
    private String time;
    private int pm25;
    private int pm1;
    private int pm10;
    private int pmkl;

    public PMInfo() {
    }

    public PMInfo(String time, int pm25, int pm1, int pm10, int pmkl) {
        this.time = time;
        this.pm25 = pm25;
        this.pm1 = pm1;
        this.pm10 = pm10;
        this.pmkl = pmkl;
    }

    /**
     * A reading the server lists: only its time and PM2.5 value.
     */
    public PMInfo(String time, int value) {
        this.time = time;
        this.pm25 = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getPm1() {
        return pm1;
    }

    public void setPm1(int pm1) {
        this.pm1 = pm1;
    }

    public int getPm10() {
        return pm10;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public int getPmkl() {
        return pmkl;
    }

    public void setPmkl(int pmkl) {
        this.pmkl = pmkl;
    }
}
