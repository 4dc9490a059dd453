package com.pritarel.airdoctor.bean;

/**
 * Reply types named by AirDoctorApi; ResultBean is the "result" of queryJpushTags, whose content
 * no caller reads.
 */
public class RespDto {

    public static class ResultBean {
    }
}
