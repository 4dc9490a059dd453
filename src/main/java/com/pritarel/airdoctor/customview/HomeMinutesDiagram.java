package com.pritarel.airdoctor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.bean.PmDataRecord;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Curve of one day's readings by minute on the grid of HomeDiagram: one column per hour, labelled
 * 00:00 to 23:00. Each record is placed by the hour and minute of its yyyyMMddHHmm time.
 */
public class HomeMinutesDiagram extends View {

    private final long[] times;
    private final int[] values;
    private final int maxValue;
    private final float unit, columnWidth;
    private final DecimalFormat hourFormat = new DecimalFormat("00");
    private final Paint gridPaint, labelPaint, linePaint;

    /**
     * @param records PMInfo (older database, value pm25) or PmDataRecord (value pmValue)
     */
    public HomeMinutesDiagram(Context context, List<?> records, int maxValue) {
        super(context);
        this.maxValue = (maxValue / 100 + 1) * 100;
        times = new long[records.size()];
        values = new int[records.size()];
        for (int i = 0; i < records.size(); i++) {
            Object record = records.get(i);
            if (record instanceof PMInfo) {
                times[i] = Long.parseLong(((PMInfo) record).getTime());
                values[i] = ((PMInfo) record).getPm25();
            } else {
                times[i] = ((PmDataRecord) record).getTime();
                values[i] = ((PmDataRecord) record).getPmValue();
            }
        }
        unit = getResources().getDimension(R.dimen.historyscore_tb);
        columnWidth = unit * 4.2f;

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(unit * 0.1f);
        gridPaint.setColor(0xff023042);

        labelPaint = new Paint();
        labelPaint.setTextSize(unit * 1.0f);
        labelPaint.setColor(0xffffffff);

        linePaint = new Paint();
        linePaint.setStrokeWidth(unit * 0.1f);
        linePaint.setColor(0xffffffff);
        linePaint.setAntiAlias(true);

        setLayoutParams(new ViewGroup.LayoutParams((int) (24 * columnWidth + unit * 0.4f), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private float xOf(long time) {
        long hour = time / 100 % 100;
        long minute = time % 100;
        return columnWidth * (hour + minute / 60f) + unit * 0.2f;
    }

    private float yOf(int value, float scale) {
        return getHeight() - unit * 1.5f - value * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        float plotHeight = getHeight() - unit * 3;
        for (int i = 0; i <= 5; i++) {
            float y = getHeight() - unit * 1.5f - plotHeight * i / 5;
            canvas.drawLine(unit * 0.2f, y, getWidth(), y, gridPaint);
        }
        for (int i = 0; i < 24; i++) {
            float x = columnWidth * i + unit * 0.2f;
            canvas.drawLine(x, unit * 1.5f, x, getHeight() - unit * 1.5f, gridPaint);
            canvas.drawText(hourFormat.format(i) + ":00", x, getHeight() - unit * 0.2f, labelPaint);
        }
        float scale = plotHeight / maxValue;
        for (int i = 0; i < values.length - 1; i++) {
            canvas.drawLine(xOf(times[i]), yOf(values[i], scale), xOf(times[i + 1]), yOf(values[i + 1], scale), linePaint);
        }
    }
}
