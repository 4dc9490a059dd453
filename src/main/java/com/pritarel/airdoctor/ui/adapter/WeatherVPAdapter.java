/*
 * Pages daily forecast entries in a ViewPager. For each page, instantiateItem inflates
 * item_weather and binds its views into this adapter's own fields. It then fills in the icon, the
 * localized description, the temperature range, the humidity and the date, and adds the view to
 * the container. The view itself is the page key: isViewFromObject compares it and destroyItem
 * removes it. Because the fields are shared, they point at the views of the most recently created
 * page and are meant for use only inside instantiateItem.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.DailyForcase;
import com.pritarel.airdoctor.utils.AppUtils;

import java.util.ArrayList;

public class WeatherVPAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<DailyForcase.DailyForecastListEntity> entities;
    /**
     * The unit suffix is read once from temp_per and appended to both temperatures.
     */
    private String temp;
    /**
     * These five fields are rebound on every instantiateItem, so they hold only the newest page's
     * views.
     */
    @BindView(R.id.temp_weather_tv)
    TextView temp_weather_tv;
    @BindView(R.id.temp_weather_date)
    TextView temp_weather_date;
    @BindView(R.id.temp_weather_temp)
    TextView temp_weather_temp;
    @BindView(R.id.temp_weather_hum)
    TextView temp_weather_hum;
    @BindView(R.id.temp_weather_img)
    ImageView temp_weather_img;

    public WeatherVPAdapter(Context context, ArrayList<DailyForcase.DailyForecastListEntity> entities) {
        this.entities = entities;
        this.context = context;
        temp = context.getResources().getString(R.string.temp_per);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        return entities != null && entities.size() > 0 ? entities.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison, because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, so the container attaches it later through addView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_weather, null);
        // Binding must come before setWeatherImg and the setText calls below, since they write
        // through the freshly bound fields.
        ButterKnife.bind(this, view);

        DailyForcase.DailyForecastListEntity entity = entities.get(position);
        setWeatherImg(entity);

        // The locale checks run in order and the first match wins: French, then mainland China,
        // then Traditional Chinese, and English for everything else.
        if (AppUtils.isFrenchLocale(context)) {
            temp_weather_tv.setText(entity.getTxt().getFr());
        } else if (AppUtils.isMainlandChina(context)) {
            temp_weather_tv.setText(entity.getTxt().getZh());
        } else if (AppUtils.isTraditionalChinese(context)) {
            temp_weather_tv.setText(entity.getTxt().getZhTw());
        } else {
            temp_weather_tv.setText(entity.getTxt().getEn());
        }

        // With a maximum of 28 and a minimum of 20, this shows "28", the suffix, "~", "20" and the
        // suffix again.
        temp_weather_temp.setText(entity.getTmpMax() + temp + "~" + entity.getTmpMin() + temp);
        // A humidity of "0" shows the weather_na_hint text, while "65" shows "65%".
        temp_weather_hum.setText(entity.getHum().equals("0") ? context.getString(R.string.weather_na_hint) : entity.getHum() + "%");
        // The literal date "2016-00-00" is shown as "00-00" without formatting; any other date
        // goes to AppUtils.formatDateWithWeekday.
        if (entity.getTime().equals("2016-00-00")) {
            temp_weather_date.setText("00-00");
        } else {
            temp_weather_date.setText(AppUtils.formatDateWithWeekday(context, entity.getTime()));
        }
        // The view is added to the container before it is returned, so it can be displayed and
        // later found as this page's key.
        container.addView(view);

        return view;
    }

    /**
     * Sets the icon whose mipmap number matches the entry code; codes not listed leave the freshly
     * inflated image as the layout defines it.
     */
    private void setWeatherImg(DailyForcase.DailyForecastListEntity entity) {
        // A null code throws a NullPointerException from the string switch.
        switch (entity.getCode()) {
            case "100":
                temp_weather_img.setImageResource(R.mipmap.weather100);
                break;
            case "101":
                temp_weather_img.setImageResource(R.mipmap.weather101);
                break;
            case "301":
                temp_weather_img.setImageResource(R.mipmap.weather301);
                break;
            case "302":
                temp_weather_img.setImageResource(R.mipmap.weather302);
                break;
            case "305":
                temp_weather_img.setImageResource(R.mipmap.weather305);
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
            case "311":
                temp_weather_img.setImageResource(R.mipmap.weather311);
                break;
            case "312":
                temp_weather_img.setImageResource(R.mipmap.weather312);
                break;
            case "313":
                temp_weather_img.setImageResource(R.mipmap.weather313);
                break;
            case "400":
                temp_weather_img.setImageResource(R.mipmap.weather400);
                break;
            case "401":
                temp_weather_img.setImageResource(R.mipmap.weather401);
                break;
            case "402":
                temp_weather_img.setImageResource(R.mipmap.weather402);
                break;
            case "403":
                temp_weather_img.setImageResource(R.mipmap.weather403);
                break;
            case "404":
                temp_weather_img.setImageResource(R.mipmap.weather404);
                break;
            case "405":
                temp_weather_img.setImageResource(R.mipmap.weather405);
                break;
            case "406":
                temp_weather_img.setImageResource(R.mipmap.weather406);
                break;
            case "444":
                temp_weather_img.setImageResource(R.mipmap.weather444);
                break;
            case "503":
                temp_weather_img.setImageResource(R.mipmap.weather503);
                break;
            case "504":
                temp_weather_img.setImageResource(R.mipmap.weather504);
                break;
        }
    }
}
