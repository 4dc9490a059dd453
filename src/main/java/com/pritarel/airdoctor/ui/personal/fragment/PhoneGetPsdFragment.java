/*
 * Screen for resetting a password by phone: the user picks an area, enters a number, requests an
 * SMS code, then submits that code with a new password. onTestClick dispatches the three buttons;
 * getMobileCode and getPassBack read and validate the fields into shared member fields, then call
 * sendVerificationCodeByMobile or recoveryPassword to post parameters through Retrofit. A
 * 60-second CountDownTimer built in initData keeps the code button disabled after a successful
 * send. An EventBus subscription, live between initView and onDestroy, refreshes the area label,
 * and a successful reset saves the user and opens MainActivity.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.PhoneAreaActivity;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import android.os.CountDownTimer;
import com.pritarel.airdoctor.utils.RxSchedulers;
import com.pritarel.airdoctor.utils.ToastDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneGetPsdFragment extends BaseFragment {
	@BindView(R.id.getpsd_phone_et) ClearAutoCompleteTextView phoneCCtv;
	@BindView(R.id.getpsd_identifying_code_et) ClearAutoCompleteTextView verCodeCCtv;
	@BindView(R.id.getpsd_password_et) ClearAutoCompleteTextView passWordCCtv;
	@BindView(R.id.getpsd_identifying_code_tv) Button getVerCodeTv;
	@BindView(R.id.getpsd_but) Button getpsd_but;
	@BindView(R.id.getpsd_area_tv) TextView areaTv;
	@BindView(R.id.getpsd__area_tv_) Button areaGetTv;
	private long NOTICE_TIME = 2000;
	private String pwd;//密码
	private String mobile;//手机号
	private String verifyCode;//短信验证码
	private String countryCode;//国家
	private CountDownTimer mcountDownTimer;///定时器

	@Override
	public int getLayoutId() {
		return R.layout.fragment_phone_get_psd;
	}

	@Override
	public int getTitleBarId() {
		return 0;
	}

	@Override
	public void initData() {
		// Counts down 60000 ms in 1000 ms ticks, and onTick shows the whole seconds left, so 59000
		// ms remaining shows 59 followed by the reget text. The null checks cover ticks that
		// arrive after the views have been unbound.
		mcountDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onFinish() {
				if (getVerCodeTv == null) return;
				getVerCodeTv.setText(getString(R.string.get_verification_code));
				getVerCodeTv.setEnabled(true);/// 设置可点击
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (getVerCodeTv == null) return;
				getVerCodeTv.setText(millisUntilFinished / 1000 + getString(R.string.reget_verification_code));
			}
		};
	}

	@Override
	public void initView() {
		// Registration here must stay paired with the unregister in onDestroy, or EventBus would
		// keep delivering events to a destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String event) {
		switch (event) {
			// Only this event string is handled. The country name is read back from UserPrefs
			// rather than carried in the event, so the handler relies on UserPrefs already holding
			// the selected name.
			case "com.pritarel.lexie.activity.PhoneAreaActivity.countrycodeselected":

				String counryname = UserPrefs.getCountryName(mActivity);

				areaTv.setText(counryname);

				break;
		}
	}

	@OnClick({R.id.getpsd__area_tv_, R.id.getpsd_but, R.id.getpsd_identifying_code_tv})
	protected void onTestClick(View view) {
		switch (view.getId()) {
			case R.id.getpsd__area_tv_:
				// Opens the area picker; the choice comes back through onEventMainThread, not
				// through an activity result.
				mActivity.startActivity(new Intent(getActivity(), PhoneAreaActivity.class));
				break;
			case R.id.getpsd_identifying_code_tv:
				getMobileCode();
				break;
			case R.id.getpsd_but:
				getPassBack();
				break;
		}
	}

	private void getMobileCode() {
		// The area label's text is what gets sent as the country code.
		countryCode = areaTv.getText().toString().trim();
		mobile = phoneCCtv.getText().toString().trim();

		if (AppUtils.isEmpty(mobile)) {
			showToastDialog(getString(R.string.user_phone_not_null), ToastDialog.Type.WARN);
			return;
		}
		if (!AppUtils.isValidPhone(mobile)) {
			showToastDialog(getString(R.string.user_phone_hint), ToastDialog.Type.WARN);
			return;
		}
		sendVerificationCodeByMobile(countryCode, mobile, "1002", "1");
	}

	private void getPassBack() {
		countryCode = areaTv.getText().toString().trim();
		mobile = phoneCCtv.getText().toString().trim();
		verifyCode = verCodeCCtv.getText().toString().trim();
		pwd = passWordCCtv.getText().toString().trim();
		// Validation runs in this order and returns at the first failure, so each tap shows at
		// most one warning.
		if (AppUtils.isEmpty(mobile)) {
			showToastDialog(getString(R.string.user_phone_not_null), ToastDialog.Type.WARN);
			return;
		}
		if (!AppUtils.isValidPhone(mobile)) {
			showToastDialog(getString(R.string.user_phone_hint), ToastDialog.Type.WARN);
			return;
		}
		if (AppUtils.isEmpty(verifyCode)) {
			showToastDialog(getString(R.string.please_input_identifying_code), ToastDialog.Type.WARN);
			return;
		}
		if (AppUtils.isEmpty(pwd)) {
			showToastDialog(getString(R.string.please_input_password), ToastDialog.Type.WARN);
			return;
		}
		// The new password is checked with AppUtils.isValidUsername. On failure the field is
		// cleared through a posted Runnable, which runs after the current click handling finishes.
		if (!AppUtils.isValidUsername(pwd)) {
			showToastDialog(getString(R.string.please_check_pwd), ToastDialog.Type.WARN);
			getMessageHandler().post(new Runnable() {
				@Override
				public void run() {
					passWordCCtv.setText("");
				}
			});

			return;
		}
		// The submit button stays disabled for 5 * 1000 = 5000 ms whatever the network outcome,
		// which blocks repeat submissions. The delayed Runnable checks for null because unbind may
		// have cleared the field by then.
		getpsd_but.setClickable(false);
		getpsd_but.setEnabled(false);
		getMessageHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != getpsd_but) {
					getpsd_but.setClickable(true);
					getpsd_but.setEnabled(true);
				}
			}
		}, 5 * 1000);
		recoveryPassword(countryCode, mobile, verifyCode, pwd);
	}

	private void recoveryPassword(String countryCode, String mobile, String verifyCode, String pwd) {
		Map<String, Object> map = new HashMap<>();
		map.put("countryCode", countryCode);
		try {
			// The password is encrypted once, and that ciphertext is both sent as pwd and combined
			// with the SMS code, so mobileVerifyCode is the digest of encryptPwd followed by
			// verifyCode.
			String encryptPwd = PasswordCipher.encrypt(pwd);
			String mobileVerifyCode = DigestHelper.digest(encryptPwd + verifyCode);
			map.put("pwd", encryptPwd);
			// Outside mainland China, and for any code other than 86, the number gets a prefix:
			// code 44 with number 7700900123 becomes 44-7700900123. Otherwise the bare number is
			// sent.
			if (!AppUtils.isMainlandChina(mActivity) && !countryCode.equals("86")) {
				map.put("mobile", countryCode + "-" + mobile);
			} else {
				map.put("mobile", mobile);
			}
			map.put("mobileVerifyCode", mobileVerifyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// bindUntilEvent(FragmentEvent.DESTROY) disposes the request when the fragment is
		// destroyed, so its callbacks do not run afterwards.
		RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
				.recoveryPassword(map)
				.compose(RxSchedulers.singleSchedulers())
				.compose(bindUntilEvent(FragmentEvent.DESTROY))
				.subscribe(new BaseObserver<DataResponse<UserInfo.ResultBean>>(mActivity, false) {
					@Override
					public void onSuccess(DataResponse<UserInfo.ResultBean> data) {
						if (data.getRetCode() == 0) {
							UserInfo.ResultBean resultBean = data.getResult();
							if (null != resultBean) {
								UserPrefs.saveUserInfo(mActivity, resultBean);
								// The first stored login-info element is kept as "0" when it
								// already is, and any other value is replaced by "1". The mobile
								// number and the plaintext new password are saved with it.
								if ("0".equals(UserPrefs.getLoginInfo(mActivity)[0])) {
									UserPrefs.saveLoginCredentials(mActivity, "0", mobile, pwd);
								} else {
									UserPrefs.saveLoginCredentials(mActivity, "1", mobile, pwd);
								}
								// 友盟埋点
								if ("1".equals(resultBean.getUserType())) {
									MobclickAgent.onProfileSignIn(resultBean.getUserId());
								} else if ("2".equals(resultBean.getUserType())) {
									MobclickAgent.onProfileSignIn("2", resultBean.getUserId());
								} else if ("3".equals(resultBean.getUserType())) {
									MobclickAgent.onProfileSignIn("3", "");
								}
								// Only a retCode of 0 with a non-null result reaches this point;
								// any other response leaves the user on this screen, and this
								// method shows no message.
								mActivity.startActivity(new Intent(mActivity, MainActivity.class));
								mActivity.finish();
							}
						}


					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}
				});
	}


	/***
	 * 发送短信接口
	 */
	private void sendVerificationCodeByMobile(String countryCode, String mobile, String scene, String mode) {
		Map<String, Object> map = new HashMap<>();
		// countryCode is left out of the request when the area label is empty.
		if (!TextUtils.isEmpty(countryCode)) {
			map.put("countryCode", countryCode);
		}
		map.put("mobile", mobile);
		map.put("scene", scene);
		map.put("language", AppUtils.getLanguageTag(mContext));
		map.put("mode", mode);
		// The signature is the digest of the UTC timestamp followed by the mobile number, and the
		// same timestamp is sent alongside it.
		String timestamp = AppUtils.getUtcTimestamp();
		map.put("timestamp", timestamp);
		String signature = DigestHelper.digest(timestamp.concat(mobile));
		map.put("signature", signature);
		RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
				.sendVerificationCodeBySms(map)
				.compose(RxSchedulers.singleSchedulers())
				.compose(bindUntilEvent(FragmentEvent.DESTROY))
				.subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
					@Override
					public void onSuccess(DataResponse data) {
						if (data.getRetCode() == 0) {
							showToast(getResources().getString(R.string.ems_ver_send_success));
							//发送验证码后开启定时器
							mcountDownTimer.start();
							// The button is disabled only after the server accepts the send; the
							// timer's onFinish enables it again after 60 seconds.
							getVerCodeTv.setEnabled(false);/// 设置不可点击
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						showToast(getResources().getString(R.string.ver_send_fail));
						// Calling onFinish directly restores the button text and enabled state
						// without starting the timer.
						mcountDownTimer.onFinish();
					}
				});
	}


}
