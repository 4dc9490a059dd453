package com.pritarel.airdoctor.bean;

/**
 * One reading kept on the phone until it is uploaded: the greenDAO entity of
 * greenDao.PmInfoTableDao, in the form greenDAO 3 generates (no generator runs in this build).
 * Its table is the older SQLWork's pm_value_table. time is yyyyMMddHHmm; pmValue is the PM2.5
 * value (device bytes 5 and 6), pm1 and pm10 the other two, hcho the particle count that the
 * older code calls pmkl.
 */
public class PmDataRecord {
    private Long id;
    private long time;
    private int pmValue;
    private int pm1;
    private int pm10;
    private int hcho;

    public PmDataRecord(Long id, long time, int pmValue, int pm1, int pm10, int hcho) {
        this.id = id;
        this.time = time;
        this.pmValue = pmValue;
        this.pm1 = pm1;
        this.pm10 = pm10;
        this.hcho = hcho;
    }

    public PmDataRecord(long time, int pmValue, int pm1, int pm10, int hcho) {
        this(null, time, pmValue, pm1, pm10, hcho);
    }

    /**
     * A reading the server lists: only its time and PM2.5 value.
     */
    public PmDataRecord(long time, int value) {
        this(null, time, value, 0, 0, 0);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPmValue() {
        return pmValue;
    }

    public void setPmValue(int pmValue) {
        this.pmValue = pmValue;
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

    public int getHcho() {
        return hcho;
    }

    public void setHcho(int hcho) {
        this.hcho = hcho;
    }
}
