/*
 * Caches one SitCellReq per position in a SparseArray and tracks a current position.
 * getmArrayListPosture returns the list data of the cell at that position, or null if there is no
 * cell.
 */
package com.dravafen.app.model;

import android.util.SparseArray;

import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.SitCellReq;

import java.util.ArrayList;
import java.util.Map;

public class SitDetailData extends SitDetailObject {
	private SparseArray<SitCellReq> mSitCells;
	private int mCurPos;
	public static final String api = "biz/get-posture-stat?";

	public SitDetailData() {
		mSitCells = new SparseArray<SitCellReq>();
		// Starting value: until setmCurDate is called, posture data is null unless a cell was
		// created at this exact position.
		mCurPos = Integer.MAX_VALUE - 1;
	}

	public ArrayList<Map<String, Object>> getmArrayListPosture() {
		SitCellReq sitCell = mSitCells.get(mCurPos);
		return sitCell != null ? sitCell.getListData() : null;
	}

	
	
	public void setmCurDate(int curPos) {
		mCurPos = curPos;
	}

	public int getmCurDate() {
		return mCurPos;
	}

	public SitCellReq getThCell(int position) {

		return mSitCells.get(position);
	}

	/**
	 * Creates a cell on first request and returns that same cell on later calls for the position.
	 * Each cell gets this data object and its position.
	 */
	public SitCellReq createThCell(int position) {
		SitCellReq thReq = mSitCells.get(position);
		if (thReq == null) {
			thReq = new SitCellReq(RequestManager.getInstance(), this, position);
			mSitCells.put(position, thReq);
		}
		return thReq;
	}

	/**
	 * Drops all cells but keeps mCurPos, so the current position survives a clear.
	 */
	public void clear() {
		mSitCells.clear();
	}

}
