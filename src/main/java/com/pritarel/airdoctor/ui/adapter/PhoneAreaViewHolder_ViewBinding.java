/*
 * Finds a country row's name and code text views by id and assigns them into a
 * PhoneAreaViewHolder, and unbind sets them back to null. The root view field is left untouched in
 * both directions.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class PhoneAreaViewHolder_ViewBinding implements Unbinder {
  private PhoneAreaViewHolder target;

  @UiThread
  public PhoneAreaViewHolder_ViewBinding(PhoneAreaViewHolder target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or not a TextView, and its message names the field.
    target.countryName = Utils.findRequiredViewAsType(source, R.id.item_country_name, "field 'countryName'", TextView.class);
    target.countryCode = Utils.findRequiredViewAsType(source, R.id.item_country_code, "field 'countryCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneAreaViewHolder target = this.target;
    // Unbinding is allowed once, because the target is cleared below and a second call finds it
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryName = null;
    target.countryCode = null;
  }
}
