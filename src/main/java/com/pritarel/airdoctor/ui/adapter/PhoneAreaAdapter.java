/*
 * Fills a RecyclerView with country calling-code rows from a list of country beans. Each holder
 * gets a fresh item_phone_area view, and each bind writes the combined country name and the code
 * into it. Row taps report the row view and position to an optional listener, and the listener can
 * be set at any time because each click reads the field when it fires.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PhoneAreaEntity;
import com.pritarel.airdoctor.customview.OnItemClickListener;

import java.util.ArrayList;

public class PhoneAreaAdapter extends RecyclerView.Adapter<PhoneAreaViewHolder> {
    private Context context;
    private ArrayList<PhoneAreaEntity.CountryCodeListBean> countryCodeListBeans;
    private OnItemClickListener onItemClickListener;

    public PhoneAreaAdapter(Context context, ArrayList<PhoneAreaEntity.CountryCodeListBean> countryCodeListBeans) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up once the adapter is
        // notified.
        this.countryCodeListBeans = countryCodeListBeans;
    }

    @NonNull
    @Override
    public PhoneAreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_area, parent, false);
        return new PhoneAreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneAreaViewHolder holder, int position) {
        PhoneAreaEntity.CountryCodeListBean countryCodeListBean = countryCodeListBeans.get(position);
        // The label is the English name followed by the Chinese name in parentheses: an English
        // part "France" and a Chinese part "X" give "France(X)".
        String name = countryCodeListBean.getName().getEn().concat("(").concat(countryCodeListBean.getName().getZh()).concat(")");
        String code = countryCodeListBean.getCode();
        holder.countryName.setText(name);
        holder.countryCode.setText(code);
        // A new listener is attached on every bind so the captured position matches the row this
        // recycled holder now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check lets the adapter work when no listener was ever set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return countryCodeListBeans.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
