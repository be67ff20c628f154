/*
 * Draws an animated radar-style scan on a SurfaceView from a background thread. The thread redraws
 * a frame about every 100 ms: three nested filled circles, a fading bar rotated about the view
 * centre, and a scaled icon in the middle. surfaceCreated sizes the icon, builds the paints and
 * bar rectangle, and then starts the thread. surfaceDestroyed clears the volatile running flag,
 * interrupts and joins the thread, and only then recycles the icon. stopScan and resumeScan end or
 * restart the loop through that same flag.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravafen.app.R;
import com.dravafen.app.util.ScreenConfig;

public class BleScanView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable{
	
	private SurfaceHolder mHolder;
	private Thread mThread;
	private Paint mCirclePaint1,mCirclePaint2,mCirclePaint3;
	private int mStartAngle=0;
	private Canvas mCanvas;
	private int centerx,centery,radius,cx,cy;
	private Paint mArcPaint;
	private RectF mArcRectf;
	private int translatex,translatey;
	private Bitmap mMobileBitmap;
	private static final int INTERVALANGLE=2;
	/**
	 * The drawing loop reads this on each pass; the UI thread writes it, so it must stay volatile
	 * for the loop to see the change.
	 */
	private volatile boolean isRunning;
	public BleScanView(Context context) {
		super(context);
		init(context);
	}
	
	public BleScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BleScanView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public BleScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * The view registers itself as its own surface callback, so paints, icon and thread exist only
	 * once the surface has been created.
	 */
	private void init(Context context){
		mHolder=getHolder();
		mHolder.addCallback(this);
	}
	@Override
	public void run() {
	
		while(isRunning){
			
			try{
				// lockCanvas can return null when the surface is not valid; that frame is skipped
				// and the loop keeps going.
				mCanvas=mHolder.lockCanvas();
				if(mCanvas!=null) {
					mCanvas.drawColor(getResources().getColor(R.color.blue_normal));
					radius = getWidth()/2;
					cx=radius;
				 	// Centres the circles vertically when the view is taller than it is wide:
				 	// width 600 and height 800 give radius 300 and cy = 300 + 100 = 400.
				 	cy=cx+(getHeight()-getWidth())/2;
					mCanvas.drawCircle(cx,cy,radius,mCirclePaint1);
					mCanvas.drawCircle(cx,cy,radius*2/3,mCirclePaint2);
					mCanvas.drawCircle(cx,cy,radius/3,mCirclePaint3);
					// The angle goes 10, 20 … 360, then resets to 0 and immediately becomes 10, so
					// one turn takes 36 frames (about 3.6 s).
					if(mStartAngle>=358) mStartAngle=0;
					mStartAngle+=10;
					mCanvas.save();
					// The pivot is the view centre, and the bar starts there and extends right by
					// radius, so rotating it sweeps it around the circles.
					mCanvas.rotate(mStartAngle,getWidth()/2,getHeight()/2);
					mCanvas.drawRect(mArcRectf,mArcPaint);
					mCanvas.restore();
					mCanvas.drawBitmap(mMobileBitmap,centerx-mMobileBitmap.getWidth()/2,centery-mMobileBitmap.getHeight()/2,null);
				}
			}catch(Exception e){} 
			finally{
				// The canvas is posted even when drawing threw, so the surface is never left
				// locked.
				if(mCanvas!=null)
					mHolder.unlockCanvasAndPost(mCanvas);
				
			}
		// The interrupt sent by surfaceDestroyed cuts this sleep short, so the loop re-checks the
		// flag without waiting out the full 100 ms.
		try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		
			
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 //得到中心坐标
		centerx=getWidth()/2;
		centery=getHeight()/2;
		mStartAngle =0;
		Bitmap tempb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_ble_device);
		radius = getWidth()/2;
		// The bar's thickness is 12 scaled by ScreenConfig.ScreenDesity.
		int height=(int)(12*ScreenConfig.ScreenDesity);
		int width=radius;
		int angle=89;
		int rhalf=(int) (radius-height/(Math.sin(angle / 180.0 * Math.PI)));
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_ble_device);
		// a is the icon's diagonal, and the icon is scaled so its diagonal equals a third of the
		// width: a 100×100 bitmap has a = 141, and with width 600 the scale is 200/141 ≈ 1.42,
		// giving about 141×141.
		int a = (int) Math.sqrt(b.getWidth() * b.getWidth() + b.getHeight()
				* b.getHeight());
		if (a != getWidth() / 3) {
			float sa = getWidth() / 3 * 1.0F / a;
			mMobileBitmap = Bitmap.createScaledBitmap(b,
					(int) (b.getWidth() * sa),
					(int) (b.getHeight() * sa), false);
			b.recycle();
		}
		else mMobileBitmap=b;
		
		mCirclePaint1=new Paint();
		mCirclePaint1.setAntiAlias(true);
		mCirclePaint1.setStyle(Paint.Style.FILL_AND_STROKE);
		mCirclePaint1.setARGB(255,199,232,249);
		mCirclePaint2=new Paint();
		mCirclePaint2.setAntiAlias(true);
		mCirclePaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		mCirclePaint2.setARGB(255,172,226,249);
		mCirclePaint3=new Paint();
		mCirclePaint3.setAntiAlias(true);
		mCirclePaint3.setStyle(Paint.Style.FILL_AND_STROKE);
		mCirclePaint3.setARGB(255,132,216,248);
		mArcPaint=new Paint();
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.FILL);
		translatex=getWidth()/2;
		// Centres the bar vertically on the view's centre line.
		translatey=(getHeight()-height)/2;
		// The gradient goes from mostly opaque white at the bar's bottom edge to fully transparent
		// at its top.
		LinearGradient mLinearGradient=new LinearGradient(translatex,translatey+height,translatex,translatey,new int[] {Color.argb(200, 254, 254, 254),Color.argb(80, 254, 254, 254), Color.argb(30, 254, 254, 254),Color.argb(0, 254, 254, 254)}, null,Shader.TileMode.REPEAT);
		mArcPaint.setShader(mLinearGradient);
		mArcRectf=new RectF(translatex,translatey,translatex+width,translatey+height);
		// The flag must be true before the thread starts, or the loop would exit at once.
		isRunning=true;
		mThread=new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is joined before the icon is recycled, so no frame can draw a recycled
		// bitmap.
		isRunning = false;
		if(mThread!=null){
			mThread.interrupt();
			try{
				mThread.join();
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
			}
		}
		// The icon is recycled and nulled here, once the drawing thread has finished.
		if(mMobileBitmap!=null) mMobileBitmap.recycle();
		mMobileBitmap=null;
	}

	/**
	 * The drawing thread finishes its current frame and sleep, then leaves the loop.
	 */
	public void stopScan(){
		isRunning = false;
		Thread.interrupted();
	}
	
	/**
	 * This starts a fresh thread; frames rely on the paints and icon that surfaceCreated set up.
	 */
	public void resumeScan(){
		isRunning=true;
		mThread=new Thread(this);
		mThread.start();
	}
}
