/*
 * Lets the user change one account field (user name, phone number or email), chosen by the
 * "nameType" extra "100", "101" or "102". initView shows only the matching input rows. The get*
 * readers copy the boxes into shared fields (name, countryCode, verifyCode), and the Save dialog
 * and the code requests both read those fields. Saving stages the new value in a SharedPreferences
 * editor and commits it only after the server accepts the binding and returns a new token. A
 * 60-second McountDownTimer keeps the get-code button disabled between requests.
 */
package com.pritarel.airdoctor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also listens for the keyboard Done action on every input box, so a value is read and checked as
 * soon as typing ends.
 */
public class ModifyUserNameActivity extends BaseActivity implements TextView.OnEditorActionListener {

	@ViewInject(R.id.modify_user_name_name_et)
	private ClearAutoCompleteTextView modify_user_name_name_et;
	@ViewInject(R.id.modify_user_name_phone_et)
	private ClearAutoCompleteTextView modify_user_name_phone_et;
	@ViewInject(R.id.modify_user_name_email_et)
	private ClearAutoCompleteTextView modify_user_name_email_et;
	@ViewInject(R.id.modify_user_name_name_lay)
	private LinearLayout modify_user_name_name_lay;
	@ViewInject(R.id.modify_user_name_phone_lay)
	private LinearLayout modify_user_name_phone_lay;
	@ViewInject(R.id.modify_user_name_email_lay)
	private LinearLayout modify_user_name_email_lay;
	@ViewInject(R.id.modify_user_name_phonearea_spinner)
	private Spinner modify_user_name_phonearea_spinner;
	@ViewInject(R.id.modify_user_name_phonearea_lay)
	private LinearLayout modify_user_name_phonearea_lay;

	@ViewInject(R.id.modify_user_name_verycode_et)
	private ClearAutoCompleteTextView modify_user_name_verycode_et;

	@ViewInject(R.id.modify_user_name_verycode_lay)
	private LinearLayout modify_user_name_verycode_lay;

	@ViewInject(R.id.modify_user_name_verycode_et)
	private ClearAutoCompleteTextView modify_username_et;

	@ViewInject(R.id.modify_user_name_getverycode_bt)
	private Button modify_user_name_getverycode_bt;

	/**
	 * Which field is edited: "100" name, "101" phone, "102" email; any other value or null shows
	 * no rows and the Save switch skips every case.
	 */
	private String nameType;
	/**
	 * Holds the value being edited, whatever its type; each get* reader overwrites it, so the last
	 * reader called decides what Save sends.
	 */
	private String name;
	/**
	 * Set only by getVeryCode; until then it stays null.
	 */
	private String verifyCode;
	/**
	 * Set only by getPhone, from the spinner entry before its first "-".
	 */
	private String countryCode;
	/**
	 * Spinner entries; positions line up with getSelectedItemPosition in getPhone.
	 */
	private String[] countryCodes;
	private McountDownTimer mcountDownTimer;
	private Intent intent;
	private SharedPreferences spSet;
	private String m_str_OK;
	private String m_str_CANCEL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_name);
		m_str_OK = getString(R.string.ok);
		m_str_CANCEL = getString(R.string.cancel);
		setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_user_info_change_tv), 0, getString(R.string.save), null,
				new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ModifyUserNameActivity.this);
						builder.setTitle(getString(R.string.plan_set_info_be_sure_save));
						builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The editor is created before validation, but its staged value is
								// committed only in onSuccess, so a failed request leaves the
								// stored prefs unchanged.
								final SharedPreferences.Editor edit = spSet.edit();
								switch (nameType) {
								case "100":
									// Each case re-reads the box rather than trusting earlier Done
									// events; a return here leaves the whole click handler, so no
									// request is sent.
									getName();
									if (Util.isNullOrEmpty(name)) {
										showToast(getResources().getString(R.string.user_name_not_null));
										return;
									} else if (!Util.checkUserName(name)) {
										showToast(getResources().getString(R.string.user_name_hint));
										return;
									} else {
										edit.putString("userName", name);
									}

									break;
								case "101":
									getPhone();
									if (Util.isNullOrEmpty(name)) {
										showToast(getResources().getString(R.string.user_phone_not_null));
										return;
									} else if (!Util.checkMobile(name)) {
										showToast(getResources().getString(R.string.user_phone_hint));
										return;
									} else {
										getVeryCode();
										edit.putString("userPhone", name);
									}
									break;
								case "102":
									getEmail();
									getVeryCode();
									if (Util.isNullOrEmpty(name)) {
										showToast(getResources().getString(R.string.user_email_not_null));
										return;
									} else if (!Util.checkEmail(name)) {
										showToast(getResources().getString(R.string.user_email_hint));
										return;
									} else {
										edit.putString("userEmail", name);
									}

									break;
								default:
									break;
								}

								// The saved session token goes with every binding update; an empty
								// string is sent if none is stored.
								String tkString = (String) SharedPreferencesUtil.getData(ModifyUserNameActivity.this, "token", "");
								ServerWork.getInstance(ModifyUserNameActivity.this).updateAccountBinding(tkString, nameType, countryCode, name, verifyCode,
										new Callback.CommonCallback<String>() {

											@Override
											public void onSuccess(String s) {
												JSONObject obj = JSONObject.parseObject(s);
												if (obj != null) {
													// On retCode "0" with a result object, the new token
													// "tk" replaces the stored one, the staged value is
													// committed and the result code is nameType plus
													// one, e.g. "101" gives 102. Codes other than "0"
													// and "1008" change nothing and show nothing.
													if (obj.get("retCode").equals("0")) {
														if (obj.getJSONObject("result") != null) {
															String tk = obj.getJSONObject("result").getString("tk");
															SharedPreferencesUtil.saveData(ModifyUserNameActivity.this, "token", tk);
															edit.commit();
															setResult(Integer.parseInt(nameType) + 1, new Intent());
															finish();
														}
													} else if (obj.get("retCode").equals("1008")) {
														showToast(getResources().getString(R.string.request_failure));
													}
												}

											}

											@Override
											public void onError(Throwable ex, boolean isOnCallback) {
												showToast(getResources().getString(R.string.request_failure));

											}

											@Override
											public void onCancelled(Callback.CancelledException cex) {

											}

											@Override
											public void onFinished() {

											}

										});
							}

							;
						});
						builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
								dialog.dismiss();
							}
						});
						/* Display the dialog */
						builder.show();

					}
				});

		// Injection runs before initView, which touches the injected views; the Save listener only
		// reads them later, on click.
		x.view().inject(this);
		initView();
		// initData creates the timer that onDestroy cancels, so it must run in onCreate.
		initData();
	}

	private void initView() {
		// Same preferences file that Save writes "userName", "userPhone" or "userEmail" into.
		spSet = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", MODE_PRIVATE);
		intent = getIntent();
		if (intent != null) {
			nameType = intent.getStringExtra("nameType");
			// Without a usable nameType no row visibility is changed and the name extra is not
			// read.
			if (nameType != null && !nameType.equals("")) {
				name = intent.getStringExtra("name");
				switch (nameType) {
				case "100":
					modify_user_name_name_lay.setVisibility(View.VISIBLE);
					modify_user_name_phonearea_lay.setVisibility(View.GONE);
					modify_user_name_phone_lay.setVisibility(View.GONE);
					modify_user_name_email_lay.setVisibility(View.GONE);
					modify_user_name_verycode_lay.setVisibility(View.GONE);
					modify_user_name_name_et.setText(name);
					break;
				case "101":
					@SuppressWarnings("deprecation")
					int countryCodePosition = spSet.getInt("countryCodePosition", 0);
					modify_user_name_name_lay.setVisibility(View.GONE);
					modify_user_name_phonearea_lay.setVisibility(View.VISIBLE);
					modify_user_name_phone_lay.setVisibility(View.VISIBLE);
					modify_user_name_verycode_lay.setVisibility(View.VISIBLE);
					modify_user_name_email_lay.setVisibility(View.GONE);
					modify_user_name_phonearea_spinner.setSelection(countryCodePosition);
					modify_user_name_phone_et.setText(name);
					break;
				case "102":
					modify_user_name_name_lay.setVisibility(View.GONE);
					modify_user_name_phonearea_lay.setVisibility(View.GONE);
					modify_user_name_phone_lay.setVisibility(View.GONE);
					modify_user_name_email_lay.setVisibility(View.VISIBLE);
					modify_user_name_verycode_lay.setVisibility(View.VISIBLE);
					modify_user_name_email_et.setText(name);
					break;
				default:
					break;
				}
			}
		}

		countryCodes = Util.getCountryCode(spSet.getString(Util.COUNTRY_CODE, ""),this);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryCodes);
		modify_user_name_phonearea_spinner.setAdapter(_Adapter);

		modify_user_name_name_et.setOnEditorActionListener(this);
		modify_user_name_phone_et.setOnEditorActionListener(this);
		modify_user_name_email_et.setOnEditorActionListener(this);
		modify_user_name_verycode_et.setOnEditorActionListener(this);
	}

	/**
	 * Only IME_ACTION_DONE is consumed (returns true); every other action returns false and keeps
	 * its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 如果返回值false 就表示这个监听不消耗该事件（就是说 点击软键盘这时候调用了监听事件 监听事件自己处理，完后要关闭键盘，这个关闭事件可能会引起别的事情，导致别的控件失效或获得监听
		// ，结果有些时候 看起来好像没有监听事件一样），
		// IME_ACTION_DONE就表示点击了键盘完成按钮 可以写自己的逻辑代码
		boolean consumed = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 隐藏键盘。
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The view id picks which reader runs; the reader only toasts on bad input and does
			// not block anything.
			switch (v.getId()) {
			case R.id.modify_user_name_name_et:
				getName();
				break;
			case R.id.modify_user_name_phone_et:
				getPhone();
				break;
			case R.id.modify_user_name_email_et:
				getEmail();
				break;
			case R.id.modify_user_name_verycode_et:
				getVeryCode();
				break;
			default:
				break;
			}

			consumed = true;
		}
		return consumed;
	}

	/**
	 * Reads and trims the name box into name; an empty or invalid value gets a toast but is still
	 * stored, so callers must check it again.
	 */
	private void getName() {
		name = modify_user_name_name_et.getText().toString().trim();
		if (Util.isNullOrEmpty(name)) {
			showToast(getResources().getString(R.string.user_name_not_null));
		} else if (!Util.checkUserName(name)) {
			showToast(getResources().getString(R.string.user_name_hint));
		}
	}

	private void getPhone() {
		// Takes the text before the first "-" of the selected spinner entry as the code, e.g. an
		// entry "86-..." gives "86".
		countryCode = countryCodes[modify_user_name_phonearea_spinner.getSelectedItemPosition()].split("-")[0];
		name = modify_user_name_phone_et.getText().toString().trim();
		if (Util.isNullOrEmpty(name)) {
			showToast(getResources().getString(R.string.user_phone_not_null));
		} else if (!Util.checkMobile(name)) {
			showToast(getResources().getString(R.string.user_phone_hint));
		}
	}

	private void getEmail() {
		name = modify_user_name_email_et.getText().toString().trim();
		if (Util.isNullOrEmpty(name)) {
			showToast(getResources().getString(R.string.user_email_not_null));
		} else if (!Util.checkEmail(name)) {
			showToast(getResources().getString(R.string.user_email_hint));
		}
	}

	/**
	 * An empty code is stored as the empty string after a toast.
	 */
	private void getVeryCode() {
		verifyCode = modify_user_name_verycode_et.getText().toString().trim();
		if (Util.isNullOrEmpty(verifyCode)) {
			showToast(getResources().getString(R.string.please_input_identifying_code));
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown first so no tick touches the button after the activity is gone.
		mcountDownTimer.cancel();
		super.onDestroy();
		System.gc();
	}

	private void initData() {
		// 计时器
		mcountDownTimer = new McountDownTimer(60 * 1000, 1000);

	}

	/**
	 * xUtils binds this method to clicks on both ids; for the code button, name type "100" has no
	 * code request and does nothing.
	 */
	@Event(value = { R.id.modify_user_name_getverycode_bt, R.id.leftImage })
	private void onTestClick(View v) {
		switch (v.getId()) {
		case R.id.modify_user_name_getverycode_bt:
			switch (nameType) {
			case "101":
				getMobileCode();
				break;
			case "102":
				getEmailCode();
				break;
			default:
				break;
			}
			break;
		case R.id.leftImage:
			onBackPressed();
			break;
		default:
			break;
		}
		// The click is passed on to the base class handler after local handling.
		super.onClick(v);
	}

	/**
	 * 获取邮箱CODE
	 */

	private void getEmailCode() {
		// The box is read and checked on each tap; only a valid address gets a code.
		getEmail();
		if (Util.checkEmail(name)) {
			// The "1003" argument is passed through as-is to the email-code request.
			ServerWork.getInstance(this).getEmailCode(name, "1003", new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast(getResources().getString(R.string.ver_send_fail));
					// onFinish is called directly to restore the button label and enable it after
					// a failed send.
					mcountDownTimer.onFinish();
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String s) {
					JSONObject obj = JSONObject.parseObject(s);
					if (obj != null) {
						if (obj.getString("retCode").equals("0")) {
							showToast(getResources().getString(R.string.email_ver_send_success));
							// On retCode "0" the countdown starts and the button is disabled until
							// onFinish.
							mcountDownTimer.start();
							modify_user_name_getverycode_bt.setEnabled(false);
						} else {
							showToast(getResources().getString(R.string.ver_send_fail));
							mcountDownTimer.onFinish();
						}
					}

				}
			});

		}

	}

	/**
	 * 获取手机验证码
	 */
	private void getMobileCode() {

		// The area and the box are read and checked on each tap; only a valid number gets a code.
		getPhone();
		if (Util.checkMobile(name)) {
			// Sends the country code and number with the same "1003" argument as the email
			// request, plus "1".
			ServerWork.getInstance(this).getMobileCode(countryCode, name, "1003", "1", new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String s) {
					JSONObject obj = JSONObject.parseObject(s);
					if (obj != null) {
						if (obj.getString("retCode").equals("0")) {
							showToast(getResources().getString(R.string.ems_ver_send_success));
							mcountDownTimer.start();
							modify_user_name_getverycode_bt.setEnabled(false);
						} else if (obj.getString("retCode").equals("1")) {
							showToast(getResources().getString(R.string.ver_send_fail_too_much));
							mcountDownTimer.onFinish();
						} else {
							showToast(getResources().getString(R.string.ver_send_fail));
							mcountDownTimer.onFinish();
						}
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					showToast(getResources().getString(R.string.ver_send_fail));
					mcountDownTimer.onFinish();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});

		}
	}

	/*
	 * 重新获取验证码计时器类
	 */
	class McountDownTimer extends CountDownTimer {

		public McountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			modify_user_name_getverycode_bt.setText(getResources().getString(R.string.get_verification_code));
			modify_user_name_getverycode_bt.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 45 300 ms shows "45" followed by the re-get label.
			modify_user_name_getverycode_bt.setText((millisUntilFinished / 1000) + getResources().getString(R.string.reget_verification_code));

		}
	}
}
