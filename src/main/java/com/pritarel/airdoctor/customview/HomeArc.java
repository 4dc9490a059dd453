/*
 * Circular gauge for an air-quality value: two full rings, a progress arc, the "PM 2.5" label, a
 * counting number and a level text. setAqi builds the paints and rectangles from one dimension
 * unit and picks the level text and arc color by locale and aqi band. It then starts a thread that
 * grows sweepAngle and displayValue in small steps and calls postInvalidate, so onDraw repaints on
 * the UI thread. Every setAqi call starts another such thread, which writes both fields while
 * onDraw reads them.
 */
package com.pritarel.airdoctor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.utils.AppUtils;

public class HomeArc extends View{

    /**
     * Degrees of the progress arc, drawn clockwise from the top.
     */
    private float sweepAngle=0.0f;
    /**
     * The value that fills the ring: each step adds 360/300 = 1.2 degrees.
     */
    private int maxValue=300;
    private int displayValue;
    private int aqi;
    private String levelText;
    /**
     * Pixel size of R.dimen.historyscore_tb; every size and position below is a multiple of it.
     */
    private float unit;
    private RectF outerRect,innerRect,progressRect;
    private Paint backgroundPaint,innerRingPaint,progressPaint,labelPaint,valuePaint,levelPaint;
    /**
     * maxValue is not used; only aqi drives the view.
     */
    public HomeArc(Context context, int aqi,int maxValue) {
        super(context);
        setAqi(aqi);
    }

    public void setAqi(int aqi){
        this.aqi=aqi;
        unit=getResources().getDimension(R.dimen.historyscore_tb);
        backgroundPaint=new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xffc4d5e0);
        // Thin strokes for the two fixed rings; the progress arc below is three times as thick.
        backgroundPaint.setStrokeWidth(unit*0.1f);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        innerRingPaint=new Paint();
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setColor(0xff142e3f);
        innerRingPaint.setStrokeWidth(unit*0.1f);
        innerRingPaint.setStyle(Paint.Style.STROKE);

        progressPaint=new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setTextSize(unit*6f);
        progressPaint.setStrokeWidth(unit*0.3f);
        progressPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint.setStyle(Paint.Style.STROKE);

        valuePaint= new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(0xffc4d5e0);
        valuePaint.setTextSize(unit*5.5f);
        valuePaint.setStrokeWidth(unit*0.1f);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        labelPaint=new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(0xffc4d5e0);
        labelPaint.setTextSize(unit*1.8f);
        labelPaint.setStrokeWidth(unit*0.1f);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        levelPaint=new Paint();
        levelPaint.setAntiAlias(true);
        levelPaint.setColor(0xffc4d5e0);
        levelPaint.setTextSize(unit*1.8f);
        levelPaint.setStrokeWidth(unit*0.1f);
        levelPaint.setTextAlign(Paint.Align.CENTER);

        outerRect=new RectF();
        // The three rectangles are nested squares 17, 16 and 15 units wide, all centered at x=12,
        // y=10.5 units, which is where onDraw centers its text.
        outerRect.set(unit*3.5f, unit*2f, unit*20.5f, unit*19f);
        innerRect=new RectF();
        innerRect.set(unit*4f, unit*2.5f, unit*20f, unit*18.5f);// 设置个新的长方形
        progressRect=new RectF();
        progressRect.set(unit*4.5f, unit*3f, unit*19.5f, unit*18f);

        // The bands are the same in each locale: above 250, above 150, above 115, above 75, above
        // 35, and the rest. Each pair of adjacent bands shares one arc color, so aqi 120 gets the
        // third band's text but the same color as aqi 80.
        if (AppUtils.isMainlandChina(getContext())) {
            if (aqi>250){
                levelText="严重污染";
                progressPaint.setColor(0xffff0000);
            } else if(aqi>150){
                levelText="重度污染";
                progressPaint.setColor(0xffff0000);
            }else if(aqi>115){
                levelText="中度污染";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>75){
                levelText="轻度污染";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>35){
                levelText="良";
                progressPaint.setColor(0xff2edcff);
            }else{
                levelText="优";
                progressPaint.setColor(0xff2edcff);
            }
        } else if (AppUtils.isTraditionalChinese(getContext())){
            if (aqi>250){
                levelText="嚴重污染";
                progressPaint.setColor(0xffff0000);
            } else if(aqi>150){
                levelText="重度污染";
                progressPaint.setColor(0xffff0000);
            }else if(aqi>115){
                levelText="中度污染";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>75){
                levelText="輕度污染";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>35){
                levelText="良";
                progressPaint.setColor(0xff2edcff);
            }else{
                levelText="優";
                progressPaint.setColor(0xff2edcff);
            }
        }else {
            // English labels are longer, so the level text shrinks from 1.8 to 1.3 units.
            levelPaint.setTextSize(unit*1.3f);
            if (aqi>250){
                levelText="Severely polluted";
                progressPaint.setColor(0xffff0000);
            } else if(aqi>150){
                levelText="Heavily polluted";
                progressPaint.setColor(0xffff0000);
            }else if(aqi>115){
                levelText="Moderately polluted";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>75){
                levelText="Lightly polluted ";
                progressPaint.setColor(0xfffdd544);
            }else if(aqi>35){
                levelText="Moderate";
                progressPaint.setColor(0xff2edcff);
            }else{
                levelText="Good";
                progressPaint.setColor(0xff2edcff);
            }
        }
        // Sets a square of 19.5 units; onMeasure then widens it.
        setLayoutParams(new ViewGroup.LayoutParams((int)(unit*19.5f), (int)(unit*19.5f)));
        //进度调节，根据 环境指数，转动角度
        new Thread() {
            public void run(){
                int index=0;
                while(true){
                    switch (index) {
                        case 0:
                            try {
                                // 100 ms pause before the arc starts moving; if the sleep is
                                // interrupted, index stays 0 and the pause repeats.
                                Thread.sleep(100);
                                index=1;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                // 5 ms per step, so aqi 100 takes about half a second to reach its
                                // value.
                                Thread.sleep(5);
                                sweepAngle+=360f/maxValue;
                                // The compound assignment truncates to int: 0 + 300/180f = 1.67
                                // becomes 1. The number therefore rises by exactly 1 per step
                                // while the arc grows 360/maxValue degrees, so an aqi of 100 ends
                                // at a 120-degree sweep and 300 at the full ring.
                                displayValue+=maxValue/180f;
                                // postInvalidate, because this background thread must not call
                                // invalidate directly.
                                postInvalidate();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // The count stops once it passes 300 and then shows the real aqi: for aqi 400
                    // it stops at 301 with the arc a full ring, then jumps to 400. Aqi 0 matches
                    // before any step, leaving an empty arc.
                    if(displayValue>maxValue){
                        displayValue=aqi;
                        // Only clears the thread's interrupt flag; the break is what ends the
                        // thread.
                        Thread.interrupted();
                        break;
                    }else if(displayValue==aqi){
                        Thread.interrupted();
                        break;
                    }
                }
            }
        }.start();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles start at 3 o'clock and grow clockwise, so -90 starts each ring and the arc at the
        // top.
        canvas.drawArc(outerRect, -90f, 360f, false, backgroundPaint); //绘制园弧s
        canvas.drawArc(innerRect, -90f, 360f, false, innerRingPaint); //绘制园弧e
        canvas.drawArc(progressRect, -90f, sweepAngle, false, progressPaint);
        // Align.CENTER centers each text on x=12 units, the rings' center; the baselines step down
        // at 7.5, 12.5 and 15.5 units.
        canvas.drawText("PM 2.5", unit*12, unit*7.5f, labelPaint); //绘制内容e
        canvas.drawText(String.valueOf(displayValue), unit*12, unit*12.5f, valuePaint); //绘制内容e
        canvas.drawText(levelText, unit*12, unit*15.5f, levelPaint); //绘制内容e
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // (int)unit is truncated before doubling, so a unit of 10.5 px adds 20; the sum is passed
        // to makeMeasureSpec as the size, with EXACTLY mode.
        widthMeasureSpec=widthMeasureSpec+(int)unit*2;
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
