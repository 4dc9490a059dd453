/*
 * Shows the about screen with a header whose left button closes the activity, plus a line with the
 * app name and version. setContentView must run before the xUtils injection, and injection must
 * run before initView, because about_app_ver stays null until x.view().inject fills it.
 */
package com.pritarel.airdoctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.about_app_ver)
    private TextView about_app_ver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //设置导航栏
        setHeadView(R.drawable.common_return_button, "", getString(R.string.setting_about_app), 0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        },null);
        x.view().inject(this);
        initView();
    }

    private void initView(){
        // Joins the app name, " V " and the version name from Util.getVersionName, so a version
        // name of 2.1 yields the app name followed by " V 2.1".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.app_name));
        stringBuilder.append(" ");
        stringBuilder.append("V");
        stringBuilder.append(" ");
        stringBuilder.append(Util.getVersionName(this));
        about_app_ver.setText(stringBuilder.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
