/*
 * Lets a signed-in user change the login password. onCreate looks up the two password fields and
 * the button, and the button's listener does all the work. It checks the network and that both
 * fields are non-empty, encodes both passwords with Des3Util, and posts them with the stored
 * token. A reply with retCode "0" and a new tk replaces the stored token and password and closes
 * the screen; other replies show the original-password error. onDestroy dismisses the shared
 * CustomProgress dialog if one is still referenced.
 */
package com.pritarel.airdoctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.customview.CustomProgress;
import com.pritarel.airdoctor.security.Des3Util;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改登录密码页面
 */
public class ModifyPasswordActivity extends BaseActivity {
	private Button mps_complete_but;
	private ClearAutoCompleteTextView mp_orig_passw_et, mp_new_passw_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		// Header with the return icon and the modify-password title; both click listeners are
		// passed as null.
		this.setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.id_info_modify_pass_tv), 0, "", null,null);
		initView();
		initEvent();
	}

	private void initView() {
		mp_orig_passw_et = (ClearAutoCompleteTextView) this.findViewById(R.id.mp_orig_passw_et);
		mp_new_passw_et = (ClearAutoCompleteTextView) this.findViewById(R.id.mp_new_passw_et);
		mps_complete_but = (Button) this.findViewById(R.id.mps_complete_but);
	}

	private void initEvent() {
		mps_complete_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed and final, so the async callback can save exactly the new password that
				// was sent.
				final String orig_passw = mp_orig_passw_et.getText().toString().trim();
				final String new_passw = mp_new_passw_et.getText().toString().trim();
				//判断网络是否连接
				if (!NetworkUtil.isNetworkConnected(ModifyPasswordActivity.this)) {
					showToast(getResources().getString(R.string.no_network));
					return;
				}
				//判断输入是否为空	
				if(Util.isNullOrEmpty(orig_passw)){
					showToast(getResources().getString(R.string.please_input_origin_passw));
					return;
				}
				if(Util.isNullOrEmpty(new_passw)){
					showToast(getResources().getString(R.string.please_input_new_passw));
					return;
				}
				String url = PropertyUtil.getRemoteUrl(ModifyPasswordActivity.this)
						+ getResources().getString(R.string.http_url_updatePwd);
				String usr = String.valueOf(SharedPreferencesUtil.getData(ModifyPasswordActivity.this, "lastLoginUser", "0"));// 获取用户
				String tk = (String) SharedPreferencesUtil.getData(ModifyPasswordActivity.this, "token", "");
				// Util.getParams takes the token stored at login, so the request carries the
				// current session.
				RequestParams params = Util.getParams(ModifyPasswordActivity.this, url, tk);
				try {
					// Both passwords are encoded with the same Des3Util call and login key that
					// LoginActivity uses.
					params.addBodyParameter("originalPwd",Des3Util.encode(orig_passw, Util.APP_LOGIN_KEY));
					params.addBodyParameter("newPwd", Des3Util.encode(new_passw, Util.APP_LOGIN_KEY));
				} catch (Exception e) {
					e.printStackTrace();
				}
				x.http().post(params, new Callback.CommonCallback<String>() {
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
						if (obj != null) {
							// Success needs retCode "0", a result object and a non-null tk; a "0"
							// reply without tk shows no toast and keeps the screen open.
							if (obj.get("retCode").equals("0") && obj.getJSONObject("result") != null) {
								String tk = obj.getJSONObject("result").getString("tk");
								if(tk != null){
									// The reply's tk replaces the stored token that later
									// requests, such as IdInfoActivity's, read; the new plain
									// password overwrites the saved one.
									SharedPreferencesUtil.saveData(ModifyPasswordActivity.this, "token", tk);	
									SharedPreferencesUtil.saveData(ModifyPasswordActivity.this, "password", new_passw);
									showToast(getResources().getString(R.string.modify_pass_sucess));
									finish();
								}
							}else {
								showToast(getResources().getString(R.string.original_password_err));
							}
						}else {
							showToast(getResources().getString(R.string.original_password_err));
						}
					}
				});
			}
		});
	}
	@Override
	protected  void onDestroy() { 
		// CustomProgress.dialog is a static field shared across screens, so it is dismissed and
		// cleared before this activity goes away.
		if (CustomProgress.dialog != null) {
			CustomProgress.dismissDialog();
			CustomProgress.dialog = null;
		}
		super.onDestroy(); 
		System.gc(); 
	}
}
