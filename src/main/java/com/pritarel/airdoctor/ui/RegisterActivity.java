/*
 * Drives account sign-up by phone number or by email. Two toggle buttons pick the mode, stored in
 * nameType ("101" phone, "102" email), and show the matching input rows. Each field is checked
 * when the keyboard's done action fires, and a valid phone or email is also sent to ServerWork for
 * an availability check. The verification-code button asks ServerWork to send a code to the
 * current phone or email and, on success, runs a 60-second McountDownTimer that relabels and
 * disables that button. The register button re-reads and validates every field, then calls
 * registUser; a returned token is saved and MainActivity opened.
 */
package com.pritarel.airdoctor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.customview.CustomProgress;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	@ViewInject(R.id.register_username_et)
	private ClearAutoCompleteTextView register_username_et;
	@ViewInject(R.id.register_password_et)
	private ClearAutoCompleteTextView register_password_et;
	@ViewInject(R.id.register_email_et)
	private ClearAutoCompleteTextView register_email_et;
	@ViewInject(R.id.register_phone_et)
	private ClearAutoCompleteTextView register_phone_et;

	@ViewInject(R.id.register_but)
	private Button register_but;

	@ViewInject(R.id.authorUnitState)
	private Spinner authorUnitState;
	@ViewInject(R.id.register_identifying_code_et)
	private ClearAutoCompleteTextView register_identifying_code_et;
	@ViewInject(R.id.register_identifying_code_but)
	private Button countDownTimer_but;
	@ViewInject(R.id.register_email_but)
	private Button register_email_but;
	@ViewInject(R.id.register_phone_but)
	private Button register_phone_but;
	@ViewInject(R.id.register_email_lay)
	private LinearLayout register_email_lay;
	@ViewInject(R.id.register_phone_lay)
	private LinearLayout register_phone_lay;
	@ViewInject(R.id.register_phonearea_lay)
	private LinearLayout register_phonearea_lay;

	/**
	 * These hold the values last read from the form; the validators and regiset overwrite them on
	 * each read, and every server call uses whatever they hold at that moment.
	 */
	private String name;
	private String pwd;
	private String email;
	private String mobile;

	/**
	 * nameType selects phone ("101") or email ("102") mode, and nameStr holds the phone number or
	 * email sent to the server as the account identifier for that mode.
	 */
	private String nameType;
	private String countryCode;
	private String nameStr;
	private String verifyCode;

	private McountDownTimer mcountDownTimer;
	/**
	 * Entries shown in the spinner; the code sent to the server is the text before the first
	 * hyphen of the selected entry.
	 */
	private String[] countryCodes;
	/**
	 * Set by checkStatues from the last availability check: true only when the server reports the
	 * name as free.
	 */
	boolean canReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.login_regist), 0, "", null, null);
		// Injection must come after setContentView and before initView, because the @ViewInject
		// fields stay null until it runs and initView uses them.
		x.view().inject(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		// 60000 ms in total with a 1000 ms interval, so onTick runs about once a second and the
		// button counts down from 59.
		mcountDownTimer = new McountDownTimer(60000, 1000);
		register_username_et.setOnEditorActionListener(this);
		register_phone_et.setOnEditorActionListener(this);
		register_email_et.setOnEditorActionListener(this);
		register_password_et.setOnEditorActionListener(this);
		register_identifying_code_et.setOnEditorActionListener(this);
		// Starts in phone mode; onTestClick switches between the modes.
		nameType = "101";
		// An empty string is passed on to Util.getCountryCode when no country code has been
		// stored.
		String countryCodeStr = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", Context.MODE_PRIVATE).getString(Util.COUNTRY_CODE, "");
		countryCodes = Util.getCountryCode(countryCodeStr, this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryCodes);
		authorUnitState.setAdapter(adapter);
	}

	private void initData() {

	}

	private void initEvent() {

	}

	/**
	 * xUtils routes clicks on the four listed ids to this method.
	 */
	@Event({ R.id.register_email_but, R.id.register_phone_but, R.id.register_identifying_code_but, R.id.register_but })
	private void onTestClick(View view) {
		switch (view.getId()) {
		case R.id.leftImage:
			onBackPressed();
			break;
		case R.id.register_email_but:
			// Email mode hides both the phone row and the area-code row; phone mode shows both
			// again.
			register_phonearea_lay.setVisibility(View.GONE);
			register_phone_lay.setVisibility(View.GONE);
			register_email_lay.setVisibility(View.VISIBLE);
			nameType = "102";
			break;
		case R.id.register_phone_but:
			register_email_lay.setVisibility(View.GONE);
			register_phone_lay.setVisibility(View.VISIBLE);
			register_phonearea_lay.setVisibility(View.VISIBLE);
			nameType = "101";
			break;
		case R.id.register_identifying_code_but:
			// The code is requested over whichever channel nameType currently selects.
			switch (nameType) {
			case "101":
				getMobileCode();
				break;
			case "102":
				getEmailCode();
				break;
			}
			break;
		case R.id.register_but:
			// The button is disabled before regiset runs so that repeated taps do not send
			// duplicate registrations; regiset re-enables it after 5 seconds.
			register_but.setClickable(false);
			register_but.setEnabled(false);
			regiset();
			break;
		}

	}

	private void getEmailCode() {
		// getEmail reads and checks the field on each tap; only a valid address gets a code.
		getEmail();
		if (Util.checkEmail(email)) {
			ServerWork.getInstance(RegisterActivity.this).getEmailCode(email, "1001", new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					// A null parse result does nothing. retCode "0" counts as sent; any other
					// code, and any network error, restores the button.
					JSONObject obj = JSONObject.parseObject(result);
					if (obj != null) {
						if (obj.getString("retCode").equals("0")) {
							showToast(RegisterActivity.this.getResources().getString(R.string.email_ver_send_success));
							// The countdown starts before the button is disabled; onTick relabels
							// it each second and onFinish re-enables it at the end.
							mcountDownTimer.start();
							countDownTimer_but.setEnabled(false);
						} else {
							showToast(RegisterActivity.this.getResources().getString(R.string.ver_send_fail));
							// Calling onFinish directly resets the label and enables the button
							// without any timer running.
							mcountDownTimer.onFinish();
						}
					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast(RegisterActivity.this.getResources().getString(R.string.ver_send_fail));
					mcountDownTimer.onFinish();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}
			});
		}
	}

	private void getMobileCode() {
		// getCountryAndPhone reads and checks the fields on each tap; only a valid number gets a code.
		getCountryAndPhone();
		if (Util.checkMobile(mobile)) {
			// countryCode was refreshed from the spinner by getCountryAndPhone just before this
			// call.
			ServerWork.getInstance(RegisterActivity.this).getMobileCode(countryCode, mobile, "1001", "1", new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					JSONObject obj = JSONObject.parseObject(result);
					if (obj != null) {
						if (obj.getString("retCode").equals("0")) {
							showToast(RegisterActivity.this.getResources().getString(R.string.ems_ver_send_success));
							mcountDownTimer.start();
							countDownTimer_but.setEnabled(false);
						} else if (obj.getString("retCode").equals("1")) {
							showToast(RegisterActivity.this.getResources().getString(R.string.ver_send_fail_too_much));
							mcountDownTimer.onFinish();
						} else {
							showToast(RegisterActivity.this.getResources().getString(R.string.ver_send_fail));
							mcountDownTimer.onFinish();
						}
					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast(RegisterActivity.this.getResources().getString(R.string.ver_send_fail));
					mcountDownTimer.onFinish();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}
			});
		}
	}

	/**
	 * Checks fields in this order: user name, then phone or email according to nameType, then
	 * password, then verification code; the first failure shows a toast and returns without
	 * sending a request.
	 */
	private void regiset() {
		name = register_username_et.getText().toString().trim();
		// The re-enable is posted before any check, so the button comes back after 5000 ms even
		// when a check fails and the method returns early.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				register_but.setClickable(true);
				register_but.setEnabled(true);
			}
		}, 5000);
		if (Util.isNullOrEmpty(name)) {
			showToast(getResources().getString(R.string.user_name_not_null));
			return;
		} else {
			if (!Util.checkUserName(name)) {
				showToast(getResources().getString(R.string.user_name_hint));
				return;
			}
		} //验证用户名正确性

		switch (nameType) {
		case "101":
			// The country code is read again here, because the spinner may have changed since the
			// last done action.
			countryCode = countryCodes[authorUnitState.getSelectedItemPosition()].split("-")[0];
			mobile = register_phone_et.getText().toString().trim();
			if (Util.isNullOrEmpty(mobile)) {
				showToast(getResources().getString(R.string.user_phone_not_null));
				return;
			}
			if (!Util.checkMobile(mobile)) {
				showToast(getResources().getString(R.string.user_phone_hint));
				return;
			}
			nameStr = mobile;
			break;
		case "102":
			email = register_email_et.getText().toString().trim();
			if (Util.isNullOrEmpty(email)) {
				showToast(getResources().getString(R.string.user_email_not_null));
				return;
			}
			if (!Util.checkEmail(email)) {
				showToast(getResources().getString(R.string.user_email_hint));
				return;
			}
			nameStr = email;
			break;
		}

		pwd = register_password_et.getText().toString().trim();

		if (Util.isNullOrEmpty(pwd)) {
			showToast(getResources().getString(R.string.please_input_password));
			return;
		}
		if (!Util.checkPwd(pwd)) {
			// Clearing the rejected password is posted to this thread's handler, so it runs after
			// the current click handling returns.
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					register_password_et.setText("");
				}
			});
			return;
		}
		// Only emptiness is checked here; the server judges whether the code is correct or
		// expired.
		verifyCode = register_identifying_code_et.getText().toString().trim();
		if (Util.isNullOrEmpty(verifyCode)) {
			showToast(getResources().getString(R.string.please_input_identifying_code));
			return;
		}

		//注册
		ServerWork.getInstance(RegisterActivity.this).registUser(name, nameType, countryCode, nameStr, verifyCode, pwd, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Stops the countdown and resets the code button on any server response.
				mcountDownTimer.cancel();
				mcountDownTimer.onFinish();
				// Every branch checks retCode; a null parse result leaves the screen unchanged
				// with no message.
				JSONObject obj = JSONObject.parseObject(result);
				if (obj != null) {
					// Success needs retCode "0" and a result object; if the token inside is
					// missing, nothing is shown and the screen stays open.
					if ((obj.getString("retCode").equals("0")) && (obj.getJSONObject("result") != null)) {
						String tk = obj.getJSONObject("result").getString("tk");
						if (tk != null) {
							showToast(RegisterActivity.this.getResources().getString(R.string.num_regist_success));
							// The token is saved under "token" before MainActivity starts, and
							// finish removes the register screen from the back stack.
							SharedPreferencesUtil.saveData(RegisterActivity.this, "token", tk);
							//保存token
							startActivity(new Intent(RegisterActivity.this, MainActivity.class));
							RegisterActivity.this.finish();
						}
					} else if (obj.getString("retCode").equals("1005")) {
						showToast(RegisterActivity.this.getResources().getString(R.string.code_out_expired));
					} else if (obj.getString("retCode").equals("1006")) { //失败
						showToast(RegisterActivity.this.getResources().getString(R.string.num_has_regist));
					} else if (obj.getString("retCode").equals("1010")) {
						// For retCode "1010" the server's own result text is shown as the message.
						showToast(obj.getString("result"));
					} else {
						showToast(RegisterActivity.this.getResources().getString(R.string.num_regist_fail));
					}
				}

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure only shows a toast; the entered fields are kept so the user
				// can retry.
				ex.printStackTrace();
				showToast(RegisterActivity.this.getResources().getString(R.string.request_failure)); //失败
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME done action is handled and consumed by returning true; other actions return
		// false so default editor handling continues.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
			// Each field runs its own validator; the phone and email validators also start an
			// availability check on the server.
			switch (v.getId()) {
			case R.id.register_username_et:
				getName();
				break;
			case R.id.register_phone_et:
				getCountryAndPhone();
				break;
			case R.id.register_email_et:
				getEmail();
				break;
			case R.id.register_password_et:
				getPsw();
				break;
			case R.id.register_identifying_code_et:
				getCode();
				break;
			}

			return true;
		}
		return false;
	}

	/**
	 * Only checks that a code was entered.
	 */
	private void getCode() {
		verifyCode = register_identifying_code_et.getText().toString().trim();
		if (Util.isNullOrEmpty(verifyCode)) {
			showToast(getResources().getString(R.string.please_input_identifying_code));
		}
	}

	/**
	 * An invalid password is rejected and the field is cleared through a posted runnable, as in
	 * regiset.
	 */
	private void getPsw() {
		pwd = register_password_et.getText().toString().trim();
		if (Util.isNullOrEmpty(pwd)) {
			showToast(getResources().getString(R.string.please_input_password));
		} else if (!Util.checkPwd(pwd)) {
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					register_password_et.setText("");
				}
			});
		}
	}

	/**
	 * A valid email becomes nameStr and triggers an availability check; invalid input only shows a
	 * toast.
	 */
	private void getEmail() {
		email = register_email_et.getText().toString().trim();
		if (Util.isNullOrEmpty(email)) {
			showToast(getResources().getString(R.string.user_email_not_null));
		} else if (!Util.checkEmail(email)) {
			showToast(getResources().getString(R.string.user_email_hint));
		} else {
			nameStr = email;
			checkStatues();
		}
	}

	/**
	 * Asks the server whether nameStr is already taken for the current nameType; status "0" is
	 * shown as already registered, and any other status as free to register.
	 */
	private void checkStatues() {
		ServerWork.getInstance(RegisterActivity.this).getNameStatus(nameStr, nameType, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj = JSONObject.parseObject(result);
				if (obj != null) {
					if (obj.getString("retCode").equals("0")) {
						try {
							if (obj.getJSONObject("result").get("status").equals("0")) {
								showToast(RegisterActivity.this.getResources().getString(R.string.num_has_regist));
								canReg = false;
							} else {
								showToast(RegisterActivity.this.getResources().getString(R.string.num_can_regist));
								canReg = true;
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// A non-zero retCode or a network error also sets canReg to false.
						showToast(RegisterActivity.this.getResources().getString(R.string.request_failure));
						canReg = false;
					}
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(RegisterActivity.this.getResources().getString(R.string.request_failure));
				canReg = false;
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});

	}

	public void getName() {
		name = register_username_et.getText().toString().trim();
		if (Util.isNullOrEmpty(name)) {
			showToast(getResources().getString(R.string.user_name_not_null));
		} else {
			if (!Util.checkUserName(name)) {
				showToast(getResources().getString(R.string.user_name_hint));
			}
		}
	}

	public void getCountryAndPhone() {
		// The spinner's position indexes countryCodes directly, since the adapter was built from
		// that same array.
		countryCode = countryCodes[authorUnitState.getSelectedItemPosition()].split("-")[0];

		mobile = register_phone_et.getText().toString().trim();
		if (Util.isNullOrEmpty(mobile)) {
			showToast(getResources().getString(R.string.user_phone_not_null));
		} else {
			if (!Util.checkMobile(mobile)) {
				showToast(getResources().getString(R.string.user_phone_hint));
			} else {
				nameStr = mobile;
				checkStatues();
			}
		}
	}

	/**
	 * Drives the verification-code button: it shows the seconds left while counting and restores
	 * the button's label and enabled state at the end.
	 */
	class McountDownTimer extends CountDownTimer {

		public McountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			countDownTimer_but.setText(RegisterActivity.this.getResources().getString(R.string.get_verification_code));
			countDownTimer_but.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 59400 ms left shows as 59 followed by the
			// reget_verification_code text.
			countDownTimer_but.setText(millisUntilFinished / 1000 + RegisterActivity.this.getResources().getString(R.string.reget_verification_code));
		}

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so that no tick or finish callback touches this activity's
		// views after it is destroyed.
		mcountDownTimer.cancel();
		if (CustomProgress.dialog != null) {
			CustomProgress.dismissDialog();
			CustomProgress.dialog = null;
		}
		super.onDestroy();
		System.gc();
	}
}
