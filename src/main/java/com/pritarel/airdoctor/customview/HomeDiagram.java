/*
 * Hourly line chart with one column 4.2 units wide per value, labeled by index as "00:00", "01:00"
 * and so on, with a point marker and a number above each positive value. setValues stores the
 * list, builds the paints and sizes the view's width to the column count. onDraw draws the grid
 * and then the line, scaling values against the view's current height and a ceiling rounded up
 * from the constructor's maxValue.
 */
package com.pritarel.airdoctor.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.airdoctor.R;

import java.text.DecimalFormat;
import java.util.List;

public class HomeDiagram extends View {

    private List<Integer> values;
    /**
     * scale is recomputed in every drawLines call because it depends on getHeight().
     */
    private float unit,columnWidth, scale;//y轴上的刻度间分割
    private DecimalFormat hourFormat;
    private Paint gridPaint,labelPaint,linePaint;
    private Bitmap pointBitmap;
    private int maxValue;

    public HomeDiagram(Context context,List<Integer> values,int maxValue) {
        super(context);
        // Integer division rounds up past the next hundred: 250 gives 300, 300 gives 400, and 0
        // gives 100.
        this.maxValue=(maxValue/100+1)*100;
        hourFormat = new DecimalFormat("00");
        setValues(values);
    }

    //绘制折线图
    public void drawLines(Canvas canvas) {
        // Pixels per value unit over the plot area, which is the height less 1.5 units at top and
        // bottom; the ceiling value lands on the top margin.
        scale = (getHeight()-unit*3)/maxValue;
        // Each pass draws one segment and its start point, so n values give n-1 segments, and a
        // single value draws no line or marker.
        for (int i = 0; i < values.size()-1; i++) {
            int x1=i, y1=values.get(i);
            int x2=i+1,y2=values.get(x2);
            float startX=columnWidth*x1+unit*0.2f;
            float startY=getHeight()-unit*1.5f-(y1*scale);
            float stopX=columnWidth*x2+unit*0.2f;
            float stopY=getHeight()-unit*1.5f-(y2*scale);

            // Zero or negative values get a point and a line but no number.
            if (values.get(x1)>0){
                canvas.drawText(""+String.valueOf(values.get(x1)),startX+unit*0.2f,startY-unit*0.4f,labelPaint);
            }
            canvas.drawLine(startX,startY,stopX,stopY,linePaint);
            // The last point has no segment of its own, so its label and marker are drawn during
            // the final pass.
            if (x1==values.size()-2 && values.get(x2)>0){
                canvas.drawText(""+String.valueOf(values.get(x2)),stopX+unit*0.2f,stopY-unit*0.4f,labelPaint);
            }
            canvas.drawBitmap(pointBitmap, startX - pointBitmap.getWidth() / 2, startY - pointBitmap.getHeight() / 2, null);
            if (x1==values.size()-2){
                canvas.drawBitmap(pointBitmap, stopX - pointBitmap.getWidth() / 2, stopY - pointBitmap.getHeight() / 2, null);
            }
        }
    }
    //绘制网格
    public void drawGrid(Canvas canvas) {
        //消除画布锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Horizontal lines are a fifth of the plot height apart, so with a ceiling of 300 each
        // step stands for 60, and index 5 lies on the top margin. The index is formatted to two
        // digits, so index 7 reads "07:00".
        for (int i = 0; i < values.size(); i++) {
            //绘制从下到上的网格
            canvas.drawLine(unit*0.2f, getHeight() - unit*1.5f  - (getHeight() - unit*3) * i / 5, getWidth(),
                    getHeight() - unit*1.5f - (getHeight() - unit*3) * i / 5, gridPaint);
            // 绘制从左到右的网格
            canvas.drawLine(columnWidth*i + unit*0.2f, unit*1.5f, columnWidth*i + unit*0.2f, getHeight() - unit*1.5f, gridPaint);
            //取前面两个数字为x轴座标值，格式：07:00
            canvas.drawText(hourFormat.format(i) + ":00", columnWidth*i + unit*0.2f, getHeight()-unit*0.2f, labelPaint);
        }
    }
    public void setValues(List<Integer> values){
        // Null or empty keeps the earlier state; from the constructor this leaves values null, and
        // onDraw then draws nothing.
        if (values==null || values.size()==0){
            return;
        }
        this.values = values;
        unit=getResources().getDimension(R.dimen.historyscore_tb);
        columnWidth=unit*4.2f;

        gridPaint=new Paint();
        gridPaint.setStrokeWidth(unit*0.1f);
        gridPaint.setTextSize(unit*1.2f);
        gridPaint.setColor(0xff023042);

        labelPaint = new Paint();
        labelPaint.setTextSize(unit*1.0f);
        labelPaint.setColor(0xffffffff);
        labelPaint.setStrokeWidth(unit*2.8f);

        linePaint=new Paint();
        linePaint.setStrokeWidth(unit*0.1f);
        linePaint.setColor(0xffffffff);
        linePaint.setAntiAlias(true);
        pointBitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.icon_point_blue);

        // Width is the count times 4.2 units, so 24 values take 100.8 units; height fills the
        // parent.
        setLayoutParams(new ViewGroup.LayoutParams((int)(this.values.size()*columnWidth), ViewGroup.LayoutParams.MATCH_PARENT));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (values==null || values.size()==0){
            return;
        }
        //绘制网格
        drawGrid(canvas);
        //绘制折线
        drawLines(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding zero leaves the incoming value unchanged; it is re-wrapped as an EXACTLY spec.
        widthMeasureSpec=(int)(widthMeasureSpec+unit*0f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

}
