/*
 * Draws dashed horizontal reference lines and two polylines, one for temperature and one for
 * humidity, from point lists given in view pixels. setPoints stores the data and schedules a
 * redraw. onDraw then paints the reference lines first and both curves over them, temperature
 * before humidity. A single Path and the pointF and mIndex fields are reused as scratch across
 * every draw step.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.dravafen.app.R;

import java.util.ArrayList;

public class ThCurveView extends View {
    
    private Paint mTempCurvePaint, mHumidityCurvePaint;
    private Paint mVirtualLinePaint;
    private PointF pointF;
    private Path mPath = new Path();
    private float mDesity;
    /**
     * Given in dp; init converts it to pixels with the display density.
     */
    private int mMarginVertical = 4;
    private int mMarginHorizontal = 2;
    private int mIndex;
    private ArrayList<PointF> mTempPoints, mHumidityPoints;
    /**
     * Y positions in pixels for the two reference lines of each kind. Index 0 and 1 are read.
     */
    private int[] mTempLine, mHumidityLine;

    public ThCurveView(Context context) {
        super(context);
        init(context);
    }
    
    public ThCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ThCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public ThCurveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both humidity lines are drawn whenever the array is set, with no range check.
        if(mHumidityLine != null){
            mPath.reset();
            mPath.moveTo(0, mHumidityLine[0]);
            mPath.lineTo(getWidth(), mHumidityLine[0]);
            canvas.drawPath(mPath, mVirtualLinePaint);
            mPath.reset();
            mPath.moveTo(0, mHumidityLine[1]);
            mPath.lineTo(getWidth(), mHumidityLine[1]);
            canvas.drawPath(mPath, mVirtualLinePaint);
        }
        if(mTempLine != null){
            // A negative temperature y means that line is not drawn.
            if(mTempLine[0] >= 0){
                mPath.reset();
                mPath.moveTo(0, mTempLine[0]);
                mPath.lineTo(getWidth(), mTempLine[0]);
                canvas.drawPath(mPath, mVirtualLinePaint);
            }
            if(mTempLine[1] >= 0){
                mPath.reset();
                mPath.moveTo(0, mTempLine[1]);
                mPath.lineTo(getWidth(), mTempLine[1]);
                canvas.drawPath(mPath, mVirtualLinePaint);
            }
        }
        drawTemperatureCurve(canvas);
        drawHumidityCurve(canvas);
    }
    
    /**
     * Stores the references without copying, so later changes to these lists show up on the next
     * draw. invalidate schedules that draw.
     */
    public void setPoints(ArrayList<PointF> tempPoints, ArrayList<PointF> humidityPoints, int[] tempLine, int[] humidityLine){
        mTempPoints = tempPoints;
        mHumidityPoints = humidityPoints;
        mTempLine = tempLine;
        mHumidityLine = humidityLine;
        invalidate();
    }
    
    private void init(Context context){
        Resources resources = context.getResources();
        mDesity = resources.getDisplayMetrics().density;
        mMarginVertical = (int) (mMarginVertical * mDesity);
        mMarginHorizontal = (int) (mMarginHorizontal * mDesity);
        mTempCurvePaint = new Paint();
        mTempCurvePaint.setColor(resources.getColor(R.color.sense_th_temperature));
        mTempCurvePaint.setStrokeWidth(2 * mDesity);
        mTempCurvePaint.setStyle(Style.STROKE);
        mHumidityCurvePaint = new Paint();
        mHumidityCurvePaint.setColor(resources.getColor(R.color.sense_th_humidity));
        mHumidityCurvePaint.setStrokeWidth(2 * mDesity);
        mHumidityCurvePaint.setStyle(Style.STROKE);
        mVirtualLinePaint = new Paint();
        mVirtualLinePaint.setColor(resources.getColor(R.color.sense_white2));
        mVirtualLinePaint.setStyle(Style.STROKE);
        mVirtualLinePaint.setStrokeWidth(1 * mDesity);
        // Dashes are 6 dp long with 4 dp gaps, with a phase offset of 1 px.
        DashPathEffect effect = new DashPathEffect(new float[]{6 * mDesity, 4 * mDesity}, 1);
        mVirtualLinePaint.setPathEffect(effect);
    }
    
    private void drawTemperatureCurve(Canvas canvas){
        if(mTempPoints != null && mTempPoints.size() > 0){
            // The path is reset because the reference lines left their last segment in the shared
            // mPath.
            mPath.reset();
            pointF = mTempPoints.get(0);
            // Points are used as given, with no scaling. A list with one point yields only a
            // moveTo, so nothing visible is stroked.
            mPath.moveTo(pointF.x, pointF.y);
            for(mIndex = 1; mIndex < mTempPoints.size(); mIndex++){
                pointF = mTempPoints.get(mIndex);
                mPath.lineTo(pointF.x, pointF.y);
            }
            canvas.drawPath(mPath,mTempCurvePaint);
        }
    }
    
    private void drawHumidityCurve(Canvas canvas){
        if(mHumidityPoints != null && mHumidityPoints.size() > 0){
            // Reset so the temperature curve just drawn is not stroked again in the humidity
            // color.
            mPath.reset();
            pointF = mHumidityPoints.get(0);
            mPath.moveTo(pointF.x, pointF.y);
            for(mIndex = 1; mIndex < mHumidityPoints.size(); mIndex++){
                pointF = mHumidityPoints.get(mIndex);
                mPath.lineTo(pointF.x, pointF.y);
            }
            canvas.drawPath(mPath, mHumidityCurvePaint);
        }
    }
}
