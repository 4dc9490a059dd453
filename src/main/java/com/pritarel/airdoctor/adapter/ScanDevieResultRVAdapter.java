/*
 * Lists scanned devices in a RecyclerView and labels each row one of two ways. A device already
 * bound in the local database shows its stored name. Any other device shows a field cut from its
 * scan string. The constructor reads the bound-device map from the database once, so devices bound
 * after the adapter is built are not recognised until a new adapter is created. Clicks and long
 * clicks on a row's name go to the listener given to setOnItemClickLitener, which must be set
 * before the user touches a row.
 */
package com.pritarel.airdoctor.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.db.SQLWork;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 类说明：搜索蓝牙结果recycleView
 */
public class ScanDevieResultRVAdapter extends RecyclerView.Adapter<ScanDevieResultRVAdapter.MyViewHolder> {
	
	private Context context;
	/**
	 * Scan strings, parallel to devicesAddressStrings by index; getItemCount uses this list, so
	 * the address list must be at least as long.
	 */
	private final ArrayList<String> devicesStrings;
	private final ArrayList<String> devicesAddressStrings;
	/**
	 * Keys are device addresses with the colons removed, matching the lookup in onBindViewHolder.
	 */
	private Map<String, String> dbDevInfos;//从数据库查询到的已绑定设备的信息
	private OnItemClickListener mOnItemClickLitener;
	
	public ScanDevieResultRVAdapter(Context context,
			ArrayList<String> devicesStrings,ArrayList<String> devicesAddressStrings){
		this.context = context;
		this.devicesStrings = devicesStrings;
		this.devicesAddressStrings = devicesAddressStrings;
		// The database is closed right after the query, so the map is the only bound-device data
		// the adapter keeps.
		SQLWork sqlWork = SQLWork.getInstance(context);
		SQLiteDatabase database = sqlWork.getConnection();
		dbDevInfos = sqlWork.queryAllDevInfo(database);
		
		if(database != null)
			database.close();
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitem_scanbluetooth, parent, false);
		MyViewHolder holder = new MyViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		String addressStr = devicesAddressStrings.get(position);
		// The colons are stripped so the address matches the stored key: "AA:BB:CC" is looked up
		// as "AABBCC".
		String str = dbDevInfos.get(addressStr.replace(":", ""));

		if(dbDevInfos.containsKey(addressStr.replace(":", ""))){
			/*
			 * 设备是已绑定设备
			 * 直接从数据库查nickName
			 */
			holder.btName.setText(context.getString(R.string.app_name)+ ":" + context.getString(R.string.my_device) + str);
			
		}else{	//陌生设备
			// The third '#'-separated field is shown, so "a#b#Sensor" displays "Sensor"; the scan
			// string needs at least three fields.
			holder.btName.setText(context.getString(R.string.app_name)+ ":"	+ devicesStrings.get(position).split("#")[2]);
		}
		holder.btName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// position is the one captured when the row was bound.
				mOnItemClickLitener.onItemClick(holder.btName,position);
			}
		});
		holder.btName.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mOnItemClickLitener.onItemLongClick(holder.btName,position);
				// Consumed, so releasing the press does not also fire the click listener.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return devicesStrings.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder{

		@ViewInject(R.id.btName)
		private TextView btName;
		@ViewInject(R.id.edit_bt_img)
		private ImageView edit_bt_img;
		public MyViewHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
		
	}
	
	public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
