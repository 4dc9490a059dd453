package com.pritarel.airdoctor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.airdoctor.R;

/**
 * Left scale of the charts: the values at the five grid lines of HomeDiagram and
 * HomeMinutesDiagram, from 0 at the bottom to the rounded maximum at the top.
 */
public class HomeDiagramLeft extends View {

    private final int maxValue;
    private final float unit;
    private final Paint labelPaint;

    public HomeDiagramLeft(Context context, int maxValue) {
        super(context);
        // Rounded up like the charts beside it, so the labels meet their grid lines.
        this.maxValue = (maxValue / 100 + 1) * 100;
        unit = getResources().getDimension(R.dimen.historyscore_tb);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(unit * 1.0f);
        labelPaint.setColor(0xffffffff);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        setLayoutParams(new ViewGroup.LayoutParams((int) (unit * 4), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i <= 5; i++) {
            float y = getHeight() - unit * 1.5f - (getHeight() - unit * 3) * i / 5;
            canvas.drawText(String.valueOf(maxValue * i / 5), getWidth() - unit * 0.3f, y + unit * 0.4f, labelPaint);
        }
    }
}
