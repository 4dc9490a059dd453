/*
 * Shows scanned devices in a RecyclerView and labels each one by looking up its address among
 * stored users. The constructor reads all users from DbUtils once and builds an
 * address-to-user-name map. Each bind then takes the address at the same position in the address
 * list and picks a label from that map. Row taps pass only the position to an optional listener.
 * Both lists are kept by reference, and the address list must be at least as long as the name
 * list, because the name list sets the row count.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanDevieResultRVAdapter extends RecyclerView.Adapter<ScanDevieResultRVAdapter.ScanDeviceViewHolder> {
    private Context context;
    private OnItemClickListener mOnItemClickLitener;
    private List<DeviceInfo> userInfoBeans;
    /**
     * Only its size is used, as the row count; its strings are never shown.
     */
    private final ArrayList<String> devicesStrings;
    private final ArrayList<String> devicesAddressStrings;
    /**
     * Built once in the constructor, so users stored later get a label only in a new adapter.
     */
    private Map<String, String> devDBAddressName;

    public ScanDevieResultRVAdapter(Context context, ArrayList<String> devicesStrings, ArrayList<String> devicesAddressStrings) {
        this.context = context;
        this.devicesStrings = devicesStrings;
        this.devicesAddressStrings = devicesAddressStrings;
        devDBAddressName = new HashMap<>();
        userInfoBeans = DbUtils.getAllUsers();
        //mac地址对应所有的用户名，方便查表
        if (userInfoBeans != null && !userInfoBeans.isEmpty()) {
            for (int i = 0; i < userInfoBeans.size(); i++) {
                // If two users share an address, the later one in the list overwrites the earlier
                // name.
                devDBAddressName.put(userInfoBeans.get(i).getAddress(), userInfoBeans.get(i).getUserName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return devicesStrings.size();
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public static class ScanDeviceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.scan_result_layout)
        RelativeLayout itemView;
        @BindView(R.id.btName)
        TextView btName;
        @BindView(R.id.edit_bt_img)
        ImageView edit_bt_img;

        public ScanDeviceViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ScanDeviceViewHolder holder, final int position) {
        String address = devicesAddressStrings.get(position);
        if (devDBAddressName.containsKey(address)) {
            // A known address is shown as app name, "-", the my_device text and the stored user
            // name, with no separators between the last two: "A", "B" and user "C" give "A-BC".
            holder.btName.setText(context.getString(R.string.app_name) + "-" + context.getString(R.string.my_device) + devDBAddressName.get(address));
        } else {//查表失败，无对应用户名
            // An unknown address gets the app name, "-" and AppUtils.appTag instead of a user
            // name.
            holder.btName.setText(context.getString(R.string.app_name) + "-" + AppUtils.appTag);
        }

        // Rebinding replaces the listener so the captured position stays current for recycled
        // holders.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    // The view argument is always null here, so listeners can rely only on the
                    // position.
                    mOnItemClickLitener.onItemClick(null, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ScanDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_scanbluetooth, parent, false);
        return new ScanDeviceViewHolder(view);
    }
}
