package com.pritarel.airdoctor.mvp;

/**
 * desc  :
 * 视图接口
 */
public interface BaseView {

    /**
     * 初始化
     */
    void initData();

    /**
     * 设置监听
     */
    void setListener();

    /**
     * 初始化布局文件id
     *
     * @return

     */
    int getLayoutId();

    /**
     * title id
     * @return
     */
    int getTitleBarId();

    /**
     * 初始化视图
     */
    void initView();

    /**
     * Whether this view should run in full-screen mode.
     */
    boolean useFullScreenMode();
}
