/*
 * Caches one SportCellReq per integer position in a SparseArray, creating each one lazily with the
 * shared RequestManager and this object. It also tracks a current position that starts at
 * Integer.MAX_VALUE - 1.
 */
package com.dravafen.app.model;

import android.util.SparseArray;

import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.SportCellReq;

public class SportDetailData extends SportDetailObject{
	
	private SparseArray<SportCellReq> mSportCells;
	private int mCurPos;
	public static final String api = "biz/get-comm-stat-with-more?"; 
	public SportDetailData(){
		mSportCells =  new SparseArray<SportCellReq>();
		mCurPos = Integer.MAX_VALUE -1;
		
	}
	public void setmCurDate(int date){
		mCurPos = date;
	}
	
	public int getmCurDate(){
		return mCurPos;
	}
	public SportCellReq getThCell(int pos){
		return mSportCells.get(pos);
	}
	
	/**
	 * Returns the existing cell for pos, or creates and stores one, so repeated calls share a
	 * single request object. getThCell returns null until this has run.
	 */
	public SportCellReq createThCell(int pos){
		
		SportCellReq cell = mSportCells.get(pos);
		if(cell == null){
			cell = new SportCellReq(RequestManager.getInstance(),this,pos);
			mSportCells.put(pos, cell);
		}
		
		return cell;
	}
	
	public void clear(){
		mSportCells.clear();
	}
	
	
}
