/*
 * Shows a list of integer readings, one row per value, with the value as text, a progress bar
 * scaled against a shared maximum, and a one-based index label. The maximum is applied to each row
 * when it binds, so a change through setMaxPro reaches only rows bound afterwards unless the
 * adapter is notified. Taps on a row's progress bar go to the click listener with the position.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.OnItemClickListener;

import java.util.ArrayList;

public class TempRecordRVAdapter extends RecyclerView.Adapter<TempRecordRVAdapter.MyViewHolder> {
    private Context context;
    private OnItemClickListener mOnItemClickLitener;
    private ArrayList<Integer> listEntities;
    /**
     * The upper bound applied to every row's progress bar.
     */
    private int maxPro;

    public int getMaxPro() {
        return maxPro;
    }

    public void setMaxPro(int maxPro) {
        this.maxPro = maxPro;
    }

    public TempRecordRVAdapter(Context context, ArrayList<Integer> listEntities, int maxPro) {
        this.context = context;
        this.listEntities = listEntities;
        this.maxPro = maxPro;
    }

    @Override
    public int getItemCount() {
        return listEntities.size();
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.record_item_value)
        TextView record_item_value;
        @BindView(R.id.record_item_progress)
        ProgressBar record_item_progress;
        @BindView(R.id.record_item_date)
        TextView record_item_date;

        public MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        int value = listEntities.get(position);
        // Zero or negative readings show an empty label: 37 shows "37", and 0 shows "".
        if (value > 0) {
            holder.record_item_value.setText("" + value);
        } else {
            holder.record_item_value.setText("");
        }

        // The max is set before the progress so the value is clamped against this row's max: with
        // max 50, a value of 70 fills the bar.
        holder.record_item_progress.setMax(maxPro);
        holder.record_item_progress.setProgress(value);
        holder.record_item_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        });

        // The label is the one-based position, so position 0 shows "1".
        holder.record_item_date.setText("" + (position + 1));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gallery, parent, false);
        return new MyViewHolder(view);
    }
}
