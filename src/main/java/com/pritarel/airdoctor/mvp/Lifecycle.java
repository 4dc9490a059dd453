package com.pritarel.airdoctor.mvp;

/**
 * desc
 * 启动回调
 */
public interface Lifecycle {
    /**
     * 启动
     */
    void start();

    /**
     * 停止
     */
    void stop();
}
