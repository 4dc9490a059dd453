/*
 * Renders a list of integer values as progress bars numbered from 1. Every bar is scaled against
 * one shared maximum given at construction. A row shows its value as text only when it is
 * positive. Taps on a bar go to the listener given to setOnItemClickLitener. setMaxPro affects
 * only rows bound afterwards, so already visible rows keep their old scale until the adapter is
 * told the data changed.
 */
package com.pritarel.airdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.OnItemClickListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 类说明：历史记录时间轴适配器
 */
public class TempRecordRVAdapter extends RecyclerView.Adapter<TempRecordRVAdapter.MyViewHolder> {

	private Context context;
	private ArrayList<Integer> listEntities;
    /**
     * Shared maximum for every bar; taken from the planTemp constructor argument.
     */
    private int maxPro;
	private OnItemClickListener mOnItemClickLitener;

	public TempRecordRVAdapter(Context context, ArrayList<Integer> recordsEntities, int planTemp) {
		this.context = context;
		this.listEntities = recordsEntities;
		this.maxPro = planTemp;
	}

	@Override
	public TempRecordRVAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitem_gallery, parent, false);
		MyViewHolder holder = new MyViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(final TempRecordRVAdapter.MyViewHolder holder, final int position) {
		int value = listEntities.get(position);
		// Zero or negative values leave the text blank, but the bar below is still set from the
		// same value.
		if(value > 0){
			holder.record_item_value.setText(value+"");
		}else{
			holder.record_item_value.setText("");
		}
        // The maximum is set before the progress so the value is measured against the current
        // scale. With max 30, a value of 15 fills half the bar, and 45 is clamped to a full bar.
        holder.record_item_progress.setMax(maxPro);
        holder.record_item_progress.setProgress(value);
        holder.record_item_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnItemClickLitener.onItemClick(v,position);
            }
        });
        // Labels are 1-based: position 0 shows "1".
        holder.record_item_date.setText(""+(position+1));
	}

	@Override
	public int getItemCount() {
		return listEntities.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.record_item_value)
		private TextView record_item_value;
        @ViewInject(R.id.record_item_progress)
        private ProgressBar record_item_progress;
        @ViewInject(R.id.record_item_date)
        private TextView record_item_date;

		public MyViewHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}

	}
	
	public int getMaxPro() {
        return maxPro;
    }
	
	public void setMaxPro(int maxPro) {
        this.maxPro = maxPro;
    }

	public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

}
