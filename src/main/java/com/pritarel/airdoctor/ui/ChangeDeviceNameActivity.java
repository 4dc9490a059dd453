/*
 * Lets the user rename the Bluetooth device that was last connected, keyed by the address stored
 * under "addressLastConnBluetooth". If MainActivity.isConn is false, initView only shows a toast
 * and leaves the views unbound, and initData then skips wiring the save button. Otherwise the
 * current name comes from the local SQLite table, or from ServerWork when nothing is stored
 * locally and a network is available. Saving writes the trimmed name locally, sends it to the
 * server and closes the screen.
 */
package com.pritarel.airdoctor.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.CustomProgress;
import com.pritarel.airdoctor.db.SQLWork;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;

/*
* 更改设备名称界面
* */
public class ChangeDeviceNameActivity extends BaseActivity {
	//存储上一次连接的蓝牙地址
	private SharedPreferences spSet;

	/**
	 * Stays null when no device is connected, because it is only looked up in the connected branch
	 * of initView.
	 */
	private EditText etset_ble_device_name;

	/**
	 * Null also acts as the not-connected signal that initData checks before adding the click
	 * listener.
	 */
	private Button btSave;
	
	private String m_str_OK;
	private String m_str_CANCEL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_device_name);

		setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.set_ble_device_title), 0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		m_str_OK = getString(R.string.ok);
		m_str_CANCEL = getString(R.string.cancel);

		//设置存储空间
        spSet = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain",MODE_PRIVATE);
		//初始化界面
		initView();

		//初始化业务数据
		initData();
	}

	private void initView(){
		if( !MainActivity.isConn )
			showToast(getString(R.string.main_info_has_not_connect));
		else {
			etset_ble_device_name = (EditText) findViewById(R.id.etset_ble_device_name);
			btSave = (Button) findViewById(R.id.btset_ble_device_save);
			try {
				//直接从本地数据库获取蓝牙名称，无数据则从网络中获取
				SQLWork sqlWork = SQLWork.getInstance(this);
				SQLiteDatabase database = sqlWork.getConnection();
				// An empty string means no device was ever recorded; the local lookup is skipped
				// and devName stays null.
				String add = spSet.getString("addressLastConnBluetooth", "");
				String devName = null;
				if(!add.equals("")){
					devName = sqlWork.queryDevNameInfoByAdd(add, database);
				}
				// The database is closed before any server request, because the network path does
				// not use it.
				if(database != null)database.close();

				// The server is asked only when there is no local name and a network is available;
				// otherwise devName goes straight into the field.
				if (devName == null && NetworkUtil.isNetworkConnected(this)) {
					ServerWork.getInstance(this).getBtDevName(new Callback.CommonCallback<String>() {

						@Override
						public void onSuccess(String s) {
							JSONObject jsonObject = JSONObject.parseObject(s);
							if (jsonObject != null) {
								// A retCode of "0" with a result object supplies deviceName. Any
								// other code, or a missing result, falls back to
								// Util.DEFAULT_DEV_NAME, and a response that does not parse leaves
								// the field as it is.
								if (jsonObject.get("retCode").equals("0")) {
									if (jsonObject.getJSONObject("result") != null) {
										String deviceName = jsonObject.getJSONObject("result").getString("deviceName");
										etset_ble_device_name.setText(deviceName);

									} else {

										etset_ble_device_name.setText(Util.DEFAULT_DEV_NAME);

									}
								} else {
									etset_ble_device_name.setText(Util.DEFAULT_DEV_NAME);
								}
							}
						}

						@Override
						public void onError(Throwable throwable, boolean b) {
							// A failed request also shows the default name, so the field is never
							// left blank by an error.
							throwable.printStackTrace();
							etset_ble_device_name.setText(Util.DEFAULT_DEV_NAME);
						}

						@Override
						public void onCancelled(CancelledException e) {

						}

						@Override
						public void onFinished() {

						}
					});
				} else {
					etset_ble_device_name.setText(devName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Set_ble_device_active onCreate:" + e.toString());
			}
		}
	}

	private void initData(){
		//未连接时界面控件未初始化
		if (btSave == null) {
			return;
		}
		btSave.setOnClickListener(new View.OnClickListener() {//更改名称
			@Override
            public void onClick(View v) {
				String strname = etset_ble_device_name.getText().toString().trim();
				SQLWork sqlWork = SQLWork.getInstance(ChangeDeviceNameActivity.this);
				SQLiteDatabase database = sqlWork.getConnection();
				String add = spSet.getString("addressLastConnBluetooth", "");
				// The local row is updated before the server call and is kept whatever the server
				// answers; the server reply only picks which toast to show.
				if(!add.equals("")){
					//直接修改本地蓝牙名称
					sqlWork.updateOneDevInfo(strname, add, database);
					//修改网络中蓝牙名称
					ServerWork.getInstance(ChangeDeviceNameActivity.this).setBtDevName(strname, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String s) {
							JSONObject jsonObject = JSONObject.parseObject(s);
							if (jsonObject != null) {
								if (jsonObject.get("retCode").equals("0")) {

									showToast(getResources().getString(R.string.modify_dev_name_success));

								} else {
									showToast(getResources().getString(R.string.modify_dev_name_fail));
								}
							}
						}

						@Override
						public void onError(Throwable throwable, boolean b) {
							showToast(getString(R.string.request_failure));
						}

						@Override
						public void onCancelled(CancelledException e) {

						}

						@Override
						public void onFinished() {

						}
					});
				}else{
					showToast(getString(R.string.modify_dev_name_fail));
				}
				// finish() does not wait for the asynchronous server callback, so the result toast
				// arrives after the screen has started closing.
				if(database != null)database.close();
				finish();
			}
        });
	}

	@Override
	protected void onDestroy() {
		//取消Progress等待动画
		if(CustomProgress.dialog != null) {
			CustomProgress.dismissDialog();
			CustomProgress.dialog = null;
		}
		super.onDestroy();
	}
}
