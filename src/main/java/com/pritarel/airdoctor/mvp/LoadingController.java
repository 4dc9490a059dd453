/*
 * Contract for a blocking progress dialog, which can be dismissed or only hidden, and a loading
 * layout overlaid on the screen, plus resume and destroy hooks for the host to forward.
 */
package com.pritarel.airdoctor.mvp;

public interface LoadingController {
    /**
     * 销毁loading
     */
    void dismissDialog();

    /**
     * 显示loading
     */
    void showDialog();

    /**
     * 显示提示窗
     *
     * @param msg 提示消息
     */
    void showDialogWithMessage(String msg);


    /**
     * 添加加载layout
     */
    void addLoadView();

    /**
     * 显示等待对话框,不能取消
     */
    void showDialogNotCancelable();

    void onResume();

    /**
     * 隐藏加载layout
     */
    void hideLoadView();

    void hideDialog();

    /**
     * onDestroy
     */
    void onDestroy();
}
