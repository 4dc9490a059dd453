/*
 * Reads two parallel string lists, device names and addresses, from the launching intent and shows
 * them in a vertical RecyclerView. A tap posts a String array of the start action, the name and
 * the address at that position on the default EventBus, then finishes the screen; long taps do
 * nothing.
 */
package com.pritarel.airdoctor.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.ui.adapter.ScanDevieResultRVAdapter;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Lists the meters a scan found. Choosing one hands its name and address to MainActivity, which
 * connects to it, and closes the list.
 */
public class ScannDeviceResultActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_scann_device_result;
    }

    @Override
    public void initView() {
        // Both lists are read at the same position on a tap, so the addresses must line up with
        // the names index by index.
        final ArrayList<String> names = getIntent().getStringArrayListExtra("devicesStrings");
        final ArrayList<String> addresses = getIntent().getStringArrayListExtra("devicesAddressStrings");
        RecyclerView recyclerView = findViewById(R.id.scan_result_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ScanDevieResultRVAdapter adapter = new ScanDevieResultRVAdapter(this, names, addresses);
        adapter.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The event is posted before finish(), so any String[] subscriber, such as an
                // onEventMainThread override, receives it even though this screen closes.
                EventBus.getDefault().post(new String[]{AppUtils.startDeviceAction, names.get(position), addresses.get(position)});
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
