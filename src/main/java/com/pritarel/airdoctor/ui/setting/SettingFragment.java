/*
 * Turns the settings screen into a menu where each tapped row opens another screen or web page.
 * The fragment inflates its layout, then xUtils injection wires the nine row ids to one click
 * handler that switches on the view id. Six rows start an activity by class, two open
 * WebViewActivity with a title and URL passed as extras, and one hands a company URI to any app
 * that can view it. Logging out empties the stored token and restarts at login in a fresh task. No
 * state is kept between clicks.
 */
package com.pritarel.airdoctor.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.AboutActivity;
import com.pritarel.airdoctor.ui.ChangeDeviceNameActivity;
import com.pritarel.airdoctor.ui.QuestionFeedbackActivity;
import com.pritarel.airdoctor.ui.WebViewActivity;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.personal.IdInfoActivity;
import com.pritarel.airdoctor.ui.personal.LoginActivity;
import com.pritarel.airdoctor.ui.personal.ModifyPasswordActivity;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * A BaseFragment whose layout comes from getLayoutId and whose rows are all handled by
 * onTestClick.
 */
public class SettingFragment extends BaseFragment {

    /**
     * Supplies the settings layout id; onCreateView inflates this same id, so changing it changes
     * the screen that gets injected.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // xUtils injection binds onTestClick to the row ids listed in @Event; without it, tapping
        // a row does nothing.
        x.view().inject(this, rootView);
        return rootView;
    }

    /**
     * Each of the nine ids listed here has its own case below, so the default branch only catches
     * views outside this list.
     */
    @Event({R.id.setting_mobile_shop, R.id.setting_user_info, R.id.setting_user_dev_name,
            R.id.setting_update_pwd, R.id.setting_service_per, R.id.setting_feedback,
            R.id.setting_about_company, R.id.setting_about_app, R.id.setting_log_out})
    private void onTestClick(View v) {
        // The tapped row's id picks one destination. Every case except default starts exactly one
        // activity, and only logout also finishes the host.
        switch (v.getId()) {
            case R.id.setting_user_info:
                Intent idinfo_in = new Intent(getActivity(), IdInfoActivity.class);
                getActivity().startActivity(idinfo_in);
                break;
            case R.id.setting_user_dev_name:
                Intent intentName = new Intent(getActivity(), ChangeDeviceNameActivity.class);
                getActivity().startActivity(intentName);
                break;
            case R.id.setting_update_pwd:
                Intent pwd_in = new Intent(getActivity(), ModifyPasswordActivity.class);
                getActivity().startActivity(pwd_in);
                break;
            case R.id.setting_mobile_shop:
                Intent shop_intent = new Intent(getActivity(), WebViewActivity.class);
                // The row's own label becomes the "title" extra and the page address becomes the
                // "url" extra.
                shop_intent.putExtra("title", getString(R.string.setting_mobile_shop));
                // The shop page URL is the remote base from PropertyUtil followed by the shop path
                // from string resources.
                shop_intent.putExtra("url", PropertyUtil.getRemoteUrl(getActivity()) + getString(R.string.http_url_online_shop));
                getActivity().startActivity(shop_intent);
                break;
            case R.id.setting_service_per:
                Intent service_in = new Intent(getActivity(), WebViewActivity.class);
                service_in.putExtra("title", getString(R.string.setting_service_per));
                // The agreement page follows the device locale. With a Chinese locale the CN
                // address is sent, and with any other locale the EN one.
                service_in.putExtra("url", AppUtils.isChineseLocale(getActivity()) ? LoginActivity.WEB_URL_SERVICE_AGREEMENT_CN : LoginActivity.WEB_URL_SERVICE_AGREEMENT_EN);
                getActivity().startActivity(service_in);
                break;
            case R.id.setting_feedback:
                Intent feedback_in = new Intent(getActivity(), QuestionFeedbackActivity.class);
                getActivity().startActivity(feedback_in);
                break;
            case R.id.setting_about_company:
                // Hands Util.ABOUT_COMPANY to whichever app handles ACTION_VIEW for that URI.
                Intent intentcom = new Intent();
                intentcom.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(Util.ABOUT_COMPANY);
                intentcom.setData(content_url);
                getActivity().startActivity(intentcom);
                break;
            case R.id.setting_about_app:
                Intent about_in = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(about_in);
                break;
            // The token is overwritten with "" before login opens. CLEAR_TASK only works together
            // with NEW_TASK, so the back stack is emptied and Back cannot return here.
            case R.id.setting_log_out:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SharedPreferencesUtil.saveData(getActivity(), "token", "");
                getActivity().startActivity(intent);
                // The hosting activity is ended as well, not only this fragment.
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the parent cleanup, asks the runtime for a garbage collection. This is only a
        // hint, and the runtime may ignore it.
        System.gc();
    }

}
