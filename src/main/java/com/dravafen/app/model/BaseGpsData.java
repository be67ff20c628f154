/*
 * Holds one session's step counts, durations and calories, and turns them into display strings.
 * The frequency, front/back share, calorie and step displays combine only the walk and run
 * figures. The two temporaries are instance fields shared by those calculations, and each call
 * resets the ones it reads before using them.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SpannableResources;

/**
 * 基本的运动数据(步数、时长、卡路里、速度)及其显示格式
 */
class BaseGpsData {
	protected String mCurUser;// 用户名
	protected long walk=0;
	protected float mGpsDistance;// 距离
	protected float mSpeed=0;// 速度
	protected long tread=0;
	protected long fore_run=0;
	protected long back_run=0;
	protected float walk_duration;
	protected float run_duration;
	protected float tread_duration;// 时长
	
	protected float walk_calories;
	protected float run_calories;
	protected float tread_calories;

	public void setmCurUser(String mCurUser) {
		this.mCurUser = mCurUser;
	}

	public String getmShowSpeed() {
		return String.format("%.1f", mSpeed);
	}

	public float getDuration() {
		return walk_duration+run_duration;
	}

	/**
	 * The sum is truncated, so a duration of 90.9 displays as 90.
	 */
	public long getShowDuration() {// 显示时长
		return (long) (walk_duration+run_duration);
	}

	/**
	 * 计算显示值时使用的临时变量
	 */
	private float tmpduration;
	/**
	 * Shared by getShowWalkFreq and getShowFrontBack and overwritten on every call, so no value
	 * carries over between calls.
	 */
	private long tmpsteps;
	private long tmp;

	public String getShowWalkFreq() {// 显示频率
		tmp=0;
		tmpduration=walk_duration+run_duration;
		tmpsteps=walk+fore_run+back_run;
		if (tmpduration != 0) {
			// Example: 300 steps over a duration of 150 gives 300*60/150 = 120. A zero duration
			// leaves the result at 0 instead of dividing.
			tmp = (long) (tmpsteps* 60 / (tmpduration));// 显示走路频率为分钟级别
		}
		return String.valueOf(tmp);
	}

	public int getShowFrontBack() {// 显示正反面
		tmp= fore_run + back_run;
		if (tmp != 0) {
			// Integer division truncates: 30 forward and 10 back give 3000/40 = 75.
			return (int) (fore_run * 100 / (tmp));// 前向跑步所占百分比
		}
		return 0;
	}

	/**
	 * Tread calories are not included, and both durations are cut to int before the basic-calorie
	 * calls.
	 */
	public String getShowCalories(int userweight) {// 显示卡路里//用户体重
		float walk_run_cal = walk_calories + run_calories
				+ AppUtil.calBasicCalories(3, userweight, (int)walk_duration)
				+ AppUtil.calBasicCalories(4, userweight, (int) run_duration);
		return String.format("%.1f", walk_run_cal);
	}

	public String getShowPeisu() {// 显示配速
		return SpannableResources.getAccurateSpaceStr(mSpeed);
	}

	public String getShowSteps() {// 显示步数
		return String.valueOf(walk + fore_run+back_run);
	}

	public long getWalk() {
		return walk;
	}

	public long getTread() {
		return tread;
	}

	public long getFore_run() {
		return fore_run;
	}

	public long getBack_run() {
		return back_run;
	}

}
