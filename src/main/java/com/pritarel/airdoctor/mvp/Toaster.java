package com.pritarel.airdoctor.mvp;

/**
 * desc
 * 代表toast的协议
 */
public interface Toaster {

    /**
     * 弹出长提示
     *
     * @param msg 消息
     */
    void toastLong(String msg);

    /**
     * 弹出短提示
     *
     * @param msg 消息
     */
    void toastShort(String msg);
}
