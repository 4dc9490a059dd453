/*
 * Home screen that shows the latest particle readings, a set of chart views, a one-day record
 * chart and a weather forecast pager. onCreateView injects the views, registers for EventBus
 * events, then initView restores the last saved readings from SharedPreferences and initData
 * starts the weather request and the day-record load, taken from the server when a network is
 * present and otherwise from SQLite. Device bytes arrive through onEventMainThread(byte[]) and
 * status codes through onEventMainThread(int[]); both route redraws through mHandler, whose case 1
 * rebuilds the charts in updateProgress. onDestroy saves the current readings so the next initView
 * can restore them.
 */
package com.pritarel.airdoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.adapter.WeatherVPAdapter;
import com.pritarel.airdoctor.bean.DailyForcase;
import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.customview.CustomProgress;
import com.pritarel.airdoctor.customview.HomeArc;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.customview.HomeMinutesDiagram;
import com.pritarel.airdoctor.db.SQLWork;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.ui.LoginActivity;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面的第一个Fragment页面，首页。
 * 
 * 需要注意的几点:
 * 1. 刷新主界面的view的时候，需要先把所有的东西都remove掉，然后再去addview。
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private String 				   TAG = "HomeFragment-----";
	
	//显示pm1, pm225, pm10, pmkl的位置
	@ViewInject(R.id.home_pm1_tv) 				private TextView 		 home_pm1_tv;		// +pm1
	@ViewInject(R.id.home_pm10_tv) 				private TextView		 home_pm10_tv;		// +pm10
	@ViewInject(R.id.home_kl_tv) 				private TextView 	 	 home_kl_tv;		// +pmkl
	@ViewInject(R.id.home_arc) 					private LinearLayout 	 arc;				// +pm25底部的圆弧
	@ViewInject(R.id.linear) 					private LinearLayout 	 linear;			// +一个小时Pm分钟图
	@ViewInject(R.id.linearl) 					private LinearLayout 	 linearl;			// +饼状图
	@ViewInject(R.id.home_wea_ind_rgs) 			private RadioGroup 	 	 wea_ind_rgs;		// +下面三个小圆点
	@ViewInject(R.id.home_weather_viewpager) 	private ViewPager 	 	 home_weather_viewpager;// +viewpager
	@ViewInject(R.id.home_title_ble_img) 		private ImageView 	 	 home_title_ble_img;// +蓝牙状态监听
	//电池状态
	@ViewInject(R.id.home_title_batt_img) 		private ImageView		 home_title_batt_img;
	//放一个小时图表的HorizontalScrollView
	@ViewInject(R.id.temp_bottom_hscrollview)	private HorizontalScrollView temp_bottom_hscrollview;
	
	private HomeArc 				        arcView; 				// pm2.5指数view
	private HomeDiagramLeft					homeDiagramLeft;		// 饼状图view
	private HomeMinutesDiagram				homeMinutesLinear;		// 1小时图
	
	/**
	 * Holds the last readings and the record time that onDestroy writes and initView reads back.
	 */
	private SharedPreferences 	      sp; 							// 存储pm值
	
	/**
	 * Current readings; set from saved prefs, overwritten by 20-byte device packets and written
	 * back in onDestroy.
	 */
	private int 						 pm25,pm10,pm1,pmkl;
	/** 指定要完成的总pm值 */
	private int 						 totalPmValue;
	
	/** one day来存储数据库中在一天之内的数据 */
	private List<PMInfo> 	   		  	 datas;
	
	/** sp存储的上一次的结束记录时间 */
	private long			 		     lastPminfoTime;
	
	/**
	 * sdf gives yyyyMMdd for day comparisons of forecast entries; sdf1 gives yyyyMMddHHmm as the
	 * time passed to the SQLite day query.
	 */
	private SimpleDateFormat			 sdf,sdf1;
	
	/** viewpager的数据集合 */
	private ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> listEntities;
	/**
	 * Wraps listEntities itself, so clearing and refilling that list and notifying the adapter is
	 * how the pager gets new forecasts.
	 */
	private WeatherVPAdapter weatherVPAdapter;
	
	/** 电池电量 */
	private int batteryPro = 5;
	
	/**
	 * Every message is delivered by calling handleMessage directly, so it runs synchronously on
	 * the caller's thread instead of being queued.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops the redraw while the fragment is hidden or MainActivity.stopPost is set; the
			// readings stay updated and show on the next redraw.
			if(isHidden() || MainActivity.stopPost) return;
			switch(msg.what) {
				case 0:
					// batteryPro holds a level from 1 to 5 set in onEventMainThread(byte[]); any
					// other value leaves the icon unchanged.
					switch (batteryPro) {
						case 1:
							home_title_batt_img.setImageResource(R.mipmap.battery_one);
							break;
						case 2:
							home_title_batt_img.setImageResource(R.mipmap.battery_two);
							break;
						case 3:
							home_title_batt_img.setImageResource(R.mipmap.battery_three);
							break;
						case 4:
							home_title_batt_img.setImageResource(R.mipmap.battery_four);
							break;
						case 5:
							home_title_batt_img.setImageResource(R.mipmap.battery_five);
							break;
					}
					break;
				case 1:
					updateProgress();
					break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_home, container, false);
		// Injection must come before initView, which uses the annotated fields.
		x.view().inject(this, mainView);
		
		sp = getActivity().getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", Context.MODE_PRIVATE);
		// Registering here pairs with the unregister in onDestroy, so events keep arriving while
		// the fragment is hidden.
		EventBus.getDefault().register(this); // 让HomeFragment恒定的监听EventBus事件
		
		initView();
		initData();
		return mainView;
	}


	public void initView() {
		sdf = new SimpleDateFormat("yyyyMMdd");
		sdf1 = new SimpleDateFormat("yyyyMMddHHmm");

		// Posted so the scroll runs after layout, when the scroll view knows its content width,
		// showing the newest end of the chart.
		temp_bottom_hscrollview.post(new Runnable() {
			
			@Override
			public void run() {
				temp_bottom_hscrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				
			}
		});
		
		listEntities = new ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity>();
		weatherVPAdapter = new WeatherVPAdapter(getActivity(), listEntities);
		//为天气预报viewpager添加数据
		home_weather_viewpager.setAdapter(weatherVPAdapter);
		home_weather_viewpager.addOnPageChangeListener(this);
		home_title_ble_img.setOnClickListener(this);
		lastPminfoTime = sp.getLong(Util.LAST_END_RECORD_TIME, 0);
		
		// The chart ceiling defaults to 500 when no plan value is stored; record values above it
		// raise it later.
		totalPmValue = sp.getInt(Util.PLAN_TOTAL_VALUE, 500);
		// A saved end time of 0 means nothing was ever saved, so the readings stay at 0.
		if(lastPminfoTime != 0){
			pm25 = sp.getInt(Util.LAST_PM25_VALUE, 0);
			pm1 = sp.getInt(Util.LAST_PM1_VALUE, 0);
			pm10 = sp.getInt(Util.LAST_PM10_VALUE, 0);
			pmkl = sp.getInt(Util.LAST_PMkl_VALUE, 0);
		}
		
		datas = new ArrayList<PMInfo>();
		//初始化饼图
		homeDiagramLeft = new HomeDiagramLeft(getActivity(), totalPmValue);
		linearl.addView(homeDiagramLeft);
		//新建HomeArc
		arcView = new HomeArc(getActivity(),pm25,300);
		arc.addView(arcView);
		//新建HomeMinutesDiagram
		homeMinutesLinear = new HomeMinutesDiagram(getActivity(), datas, totalPmValue);
		linear.addView(homeMinutesLinear);
		//为各个view添加数据
		updateProgress();
	}
	
	/**
	 * Rebuilds all three chart views from scratch because each takes its data only through its
	 * constructor; old views are removed first so each container holds one child. It reads pm25,
	 * totalPmValue and datas as they are at call time.
	 */
	private void updateProgress(){
		// 首先要先将所有的view清空
		arc.removeAllViews();
		arcView = null;
		linearl.removeAllViews();
		homeDiagramLeft = null;
		linear.removeAllViews();
		homeMinutesLinear = null;
		
		//每次添加view的时候，需要要先将数据更新
		home_pm1_tv.setText(String.valueOf(pm1));
		home_pm10_tv.setText(String.valueOf(pm10));
		// The k suffix is appended to the derived pmkl value, such as 882 shown as 882k.
		home_kl_tv.setText(pmkl+"k");
		
		// 转圈圈的进度条。
		arcView = new HomeArc(getActivity(),pm25,300);
		arc.addView(arcView);
		
		// pm10,pm2.5,pmkl饼状图。
		homeDiagramLeft = new HomeDiagramLeft(getActivity(), totalPmValue);
		linearl.addView(homeDiagramLeft);
		
		// 显示一个小时的PM2.5的状态
		homeMinutesLinear = new HomeMinutesDiagram(getActivity(), datas, totalPmValue);
		linear.addView(homeMinutesLinear);
		// Scrolls to the right edge so the most recent part of the hour chart is visible.
		temp_bottom_hscrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}
	
	/**
	 * 查询在当前一天内的所有pminfo数据，以便于绘制图形。
	 */
	private void queryDateBaseOneDayRecords(){
		// Without a network it goes straight to the local database; with one, the server is tried
		// first and the database only on error.
		if(!NetworkUtil.isNetworkConnected(getActivity())){
			datas.clear();
			queryDateBaseRecords();
		}else {
			
			ServerWork.getInstance(getActivity()).getPmRecords("1", "",new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					JSONObject obj = JSON.parseObject(result);
					showLog(result);
					if(obj!=null){
						// Any other retCode leaves datas and the charts untouched.
						if(obj.get("retCode").equals("0")){
							// 获得PMInfo信息列表
							
							if(obj.getJSONObject("result") != null){
								JSONArray array = obj.getJSONObject("result").getJSONArray("recordsList");
								if(array!=null){
									datas.clear();
									for (int i = 0; i < array.size(); i++) {
										JSONObject object = (JSONObject) array.get(i);
										// Strips dashes, spaces and colons so a server time such
										// as yyyy-MM-dd HH:mm collapses to the same digit form as
										// sdf1.
										String time = object.getString("time").replace("-", "").replace(" ", "").replace(":", "");
										
										int value = object.getIntValue("value");
										datas.add(new PMInfo(time,value));
										// Raises the shared ceiling to the largest record value;
										// with a ceiling of 500 and a record of 620 it becomes
										// 620, and the rebuilt charts use it.
										if(value > totalPmValue){
											totalPmValue = value;
										}
										
									}
								}
							}
							
							if(!MainActivity.stopPost) {
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								// Runs the redraw even when recordsList is absent, in which case
								// the previous datas are redrawn.
								mHandler.handleMessage(msg);
							}
							
						}
					}
					
				}
				
				@Override
				public void onFinished() {
					
				}
				
				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					throwable.printStackTrace();
					// Clears before the fallback because queryDateBaseRecords appends to datas
					// rather than replacing it.
					datas.clear();
					queryDateBaseRecords();
				}
				
				@Override
				public void onCancelled(CancelledException e) {
					
				}
			});
		}
	}
	
	
	/**
	 * 如果联网状态查询不到, 那就查询数据库这一天的。
	 */
	private void queryDateBaseRecords(){
		SQLWork sql = SQLWork.getInstance(getActivity());
		SQLiteDatabase database = sql.getConnection();
		// Appends the records for the day containing the current minute; callers must clear datas
		// first or old entries remain.
		datas.addAll(sql.queryOneDayRecordByTime(sdf1.format(new Date()),database));
		// The connection is closed here since this method opened it.
		if(database != null) database.close();
		
		if(!MainActivity.stopPost) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.handleMessage(msg);
		}
		
	}

	
	public void initData() {
		// 向远程发出请求，获得天气信息。
		getWeatherInfo();
		// 获取手机1天的数据库数据。
		queryDateBaseOneDayRecords();
	}
	
	/**
	 * 获得天气信息
	 */
	private void getWeatherInfo(){
		String token = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
		String latitude = (String) SharedPreferencesUtil.getData(getActivity(), "currentLatitude", "");
		String longitude = (String) SharedPreferencesUtil.getData(getActivity(), "currentLongitude", "");
		
		String url = PropertyUtil.getRemoteUrl(getActivity()) + getResources().getString(R.string.http_url_queryweatherinfo);
		RequestParams params = Util.getParams(getActivity(), url, token);
		
		// Falls back to fixed coordinates when no location has been stored.
		if(latitude==null||latitude.equals("")){
			latitude = "39.8928799003";
		}
		
		if(longitude==null||longitude.equals("")){
			longitude="116.4056396484";
		}
		// The body keys are sent exactly as the server request expects them, including the
		// spelling logitude.
		params.addBodyParameter("logitude" , longitude);
		params.addBodyParameter("latitude" , latitude);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException e) {
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				throwable.printStackTrace();
				showToast(getActivity().getResources().getString(R.string.request_weather_failure));
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				JSONObject obj = null;
				try {
					obj = JSONObject.parseObject(result);
					showLog(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(obj!=null){
					if(obj.get("retCode").equals("0")){
						
						// 获得天气预报信息列表
						DailyForcase dailyForcase = JSONObject.parseObject(result, DailyForcase.class);
						if(dailyForcase!=null&&dailyForcase.getResult()!=null){
							listEntities.clear();
							listEntities.addAll(dailyForcase.getResult().getDailyForecastList());
							
							// Both sides are eight-digit yyyyMMdd numbers, so numeric order equals
							// day order.
							long today = Long.parseLong(sdf.format(new Date()));
							//移除当前日期前面的天气数据
							for (int i = 0; i < listEntities.size(); i++) {
								String time = listEntities.get(i).getTime().replace("-", "");
								if(Long.parseLong(time) < today) {
									listEntities.remove(i);
									// Steps back after removing so the entry that shifted into
									// slot i is checked too; without it two past days in a row
									// would leave the second one in place.
									i--;
								}
							}
							
							// Setting the adapter again resets the pager to its first page, which
							// is now the earliest remaining day.
							home_weather_viewpager.setAdapter(weatherVPAdapter);
							weatherVPAdapter.notifyDataSetChanged();
						}else{
							showToast(result);
						}
						
					}else if(obj.get("retCode").equals("1003")){
						// Return code 1003 is treated as a token error: the user is sent to
						// LoginActivity and the host activity is finished.
						showToast(getActivity().getResources().getString(R.string.request_failure_tokenerr));
						startActivity(new Intent(getActivity(),LoginActivity.class));
						getActivity().finish();
					}else {
						showToast(getActivity().getResources().getString(R.string.request_weather_failure));
					}
				}
				
			}
		});
	}
	
	/**
	 * 信息提示气泡
	 * @param message
	 */
	public void showToast(String message){
		// Uses the application context so the toast does not hold the activity.
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	/**
	 * Expects wea_ind_rgs to hold a RadioButton at each page index; a page without one would make
	 * the cast fail on null.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton)wea_ind_rgs.getChildAt(position)).setChecked(true);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	
	/**
	 * Dispatches on packet length: 20 bytes carry readings and 1 byte carries battery level; other
	 * lengths are ignored.
	 */
	public void onEventMainThread(byte[] data) {
		Message msg = mHandler.obtainMessage();
		switch (data.length) {
		// 得到DATA数据
		case 20:
			int[] values = Util.byteToIntE1Data(data);
			showLog(Arrays.toString(values));

			// Readings are big-endian pairs, high byte times 256 plus low byte; a pm25 of 1000 or
			// more is dropped and the previous pm25 kept, while pm10 and pm1 are always replaced.
			if(values[5] * 256 + values[6] < 1000) {
				// 如果接收到的pm25是大于1000的就放弃
				pm25 = values[5] * 256 + values[6];
			}
				
			pm10 = values[7] * 256 + values[8];
			pm1 = values[9] * 256 + values[10];
			// Derived from pm25 alone, so a dropped pm25 keeps the old pmkl; pm25 of 40 gives 40 *
			// 6250 * 3.53 / 1000 = 882.5, truncated to 882.
			pmkl = (int) (pm25 * 6250 * 3.53 / 1000.0);
			msg.what = 1;
			mHandler.handleMessage(msg);
			
			break;
			
		// 电池电量
		case 1:
			// A Java byte is signed, so values from 128 upward arrive negative and are clamped to
			// 0; the upper clamp keeps the range 0 to 100.
			int battery = data[0];
			if(battery < 0) battery = 0;
			if(battery > 100) battery = 100;
			
			// Maps percent to icon level: 91 to 100 gives 5, 80 to 90 gives 4, 60 to 79 gives 3,
			// 40 to 59 gives 2 and below 40 gives 1; for example 85 gives level 4.
			if(battery > 90 ){
				batteryPro = 5;
			}else if(battery > 79 ) {
				batteryPro = 4;
			}else if(battery > 59 ) {
				batteryPro = 3;
			}else if(battery > 39 ) {
				batteryPro = 2;
			}else {
				batteryPro = 1;
			}
			msg.what = 0;
			mHandler.handleMessage(msg);
			break;
		}
	}
	
	
	/**
	 * Code 12 reloads the day records; codes 2 and 0 switch the Bluetooth icon between connected
	 * and disconnected.
	 */
	public void onEventMainThread(int[] event) {
		switch (event[0]) {
			case 12:
				queryDateBaseOneDayRecords();
				break;
			case 2:
				// While connected the icon cannot be tapped, so no rescan is posted.
				home_title_ble_img.setClickable(false);
				home_title_ble_img.setImageResource(R.mipmap.main_bt_connected);
				break;
			case 0:
				// Re-enabling the click lets onClick post a rescan request.
				home_title_ble_img.setClickable(true);
				home_title_ble_img.setImageResource(R.mipmap.main_bt_disconnected);
				break;
		}
	}
	
	private void showLog(String text){
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		// Unregistering first stops events from reaching views that are about to be destroyed.
		EventBus.getDefault().unregister(this);
		
		// The saved time must be non-zero so initView restores these readings on the next
		// creation; commit writes synchronously.
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(Util.LAST_PM1_VALUE, pm1).putInt(Util.LAST_PM10_VALUE, pm10)
			.putInt(Util.LAST_PMkl_VALUE, pmkl).putInt(Util.LAST_PM25_VALUE, pm25)
			.putLong(Util.LAST_END_RECORD_TIME, new Date().getTime()).commit();
		// The dialog is a static on CustomProgress, so it is dismissed and cleared here to drop
		// its reference.
		if(CustomProgress.dialog != null){
			CustomProgress.dismissDialog();
			CustomProgress.dialog = null;
		}
		super.onDestroy();
		System.gc();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_ble_img:
			// Posts the rescan constant to EventBus for whichever subscriber handles device
			// scanning.
			EventBus.getDefault().post(Util.RE_SCAN_DEVICE);
			break;

		default:
			break;
		}
	}
}
