/*
 * Holds one device record as plain fields with getters, setters and three constructors; nothing is
 * validated or derived. getAddress reads the same field as getRemark, and getName and getUserName
 * both read title, so each of these aliases changes whenever its setter is called.
 */
package com.pritarel.airdoctor.bean;

/**
 * A known device: the greenDAO entity of greenDao.UserInfoTableDao, whose table is the older
 * SQLWork's user_dev_info (id = recordId, name = title, address = remark). The image path and the
 * two times are not stored.
 */
public class DeviceInfo {
    /**
     * No-argument constructor; every field starts at null or 0.
     */
    public DeviceInfo() {
    }

    private String title;
    private String remark;
    private long startTime;
    private String imagePath;
    private long  endTime;
    /**
     * Boxed so it can be null; the two constructors that do not take it leave it null.
     */
    private Long recordId;

    public long getStartTime() {
        return startTime;
    }

    public String getRemark() {
        return remark;
    }

    public long getEndTime() {
        return endTime;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Alias of getRemark: there is no separate address field, so setRemark is the way to change
     * it.
     */
    public String getAddress() {
        return remark;
    }

    public String getName() {
        return title;
    }

    /**
     * Same value as getTitle and getName.
     */
    public String getUserName() {
        return title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public DeviceInfo(String title, String remark, long startTime, String imagePath, long endTime) {
        this.title = title;
        this.remark = remark;
        this.startTime = startTime;
        this.imagePath = imagePath;
        this.endTime = endTime;
    }
    /**
     * Leaves startTime at 0 and recordId null.
     */
    public DeviceInfo(String title, String remark, String imagePath, long endTime) {
        this.title = title;
        this.remark = remark;
        this.imagePath = imagePath;
        this.endTime = endTime;
    }

    /**
     * The only constructor that sets every field.
     */
    public DeviceInfo(Long recordId, String title, String remark, long startTime, String imagePath,long endTime) {
        this.recordId = recordId;
        this.title = title;
        this.remark = remark;
        this.startTime = startTime;
        this.imagePath = imagePath;
        this.endTime = endTime;
    }
}
