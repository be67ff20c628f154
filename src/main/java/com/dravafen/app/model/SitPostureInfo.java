/*
 * Holds posture time counters and derives ring-chart angles and percentages for the acceptable and
 * unacceptable parts. Each derived value first passes sittotal and sitnotok through
 * SpannableResources.getSpecialTimeDigitIgnoreSeconds. It then works out the acceptable share with
 * integer division and gives the other share as its complement, so each pair adds up to exactly
 * 360 or 100.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.SpannableResources;

public class SitPostureInfo {
	
	public int sitok;
	public int sitnotok;
	public int sittotal;
	
	
	
	
	
	
	
	@Override
	public String toString() {
		return "SitPostureInfo [sitok=" + sitok + ", sitnotok=" + sitnotok
				+ ", sittotal=" + sittotal + "]";
	}

	/*
	 * 得到坐姿正常时环形图所占夹角
	 */
	public int getOkAngel(){
		// For example, converted values of 60 for the total and 15 for not-ok give (60-15)*360/60
		// = 270 degrees here and 90 from getNotOkAngel. A converted total of 0 skips the division
		// and returns 0.
		int angel = 0;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			angel = (sitokdegree*360)/sittotal;
		}
		return angel;
	}
	
	/*
	 * 得到坐姿不正常时环形图所占夹角
	 */
	public int getNotOkAngel(){
		int angel = 0;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			angel = 360 - (sitokdegree*360)/sittotal;
		}
		return angel;
	}
	
	/*
	 * 得到坐姿正常时百分比
	 */
	public String getOkPercent(){
		// Returns null, not "0%", when the converted total is 0, so callers must check for null
		// before showing it.
		String okPercentResult = null ;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			okPercentResult = String.valueOf(sitokdegree*100/sittotal)+"%";
		}
		return okPercentResult;
	}
	
	/*
	 * 得到坐姿不正常时百分比
	 */
	public String getNotOkPercent(){
		String notokPercentResult = null ;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			notokPercentResult = String.valueOf(100-sitokdegree*100/sittotal)+"%";
		}
		return notokPercentResult;
	}
	
	public int getOkPercentDigit(){
		int okPercentResult = 0 ;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			okPercentResult = sitokdegree*100/sittotal;
		}
		return okPercentResult;
	}
	
	/**
	 * Truncation always lands on the acceptable share. With a converted total of 3 and not-ok of
	 * 1, getOkPercentDigit gives 2*100/3 = 66 and this method gives 34.
	 */
	public int getNotOkPercentDigit(){
		int notokPercentResult = 0;
		int sittotal = SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sittotal);
		if(sittotal != 0){
			int sitokdegree = sittotal-SpannableResources.getSpecialTimeDigitIgnoreSeconds(this.sitnotok);
			notokPercentResult = 100-sitokdegree*100/sittotal;
		}
		return notokPercentResult;
	}
	
	
	
	

}
