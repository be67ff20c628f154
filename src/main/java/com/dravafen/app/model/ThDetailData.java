/*
 * Keeps one ThCelReq per position for the other detail API and relays fetch results through
 * ThObject. Its temperature and humidity limits are also read by ThBabyCelReq.computeThAxisPoints.
 */
package com.dravafen.app.model;

import android.util.SparseArray;

import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ThCelReq;

import java.util.ArrayList;
import java.util.Map;

public class ThDetailData extends ThObject {
	
	public static final int DIVIDERS_NUM = 5;//将X轴Y轴的节点均分成5份
	public static final int TIME_UNIT = 1000;// 1000ms => 1s
	public static final String api = "biz/get-sleep-stat-with-more?";
	public static final int[] TempLimit = new int[] { 32, 34 };
	public static final float[] HumidityLimit = new float[] { 0.5f, 0.6f };
	
	private SparseArray<ThCelReq> mThCells = new SparseArray<ThCelReq>();
	
	/**
	 * Starts at Integer.MAX_VALUE - 1 until a caller selects another position.
	 */
	private int mCurPos = Integer.MAX_VALUE - 1;

	public int getmCurPos() {
		return mCurPos;
	}

	public void setmCurSeletPos(int mCurSeletPos) {
		this.mCurPos = mCurSeletPos;
	}
	
	public ArrayList<Map<String, Object>> getmArrayListPosture() {
		ThCelReq tempThCelReq = mThCells.get(mCurPos);
		if(tempThCelReq != null) {
			return tempThCelReq.getmArrayListPosture();
		}
		// Null until createThCell has run for the current position.
		return null;
	}

	public ThCelReq getThCell(int pos) {
		return mThCells.get(pos);
	}
	
	/**
	 * Creates a cell lazily and reuses it on later calls with the same position.
	 */
	public ThCelReq createThCell(int pos) {
		ThCelReq cell = mThCells.get(pos);
		if(cell == null) {
			cell = new ThCelReq(RequestManager.getInstance(), this, pos);
			mThCells.put(pos, cell);	
		}
		return cell;
	}
	
	public void clear() {
		mThCells.clear();
	}
	
}
