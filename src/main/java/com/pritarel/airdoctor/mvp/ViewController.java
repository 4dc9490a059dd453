/*
 * Contract with show, hide and reset operations for a view.
 */
package com.pritarel.airdoctor.mvp;

/**
 * desc
 * 视图控制器,负责显示隐藏视图
 */
public interface ViewController {
    void show();

    void hide();

    void reset();


}
