package com.pritarel.airdoctor.mvp;

/**
 * desc  :
 * <p>
 * 包含了退出方法的View层接口
 */
public interface ExitListener {
    /**
     * Closes this view layer; kept in its own interface apart from BaseView.
     */
    void exit();
}
