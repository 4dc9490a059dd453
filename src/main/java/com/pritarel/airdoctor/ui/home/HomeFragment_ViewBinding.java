/*
 * Connects HomeFragment's annotated view fields to the views found by id in an inflated layout,
 * and clears them again later. The constructor looks up each id in source and stores it in the
 * matching field, with findRequiredViewAsType failing if a view is absent or of another type.
 * unbind nulls the same eleven fields so the fragment no longer holds its views, and it can
 * succeed only once per binding.
 */
package com.pritarel.airdoctor.ui.home;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared in unbind; null marks a binding that was already
     * released.
     */
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.home_title_batt_img = Utils.findRequiredViewAsType(source, R.id.home_title_batt_img, "field 'home_title_batt_img'", ImageView.class);
        target.home_title_ble_img = Utils.findRequiredViewAsType(source, R.id.home_title_ble_img, "field 'home_title_ble_img'", ImageView.class);
        target.wea_ind_rgs = Utils.findRequiredViewAsType(source, R.id.home_wea_ind_rgs, "field 'wea_ind_rgs'", RadioGroup.class);
        target.home_weather_viewpager = Utils.findRequiredViewAsType(source, R.id.home_weather_viewpager, "field 'home_weather_viewpager'", ViewPager.class);
        target.linearl = Utils.findRequiredViewAsType(source, R.id.linearl, "field 'linearl'", LinearLayout.class);
        target.home_pm1_tv = Utils.findRequiredViewAsType(source, R.id.home_pm1_tv, "field 'home_pm1_tv'", TextView.class);
        target.home_pm10_tv = Utils.findRequiredViewAsType(source, R.id.home_pm10_tv, "field 'home_pm10_tv'", TextView.class);
        target.home_kl_tv = Utils.findRequiredViewAsType(source, R.id.home_kl_tv, "field 'home_kl_tv'", TextView.class);
        target.arc = Utils.findRequiredViewAsType(source, R.id.home_arc, "field 'arc'", LinearLayout.class);
        target.linear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'linear'", LinearLayout.class);
        target.temp_bottom_hscrollview = Utils.findRequiredViewAsType(source, R.id.temp_bottom_hscrollview, "field 'temp_bottom_hscrollview'", HorizontalScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer
        // reaches the fragment.
        this.target = null;

        target.home_title_batt_img = null;
        target.home_title_ble_img = null;
        target.wea_ind_rgs = null;
        target.home_weather_viewpager = null;
        target.linearl = null;
        target.home_pm1_tv = null;
        target.home_pm10_tv = null;
        target.home_kl_tv = null;
        target.arc = null;
        target.linear = null;
        target.temp_bottom_hscrollview = null;
    }
}
