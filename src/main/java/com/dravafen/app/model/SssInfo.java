/*
 * Holds one snapshot of three activity groups, sport, sleep and sit, each as a left, center and
 * right value, plus a sport step count and a percentage per group, all zero until set. A group is
 * filled either field by field or in one call through setSport, setSleep or setSit, which hold the
 * object lock so the values of one group land together. getTotalSleep and getRoundSumSit derive
 * totals from the stored values.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.SpannableResources;

public class SssInfo {

    /**
     * Sport left and center are floats while their peers are ints; setSport passes ints, which
     * widen on assignment, so only the single setters can store fractional values.
     */
    private float sport_info_left_info = 0;
    private float sport_info_center_info = 0;
    private int sport_info_right_info = 0;
    private int sport_info_step = 0;


    private int sleep_info_left_info = 0;
    private int sleep_info_center_info = 0;
    private int sleep_info_right_info = 0;


    private int sit_info_left_info = 0;
    private int sit_info_center_info = 0;
    private int sit_info_right_info = 0;

    /**
     * The three percentages are set and read apart from the group values; nothing in the class
     * derives them, and they start at 0 as int defaults.
     */
    private int mSportPercent;
    private int mSleepPercent;
    private int mSitPercent;

    public SssInfo() {
    }

    public void setSleep_info_left_info(int sleep_info_left_info) {
        this.sleep_info_left_info = sleep_info_left_info;
    }

    public void setSit_info_left_info(int sit_info_left_info) {
        this.sit_info_left_info = sit_info_left_info;
    }

    public void setSit_info_center_info(int sit_info_center_info) {
        this.sit_info_center_info = sit_info_center_info;
    }

    public void setSit_info_right_info(int sit_info_right_info) {
        this.sit_info_right_info = sit_info_right_info;
    }

    public int getmSportPercent() {
        return mSportPercent;
    }

    public void setmSportPercent(int mSportPercent) {
        this.mSportPercent = mSportPercent;
    }

    public int getmSleepPercent() {
        return mSleepPercent;
    }

    public void setmSleepPercent(int mSleepPercent) {
        this.mSleepPercent = mSleepPercent;
    }

    public int getmSitPercent() {
        return mSitPercent;
    }

    public void setmSitPercent(int mSitPercent) {
        this.mSitPercent = mSitPercent;
    }

    /**
     * Zeroes all thirteen fields, percentages included, but unlike the three bulk setters it does
     * not take the object lock.
     */
    public void reset() {

        sport_info_left_info = 0;
        sport_info_center_info = 0;
        sport_info_right_info = 0;
        sport_info_step = 0;

        sleep_info_left_info = 0;
        sleep_info_right_info = 0;
        sleep_info_center_info = 0;


        sit_info_left_info = 0;
        sit_info_center_info = 0;
        sit_info_right_info = 0;

        mSportPercent = 0;
        mSleepPercent = 0;
        mSitPercent = 0;
    }

    /**
     * Arguments run step, right, center, left, the reverse of the field layout, so setSport(5000,
     * 30, 2, 3) stores step 5000, right 30, center 2 and left 3; swapping the last three mislabels
     * the values.
     */
    public synchronized void setSport(int sport_info_step, int sport_info_right_info, int sport_info_center_info, int sport_info_left_info) {
        this.sport_info_center_info = sport_info_center_info;
        this.sport_info_left_info = sport_info_left_info;
        this.sport_info_right_info = sport_info_right_info;
        this.sport_info_step = sport_info_step;
    }

    /**
     * Unlike setSport, this and setSit take left, center and right in field order.
     */
    public synchronized void setSleep(int sleep_info_left_info, int sleep_info_center_info, int sleep_info_right_info) {
        this.sleep_info_left_info = sleep_info_left_info;
        this.sleep_info_center_info = sleep_info_center_info;
        this.sleep_info_right_info = sleep_info_right_info;
    }

    public synchronized void setSit(int sit_info_left_info, int sit_info_center_info, int sit_info_right_info) {
        this.sit_info_left_info = sit_info_left_info;
        this.sit_info_center_info = sit_info_center_info;
        this.sit_info_right_info = sit_info_right_info;
    }


    public float getSport_info_left_info() {
        return sport_info_left_info;
    }

    public void setSport_info_left_info(float sport_info_left_info) {
        this.sport_info_left_info = sport_info_left_info;
    }

    /**
     * Returns the float field widened to double, which keeps the float's value exactly and adds no
     * precision.
     */
    public double getSport_info_center_info() {
        return sport_info_center_info;
    }

    public void setSport_info_center_info(float sport_info_center_info) {
        this.sport_info_center_info = sport_info_center_info;
    }

    public int getSport_info_right_info() {
        return sport_info_right_info;
    }

    public void setSport_info_right_info(int sport_info_right_info) {
        this.sport_info_right_info = sport_info_right_info;
    }

    public int getSport_info_step() {
        return sport_info_step;
    }

    public void setSport_info_step(int sport_info_step) {
        this.sport_info_step = sport_info_step;
    }


    public int getTotalSleep() {
        return sleep_info_left_info + sleep_info_center_info + sleep_info_right_info;
    }

    public int getSleep_info_left_info() {
        return sleep_info_left_info;
    }

    public int getSleep_info_right_info() {
        return sleep_info_right_info;
    }

    public int getSleep_info_center_info() {
        return sleep_info_center_info;
    }


    public int getSit_info_left_info() {
        return sit_info_left_info;
    }

    /**
     * Each of the two values goes through the helper on its own before the add, so whatever the
     * helper drops is dropped per value; the left sit value is not part of the sum.
     */
    public int getRoundSumSit() {  //中间与右侧坐姿时长之和（忽略秒）
        return SpannableResources.getSpecialTimeDigitIgnoreSeconds(sit_info_center_info) + SpannableResources.getSpecialTimeDigitIgnoreSeconds(sit_info_right_info);
    }

    public int getSit_info_center_info() {

        return sit_info_center_info;
    }

    public int getSit_info_right_info() {
        return sit_info_right_info;
    }
}
