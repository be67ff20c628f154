/*
 * Draws a calorie bar chart: a unit label at top right, five y-axis values, x-axis labels with
 * ticks, shaded vertical bands, and one rounded bar per interval. draw runs the steps in a fixed
 * order because later steps read sizes that earlier steps measure and store in fields. drawText
 * sets mTextH and drawAxisY sets mAxisYTextW and mAxisYTextH, which the bar and band geometry then
 * use. The field interval is shared scratch: it holds vertical label spacing in drawAxisY and
 * horizontal slot width everywhere else.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravafen.app.R;
import com.dravafen.app.model.SportIntervalInfo;
import com.dravafen.app.server.SportCellReq;
import com.dravafen.app.util.ScreenConfig;

import java.util.List;

public class SportView extends View {
    
    private List<SportIntervalInfo> mSportIntervalInfo;
    private int[] mAxisY;
    private Paint mTextPaint, mTextPaint1, mLinePaint, mRectPaint;
    private Paint mBarPaint;
    private FontMetrics mFontMetrics;
    private int mAxisXTextW, mAxisXTextH;
    private int mAxisYTextW, mAxisYTextH;
    private int mTextW, mTextH;
    /**
     * Calorie value that maps to the full plot height in drawBar.
     */
    private int mMaxCal;
    private int mBottom;
    private int mSpaceW;
    /**
     * Reused: vertical gap between y labels in drawAxisY, horizontal slot width in the other draw
     * steps.
     */
    private int interval;
    private int mRoundradiu;
    private String mUnitDesc;
    /**
     * Minimum bar height in pixels, so a zero-calorie interval still shows a bar.
     */
    private int mZeroBarH;
    private RectF mRectF;
    
    public SportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    public SportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public SportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SportView(Context context) {
        super(context);
        init(context);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The chart is painted after super.draw, so it sits on top of whatever the base View
        // draws.
        super.draw(canvas);
        drawText(canvas);
        drawAxisY(canvas);
        drawAxisX(canvas);
        drawRect(canvas);
        drawBar(canvas);
    }
    
    /**
     * Stores the references only and requests no redraw. drawAxisY reads indices 0 to 4 of aixsY,
     * so it needs at least five values.
     */
    public void initData(List<SportIntervalInfo> sportIntervalInfo, int[] aixsY, int maxCal){
        mSportIntervalInfo = sportIntervalInfo;
        mAxisY = aixsY;
        mMaxCal = maxCal;
    }
    
    private void init(Context context){
        Resources resources = context.getResources();
        mTextPaint = new Paint();
        mTextPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_smaller));
        mTextPaint.setColor(resources.getColor(R.color.sense_white12));
        mTextPaint1 = new Paint();
        mTextPaint1.setTextSize(resources.getDimensionPixelSize(R.dimen.font_small));
        mTextPaint1.setColor(resources.getColor(R.color.sense_white2));
        mLinePaint = new Paint();
        mLinePaint.setColor(resources.getColor(R.color.sense_white1));
        mLinePaint.setStrokeWidth(1 * ScreenConfig.ScreenDesity);
        mRectPaint = new Paint();
        mRectPaint.setColor(resources.getColor(R.color.sense_white01));
        mRectPaint.setStyle(Style.FILL_AND_STROKE);
        mBarPaint = new Paint();
        mBarPaint.setColor(resources.getColor(R.color.sense_sport));
        mBarPaint.setStyle(Style.FILL_AND_STROKE);
        mZeroBarH = resources.getDimensionPixelSize(R.dimen.zero_bar_height);
        // Corner radius is 4 units scaled by ScreenConfig.ScreenDesity.
        mRoundradiu = (int) (4 * ScreenConfig.ScreenDesity);
        mUnitDesc = resources.getString(R.string.sport_detail_unit);
        mRectF = new RectF();
    }
    
    private void drawText(Canvas canvas){
        if(mSportIntervalInfo != null && mSportIntervalInfo.size() > 0){
            mTextW = (int) mTextPaint1.measureText(mUnitDesc);
            mFontMetrics = mTextPaint1.getFontMetrics();
            // Line height is the ceiling of descent minus top, plus 2 px of padding. drawAxisY and
            // drawBar use this as the top offset of the plot.
            mTextH = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top) + 2);
            // Right-aligns the unit text, inset by the pixel width of the first x label, with its
            // baseline one line height down.
            canvas.drawText(mUnitDesc, getWidth() - mTextPaint.measureText(SportCellReq.mAxisX[0]) - mTextW, mTextH, mTextPaint1);
        }
    }
    
    private void drawBar(Canvas canvas){
        if(mSportIntervalInfo != null && mSportIntervalInfo.size() > 0){
            // The plot width between the two y-label gutters is split by list size minus one. For
            // example, width 1000, gutter 40 and 25 entries give 920 / 24 = 38 px per slot
            // (integer division).
            interval = (getWidth() - 2 * mAxisYTextW) / (mSportIntervalInfo.size() - 1);
            float start = mAxisYTextW;
            int startYBottom = (int) (getHeight() - 2 * mAxisXTextH - 5 * ScreenConfig.ScreenDesity - mTextH);
            // Each bar is inset by a seventh of its slot on both sides, at least 1 px. A 38 px
            // slot gives a 5 px inset and a 28 px bar.
            mSpaceW = interval / 7;
            if(mSpaceW < 1){
                mSpaceW = 1;
            }
            for(int i = 0; i < mSportIntervalInfo.size(); i++){
                mRectF.left = start + i * interval + mSpaceW;
                // Heights are linear in mCalories over mMaxCal, plus mZeroBarH. With bottom 500,
                // mZeroBarH 4, mTextH 30 and mMaxCal 200, calories 0 puts the top at 496, and 200
                // puts it at 30, the top of the plot.
                mRectF.top = (float) (startYBottom - mSportIntervalInfo.get(i).mCalories * (startYBottom - mZeroBarH - mTextH) / mMaxCal - mZeroBarH);
                mRectF.right = start + (i + 1) * interval - mSpaceW;
                mRectF.bottom = startYBottom;
                canvas.drawRoundRect(mRectF, mRoundradiu, mRoundradiu, mBarPaint);
            }
        }
    }
    
    private void drawRect(Canvas canvas){
        if(mSportIntervalInfo != null && mSportIntervalInfo.size() > 0){
            interval = (getWidth() - 2 * mAxisYTextW) / (mSportIntervalInfo.size() - 1);
            // The bands start 1.5 slots in, at the first x tick.
            float start = mAxisYTextW + interval * 1.5f;
            int startYBottom = (int) (getHeight() - 2 * mAxisXTextH - 5 * ScreenConfig.ScreenDesity - mZeroBarH -mTextH);
            // One band per pair of x labels, each 9 slots wide and every 18 slots apart, so bands
            // and gaps alternate between adjacent ticks.
            for(int i = 0; i < SportCellReq.mAxisX.length / 2; i++){
                canvas.drawRect(start + i * 18 * interval, mAxisYTextH / 2 + mTextH, 
                        start + i * 18 * interval + 9 * interval, startYBottom, mRectPaint);
            }
        }
    }
    
    private void drawAxisY(Canvas canvas){
        if(mAxisY != null){
            mAxisXTextW = (int) mTextPaint.measureText(SportCellReq.mAxisX[0]);
            mFontMetrics = mTextPaint.getFontMetrics();
            mAxisXTextH = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top) + 2);
            int startYBottom = (int) (getHeight() - 2 * mAxisXTextH - 5 * ScreenConfig.ScreenDesity - mZeroBarH - mTextH);
            // The gutter width is the measured width of mAxisY[4], and every label is centered
            // within it.
            mAxisYTextW = (int) mTextPaint.measureText(String.valueOf(mAxisY[4]));
            mFontMetrics = mTextPaint.getFontMetrics();
            mAxisYTextH = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top) + 2);
            // The vertical space left after five label heights and the top offset is split into
            // four equal gaps between the five labels.
            interval = (startYBottom - 5 * mAxisYTextH - mTextH) / 4;
            // Goes from the top label down. mAxisY[4] has its baseline at mTextH + one label
            // height; mAxisY[0] has 5 label heights and 4 gaps below mTextH, which lands near
            // startYBottom.
            for(int i = 4; i >= 0; i--){
                canvas.drawText(String.valueOf(mAxisY[i]), (mAxisYTextW - mTextPaint.measureText(String.valueOf(mAxisY[i]))) / 2f, 
                        mTextH + (5 - i) * mAxisYTextH + (4 - i) * interval, mTextPaint);
            }
        }
    }
    
    private void drawAxisX(Canvas canvas){
        if(mSportIntervalInfo != null && mSportIntervalInfo.size() > 0){
            mAxisXTextW = (int) mTextPaint.measureText(SportCellReq.mAxisX[0]);
            mFontMetrics = mTextPaint.getFontMetrics();
            mAxisXTextH = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top) + 2);
            mBottom = mAxisXTextH / 2;
            interval = (getWidth() - 2 * mAxisYTextW) / (mSportIntervalInfo.size() - 1);
            for(int i = 0; i < SportCellReq.mAxisX.length; i++){
                // Labels are centered on ticks placed 1.5 slots in from the gutter and then every
                // 9 slots. The baseline sits one label height plus mTextH above the view bottom.
                canvas.drawText(SportCellReq.mAxisX[i], (float) (mAxisYTextW + interval * 1.5 + i * 9 * interval - mAxisXTextW / 2),  
                        getHeight() - mAxisXTextH - mTextH, mTextPaint);
            }
            // The baseline runs between the two gutters, one label height above the x labels.
            canvas.drawLine(mAxisYTextW, getHeight() - 2 * mAxisXTextH - mTextH, 
                    getWidth() - mAxisYTextW, getHeight() - 2 * mAxisXTextH - mTextH, mLinePaint);
            interval = (getWidth() - 2 * mAxisYTextW) / (mSportIntervalInfo.size() - 1);
            float start = mAxisYTextW + interval * 1.5f;
            for(int i = 0; i < SportCellReq.mAxisX.length; i++){
                // Each tick rises 4 density units above the baseline, at the same x as its label.
                canvas.drawLine(start + i * 9 * interval, getHeight() - 2 * mAxisXTextH - 4 * ScreenConfig.ScreenDesity - mTextH, 
                        start + i * 9 * interval, getHeight() - 2 * mAxisXTextH - mTextH, mLinePaint);
            }
            
        }
    }

}
