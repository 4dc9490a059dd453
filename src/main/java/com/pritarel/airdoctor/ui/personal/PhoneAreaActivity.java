/*
 * Shows the country calling codes fetched from the server and hands the user's pick back to the
 * previous screen. initView creates the adapter over an empty list, and queryCountryCode fills
 * that same list when the request succeeds. A tap stores the chosen code in UserPrefs, posts
 * COUNTRY_CODE_SELECTED on EventBus and closes.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PhoneAreaEntity;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.DividerItemDecoration;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.ui.adapter.PhoneAreaAdapter;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机区号选择
 */
public class PhoneAreaActivity extends BaseActivity implements OnItemClickListener {
    @BindView(R.id.phone_area_recyclerview)
    RecyclerView mRecyclerView;
    private ArrayList<PhoneAreaEntity.CountryCodeListBean> countryCodeListBeans;
    private PhoneAreaAdapter phoneAreaAdapter;
    private PhoneAreaEntity phoneAreaEntity;

    /**
     * This string is itself the event payload; subscribers compare incoming strings against it.
     */
    public static final String COUNTRY_CODE_SELECTED = "com.pritarel.lexie.activity.PhoneAreaActivity.countrycodeselected";

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_area;
    }

    @Override
    public void initData() {
        queryCountryCode();

    }

    @Override
    public void initView() {

        countryCodeListBeans = new ArrayList<>();
        phoneAreaAdapter = new PhoneAreaAdapter(this, countryCodeListBeans);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        phoneAreaAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(phoneAreaAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {

        //选中数据 缓存
        UserPrefs.setCountryCode(this, countryCodeListBeans.get(position).getCode());
        // The code is stored before posting because a main-thread subscriber may read UserPrefs as
        // soon as the post is made.
        EventBus.getDefault().post(COUNTRY_CODE_SELECTED);//通知已选中区号
        finish();
    }

    /**
     * Long presses do nothing on this screen.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * 查询国家区号
     */
    private void queryCountryCode() {
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .queryCountryCode()
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse<PhoneAreaEntity>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<PhoneAreaEntity>>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse<PhoneAreaEntity> dataResponse) {
                        // Only retCode 0 with a non-null result adds entries. The list is appended
                        // in place, so the adapter holding it redraws after notifyDataSetChanged.
                        if (dataResponse.getRetCode() == 0) {
                            phoneAreaEntity = dataResponse.getResult();
                            if (phoneAreaEntity != null) {
                                countryCodeListBeans.addAll(phoneAreaEntity.getCountryCodeList());
                                phoneAreaAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

    }
}
