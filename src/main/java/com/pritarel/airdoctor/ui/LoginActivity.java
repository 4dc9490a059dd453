/*
 * Signs a user in with an account name, mobile number or email plus a password, then stores the
 * session and opens MainActivity. initData pre-fills the last account and, unless the
 * not_rember_pass flag is set, a saved password. The login button, the keyboard's done or Enter
 * key, and the register and forgot-password links all go through onTestClick or onEditorAction.
 * login validates the input, derives the account type, encodes the password with Des3Util and
 * posts the form with xUtils. On a retCode of "0" the callback saves the token, account, account
 * type and password through SharedPreferencesUtil, which IdInfoActivity and ModifyPasswordActivity
 * later read.
 */
package com.pritarel.airdoctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.security.Des3Util;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity 
implements TextView.OnEditorActionListener, View.OnClickListener{
	@ViewInject(R.id.login_telnumber_et)
	private ClearAutoCompleteTextView login_telnumber_et;
	@ViewInject(R.id.login_password_et)
	private ClearAutoCompleteTextView login_password_et;
	@ViewInject(R.id.login_but)
	private Button login_but;
	@ViewInject(R.id.login_forget_password_tv)
	private TextView login_forget_password_tv;
	@ViewInject(R.id.login_regist_bt)
	private Button login_regist_bt;
	/**
	 * Type code for the account being signed in, set by login from the input format: "100" user
	 * name, "101" mobile, "102" email; it is sent with the request and saved on success.
	 */
	private String accountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		x.view().inject(this);
		initView();
		initData();
	}
	private void initView() {
		login_password_et.setOnEditorActionListener(this);
	}
	private void initData() {
		login_telnumber_et.setText((CharSequence)SharedPreferencesUtil.getData(this, "lastLoginUser", ""));
		// The flag defaults to false, so the password field is pre-filled unless the flag has been
		// stored as true.
		Boolean rember_pass = (Boolean)SharedPreferencesUtil.getData(LoginActivity.this,"not_rember_pass",false);
		if(!rember_pass){
			login_password_et.setText((CharSequence)SharedPreferencesUtil.getData(this, "lastLoginPas", ""));
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;  
        if (actionId == EditorInfo.IME_ACTION_DONE
        		|| (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {  
        	InputMethodManager imm =  
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(	
            		getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			login();
			handled = true;  
		}  
		return handled;  
    }

	private void login() {
		// Both inputs are trimmed, so surrounding spaces never reach validation, the request or
		// the saved values.
		final String numb = login_telnumber_et.getText().toString().trim();
		final String passw = login_password_et.getText().toString().trim();
		// Checks run in order (network, empty account, account format, empty password, password
		// format), and the first failure shows its toast and stops.
		if(!NetworkUtil.isNetworkConnected(LoginActivity.this)){
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		if(Util.isNullOrEmpty(numb)){
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_input_mobile_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!(Util.checkUserName(numb)||Util.checkMobile(numb)||Util.checkEmail(numb))){
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.account_is_not_correct), Toast.LENGTH_SHORT).show();
			return ;
		}else {
			// The three checks are independent and later matches overwrite earlier ones, so an
			// input that fits several patterns gets email over mobile, and mobile over user name.
			if (Util.checkUserName(numb)) {
				accountType ="100"; 
			}
			if (Util.checkMobile(numb)) {
				accountType ="101"; 
			}
			if (Util.checkEmail(numb)) {
				accountType ="102"; 
			}
		}
		if(Util.isNullOrEmpty(passw)){
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
			return;
		}else if (!Util.checkPwd(passw)) {
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
			return ;
		}
		// The endpoint is the remote base URL plus the sendLogin path resource; Util.getMParams
		// builds the request from the URL alone, unlike the token-taking Util.getParams used on
		// the password screen.
		String url = PropertyUtil.getRemoteUrl(LoginActivity.this)
				+ getResources().getString(R.string.http_url_sendLogin);
		RequestParams params = Util.getMParams(LoginActivity.this, url);
		params.addBodyParameter("name", numb);
		try {
			// The password is sent encoded by Des3Util with Util.APP_LOGIN_KEY, while the plain
			// trimmed form is what gets saved locally on success.
			params.addBodyParameter("pwd",Des3Util.encode(passw, Util.APP_LOGIN_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("accountType",accountType);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException e) {
			}
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				throwable.printStackTrace();
				showToast(getResources().getString(R.string.request_failure));
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String response) {
				JSONObject obj = JSONObject.parseObject(response);
				if (obj != null) {
					// A retCode of "1008" shows the local wrong-password message, and "1007" shows
					// the server's own result text. Any other code, or a "0" reply without a
					// result object, shows nothing and leaves the user on this screen.
					if (obj.get("retCode").equals("0")) {
						JSONObject result = obj.getJSONObject("result");
						if(result !=null){
							String tk = obj.getJSONObject("result").getString("tk");
							// The token and lastAccountType are what IdInfoActivity passes to
							// getAccountBinding, and lastLoginUser pre-fills the account field on
							// the next visit.
							SharedPreferencesUtil.saveData(LoginActivity.this, "token", tk);
							SharedPreferencesUtil.saveData(LoginActivity.this, "lastLoginUser", numb);		
							SharedPreferencesUtil.saveData(LoginActivity.this, "lastAccountType", accountType);	
							SharedPreferencesUtil.saveData(LoginActivity.this, "password", passw);	
							Intent intent = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack, so Back from
							// MainActivity does not return here.
							finish();
						}
					}else if (obj.get("retCode").equals("1008")) {
						showToast(getResources().getString(R.string.login_pas_error));
					}else if (obj.get("retCode").equals("1007")) {
						showToast(obj.getString("result"));
					}
				}
			}
		});

	}
	/**
	 * xUtils binds these three views during inject; the register button is bound again in
	 * onResume, and both paths end in this switch.
	 */
	@Event(value = {R.id.login_forget_password_tv,R.id.login_but,R.id.login_regist_bt})
	private void onTestClick(View view){
		switch (view.getId()) {
		case R.id.login_forget_password_tv:
			Intent getBackIntent = new Intent(LoginActivity.this,GetBackPasswordActivity.class);
			startActivity(getBackIntent);
			break;
		case R.id.login_but:
			login();			
			break;
		case R.id.login_regist_bt:
			Intent registerIntent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(registerIntent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		login_regist_bt.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View view) {
		// onResume puts this in place of the register button's bound listener.
		onTestClick(view);
	}
	
	@Override
	protected  void onDestroy() { 
		super.onDestroy(); 
		System.gc(); 
	}
}
