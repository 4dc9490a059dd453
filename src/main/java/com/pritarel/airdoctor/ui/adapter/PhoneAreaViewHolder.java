/*
 * Holds one country row's name and code text views, filled by ButterKnife.bind from the row view,
 * and keeps the row root as the click target.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritarel.airdoctor.R;

class PhoneAreaViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_country_name)
    TextView countryName;
    @BindView(R.id.item_country_code)
    TextView countryCode;
    /**
     * The whole item view, on which the adapter sets the row click listener.
     */
    View rootView;

    public PhoneAreaViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
        rootView = itemView;
    }
}
