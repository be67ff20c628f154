/*
 * Pins AppUtil's sport formulas with worked figures: resting calories, step distance by sex and
 * activity, speed, and plank calories. The first argument is a sport item id; these tests pass 3
 * for walking and 21 for running. Each value is checked against a hand-computed result, so a
 * change to any factor shows up as a failure.
 */
package com.dravafen.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The sport arithmetic behind the day summary and the workout screens: weight in kg, height in cm,
 * time in seconds, giving kcal, metres and km/h.
 */
public class AppUtilTest {

    @Test
    public void daySummaryAddsRestingCaloriesAndStepDistance() {
        // 60 kg resting for half an hour burns 30 kcal.
        assertEquals(30f, AppUtil.calBasicCalories(3, 60, 1800), 0.001f);
        // 1000 steps of a 170 cm walker: 0.415 (men) or 0.413 (women) of the height each.
        assertEquals(705, AppUtil.calDistance(3, 170, 1000, true));
        assertEquals(702, AppUtil.calDistance(3, 170, 1000, false));
        // Running and jogging steps are 0.6 of the height.
        assertEquals(1020, AppUtil.calDistance(21, 170, 1000, true));
    }

    @Test
    public void workoutShowsSpeedAndPlankCalories() {
        // 1020 m in 600 s is 6.12 km/h; no time yet shows 0 rather than infinity.
        assertEquals(6.12f, AppUtil.calSpeed(21, 170, 1000, 600f, true), 0.001f);
        assertEquals(0f, AppUtil.calSpeed(21, 170, 1000, 0f, true), 0f);
        // A 10 minute plank at 60 kg: 30 kcal for the hold, 40 kcal with the resting part.
        assertEquals(30f, AppUtil.calcBasicPlankCalorie(600, 60), 0.001f);
        assertEquals(40f, AppUtil.calcPlankCalorie(600, 60), 0.001f);
    }
}
