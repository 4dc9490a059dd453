/*
 * Shows the signed-in user's name, phone and email and opens ModifyUserNameActivity to edit one of
 * them. The values come first from the airdoctormain preferences and then from the server's
 * account-binding reply. onCreate sets the header, injects the xUtils views, then calls initView
 * before initData, so cached values appear at once and the network reply overwrites them when it
 * arrives. The userName, userPhone and userEmail fields hold the current values and are read when
 * an edit screen is launched. onActivityResult refreshes one of them from preferences when an edit
 * returns result code 101.
 */
package com.pritarel.airdoctor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdInfoActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "IdInfoActivity----";
	private SharedPreferences sp;
	/**
	 * Current display values, shared by initView, the server callback, onTestClick and
	 * onActivityResult; nameType holds the type code of the last edit launched, as a string.
	 */
	private String userName, userPhone, userEmail, nameType;

	@ViewInject(R.id.id_info_user_name_tv)
	private TextView id_info_user_name_tv;
	@ViewInject(R.id.id_info_user_phone_tv)
	private TextView id_info_user_phone_tv;
	@ViewInject(R.id.id_info_user_email_tv)
	private TextView id_info_user_email_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_info);
		// The header's return button just finishes this screen; no right-hand action is passed.
		this.setHeadView(R.drawable.common_return_button, "", getString(R.string.setting_user_info_tv), 0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},null);
		// Injection must run before initView, which writes into the @ViewInject text views and
		// would otherwise touch null fields.
		x.view().inject(this);
		initView();
    	initData();
	}
	private void initView() {
		sp = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", MODE_PRIVATE);
		userName = sp.getString("userName", "");
		userPhone = sp.getString("userPhone", "");
		userEmail = sp.getString("userEmail", "");

		// getString falls back to the empty string, so a missing key shows as blank; the ternary
		// also turns a stored null into blank.
		id_info_user_name_tv.setText(userName!=null&&!userName.equals("")?userName:"");	
		id_info_user_phone_tv.setText(userPhone!=null&&!userPhone.equals("")?userPhone:"");
		id_info_user_email_tv.setText(userEmail!=null&&!userEmail.equals("")?userEmail:"");
	}
	
	private void initData(){
    	// These two values are the ones LoginActivity saves after a successful sign-in; both go to
    	// getAccountBinding.
    	String token = (String)SharedPreferencesUtil.getData(this, "token", "");
    	String acountType = (String)SharedPreferencesUtil.getData(this, "lastAccountType", "");
    	ServerWork.getInstance(this).getAccountBinding(token, acountType, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException e) {
			}
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				showToast(getResources().getString(R.string.request_failure));
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String response) {
				JSONObject obj = JSONObject.parseObject(response);
				showLog(TAG, response);
				if (obj != null) {
					// Only a retCode of "0" with a result object updates the screen; any other
					// code, or a missing result, shows the failure toast.
					if (obj.get("retCode").equals("0") && obj.getJSONObject("result") != null) {
						userName = obj.getJSONObject("result").getString("name");
						userPhone = obj.getJSONObject("result").getString("mobile");
						userEmail = obj.getJSONObject("result").getString("email");
						
						// The server values replace the cached ones in memory and on screen, but
						// this callback does not write them back to preferences.
						id_info_user_name_tv.setText(userName!=null&&!userName.equals("")?userName:"");	
						id_info_user_phone_tv.setText(userPhone!=null&&!userPhone.equals("")?userPhone:"");
						id_info_user_email_tv.setText(userEmail!=null&&!userEmail.equals("")?userEmail:"");
					}else {
						showToast(getResources().getString(R.string.request_failure));
					}
				}else {
					showToast(getResources().getString(R.string.request_failure));
				}
			}
		});
    }

	/**
	 * xUtils binds this to the three row views; each row sends its current value as "name" and its
	 * type code as "nameType" ("100" name, "101" phone, "102" email).
	 */
	@Event(value = {R.id.id_info_user_name,R.id.id_info_user_phone,R.id.id_info_user_email})
	private void onTestClick(View view){
		Intent intent = new Intent(this,ModifyUserNameActivity.class);
		switch (view.getId()) {
		case R.id.id_info_user_name: {
			nameType ="100";
			intent.putExtra("nameType", nameType);
			intent.putExtra("name", userName);
			break;
		}
		case R.id.id_info_user_phone: {
			nameType ="101";
			intent.putExtra("nameType", nameType);
			intent.putExtra("name", userPhone);
			break;
		}
		case R.id.id_info_user_email: {
			nameType ="102";
			intent.putExtra("nameType", nameType);
			intent.putExtra("name", userEmail);
			break;
		}
		default:
			break;
		}
		// The type code doubles as the request code, which is how onActivityResult tells which row
		// was edited.
		startActivityForResult(intent, Integer.parseInt(nameType));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences sp = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", MODE_PRIVATE);
		if (requestCode==100&&resultCode==101) {
			userName = sp.getString("userName", "");
			id_info_user_name_tv.setText(userName!=null&&!userName.equals("")?userName:"");
		}else if (requestCode==101&&resultCode==101) {
			userPhone = sp.getString("userPhone", "");
			id_info_user_phone_tv.setText(userPhone!=null&&!userPhone.equals("")?userPhone:"");
		}else if (requestCode==102&&resultCode==101) {
			userEmail = sp.getString("userEmail", "");
			id_info_user_email_tv.setText(userEmail!=null&&!userEmail.equals("")?userEmail:"");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	protected  void onDestroy() { 
		super.onDestroy(); 
		System.gc(); 
	}
}
