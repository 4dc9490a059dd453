/*
 * Pages through up to seven daily forecasts in a ViewPager, with one weather view per day. The
 * seven page views are inflated once in the constructor and reused for their positions.
 * instantiateItem first injects the adapter's own view fields from the page being created, then
 * fills them from the forecast at that position. As a result, those fields always point at the
 * most recently instantiated page. The weather text follows the device language through Util.isZh,
 * and setWeatherImg picks an icon from the forecast's code string. With an empty forecast list,
 * seven unfilled pages are shown.
 */
package com.pritarel.airdoctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.DailyForcase;
import com.pritarel.airdoctor.utils.Util;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 类说明：一周的温馨提醒PagerAdapter
 */

public class WeatherVPAdapter extends PagerAdapter {

	/**
	 * Page views by position, created once and added to and removed from the pager again as pages
	 * come and go.
	 */
	private ArrayList<View> listEntities;
	/**
	 * Forecast days; only the first seven have a page.
	 */
	private ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> entities;
	/**
	 * These view fields are re-pointed at each page during instantiateItem and belong to no page
	 * for long.
	 */
	@ViewInject(R.id.temp_weather_img)
	private ImageView temp_weather_img;
	@ViewInject(R.id.temp_weather_tv)
	private TextView temp_weather_tv;
	@ViewInject(R.id.temp_weather_temp)
	private TextView temp_weather_temp;
	@ViewInject(R.id.temp_weather_hum)
	private TextView temp_weather_hum;
	@ViewInject(R.id.temp_weather_date)
	private TextView temp_weather_date;
	private Context context;
	/**
	 * Unit suffix from R.string.temp_per, put after both the high and the low temperature.
	 */
	private String temp;

	public WeatherVPAdapter(Context context, ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> entities) {
		this.entities = entities;
		this.context = context;

		temp = context.getResources().getString(R.string.temp_per);
        listEntities = new ArrayList<>();
        // At most seven pages; getCount limits them to the forecast days there are.
        for(int i=0;i<7;i++){
            // Inflated without a parent because the pager container adds the view itself in
            // instantiateItem.
            View view = LayoutInflater.from(context).inflate(R.layout.item_weather, null);
            listEntities.add(view);
        }
	}

	@Override
	public int getCount() {
		// Seven blank pages while there is no forecast, else one page a forecast day, up to seven.
		return entities.size() > 0 ? Math.min(entities.size(), listEntities.size()) : listEntities.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View root = listEntities.get(position);
		if (entities.size() > 0) {
			// Injection must come first, because the calls below write through fields that would
			// otherwise still point at another page's views.
			x.view().inject(this, root);

			DailyForcase.ResultEntity.DailyForecastListEntity dailyForecastListEntity = entities.get(position);

            setWeatherImg(dailyForecastListEntity);
			if (Util.isZh(context)) {
                temp_weather_tv.setText(dailyForecastListEntity.getTxt().getZh());
            } else {
                temp_weather_tv.setText(dailyForecastListEntity.getTxt().getEn());
            }
			temp_weather_date.setText(Util.getWeekByDate(context, dailyForecastListEntity.getTime()));
			// A max of "30" and a min of "22" show as 30, suffix, "~", 22, suffix.
			temp_weather_temp.setText(dailyForecastListEntity.getTmpMax() + temp + "~"
                    + dailyForecastListEntity.getTmpMin() + temp);
			// A humidity of "60" shows as "60%".
			temp_weather_hum.setText(dailyForecastListEntity.getHum() + "%");
		}
		container.addView(root);
		return root;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view for the position, which is the same instance instantiateItem
		// added.
		container.removeView(listEntities.get(position));
	}

    private void setWeatherImg(DailyForcase.ResultEntity.DailyForecastListEntity dailyForecastListEntity){
        // A code not listed here leaves the image as it was: the layout default, or the icon from
        // an earlier fill of the same reused page.
        switch (dailyForecastListEntity.getCode()){
            case "301":
                temp_weather_img.setImageResource(R.mipmap.weather301);
                break;
            case "306":
                temp_weather_img.setImageResource(R.mipmap.weather306);
                break;
            case "307":
                temp_weather_img.setImageResource(R.mipmap.weather307);
                break;
            case "310":
                temp_weather_img.setImageResource(R.mipmap.weather310);
                break;
            case "100":
                temp_weather_img.setImageResource(R.mipmap.weather100);
                break;
            case "504":
                temp_weather_img.setImageResource(R.mipmap.weather504);
                break;
            case "444":
                temp_weather_img.setImageResource(R.mipmap.weather444);
                break;
            case "503":
                temp_weather_img.setImageResource(R.mipmap.weather503);
                break;
            case "406":
                temp_weather_img.setImageResource(R.mipmap.weather406);
                break;
            case "405":
                temp_weather_img.setImageResource(R.mipmap.weather405);
                break;
            case "404":
                temp_weather_img.setImageResource(R.mipmap.weather404);
                break;
            case "403":
                temp_weather_img.setImageResource(R.mipmap.weather403);
                break;
            case "402":
                temp_weather_img.setImageResource(R.mipmap.weather402);
                break;
            case "401":
                temp_weather_img.setImageResource(R.mipmap.weather401);
                break;
            case "400":
                temp_weather_img.setImageResource(R.mipmap.weather400);
                break;
            case "313":
                temp_weather_img.setImageResource(R.mipmap.weather313);
                break;
            case "312":
                temp_weather_img.setImageResource(R.mipmap.weather312);
                break;
            case "311":
                temp_weather_img.setImageResource(R.mipmap.weather311);
                break;
            case "305":
                temp_weather_img.setImageResource(R.mipmap.weather305);
                break;
            case "302":
                temp_weather_img.setImageResource(R.mipmap.weather302);
                break;
            case "101":
                temp_weather_img.setImageResource(R.mipmap.weather101);
                break;
        }
    }
}
