/*
 * Finds the five views of a weather page by id and writes them into a WeatherVPAdapter's fields,
 * and unbind sets them back to null. Since the target is the adapter itself, each new binding
 * replaces the views set by the page before.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class WeatherVPAdapter_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind, which stops a second unbind from going through.
   */
  private WeatherVPAdapter target;

  @UiThread
  public WeatherVPAdapter_ViewBinding(WeatherVPAdapter target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type, and the message
    // names the field.
    target.temp_weather_tv = Utils.findRequiredViewAsType(source, R.id.temp_weather_tv, "field 'temp_weather_tv'", TextView.class);
    target.temp_weather_date = Utils.findRequiredViewAsType(source, R.id.temp_weather_date, "field 'temp_weather_date'", TextView.class);
    target.temp_weather_temp = Utils.findRequiredViewAsType(source, R.id.temp_weather_temp, "field 'temp_weather_temp'", TextView.class);
    target.temp_weather_hum = Utils.findRequiredViewAsType(source, R.id.temp_weather_hum, "field 'temp_weather_hum'", TextView.class);
    target.temp_weather_img = Utils.findRequiredViewAsType(source, R.id.temp_weather_img, "field 'temp_weather_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherVPAdapter target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temp_weather_tv = null;
    target.temp_weather_date = null;
    target.temp_weather_temp = null;
    target.temp_weather_hum = null;
    target.temp_weather_img = null;
  }
}
