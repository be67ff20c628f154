/*
 * Holds the chart cells of the baby variant keyed by position and relays their fetch results to
 * registered observers. createThCell makes a cell once per position and reuses it. The current
 * position chooses which cell's posture table callers get.
 */
package com.dravafen.app.model;

import android.util.SparseArray;

import com.dravafen.app.server.RequestManager;

import java.util.ArrayList;
import java.util.Map;

public class ThBabyDetailData extends ThObject {

	public static final int DIVIDERS_NUM = 5;//将X轴Y轴的节点均分成5份
	public static final int TIME_UNIT = 1000;// 1000ms => 1s
	public static final String api = "baby/get-sleep-stat-with-more?";
	/**
	 * Temperature limits in degrees, paired with humidity limits given as fractions of full scale.
	 */
	public static final int[] TempLimit = new int[] { 32, 34 };
	public static final float[] HumidityLimit = new float[] { 0.5f, 0.6f };

	private SparseArray<ThBabyCelReq> mThCells = new SparseArray<ThBabyCelReq>();

	/**
	 * The default position; ThBabyCelReq maps it to a date offset of 0.
	 */
	private int mCurPos = Integer.MAX_VALUE - 1;

	public int getmCurPos() {
		return mCurPos;
	}

	public void setmCurSeletPos(int mCurSeletPos) {
		this.mCurPos = mCurSeletPos;
	}

	public ArrayList<Map<String, Object>> getmArrayListPosture() {
		ThBabyCelReq tempThCelReq = mThCells.get(mCurPos);
		if (tempThCelReq != null) {
			return tempThCelReq.getmArrayListPosture();
		}
		// Null when no cell has been created for the current position.
		return null;
	}

	public ThBabyCelReq getThCell(int pos) {
		return mThCells.get(pos);
	}

	public ThBabyCelReq createThCell(int pos) {
		ThBabyCelReq cell = mThCells.get(pos);
		if (cell == null) {
			cell = new ThBabyCelReq(RequestManager.getInstance(), this, pos);
			mThCells.put(pos, cell);
		}
		return cell;
	}

	/**
	 * Drops every cell but keeps the registered observers.
	 */
	public void clear() {
		mThCells.clear();
	}

}
