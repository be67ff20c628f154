/*
 * Tracks whether live data was requested and which workout is running, and turns a device package
 * whose status names a workout into that workout's package for the screens. setmCurrentSportType
 * must be given the workout's status before its packages arrive. processMoreSport uses that value
 * only to split the jogging and healthy-walk status pair. The isMoreSport(int) check and the
 * processMoreSport switch list the same twelve statuses, so a new workout must be added to both.
 * Uploading goes through clearStack and mUploadReq from the base protocol.
 */
package com.dravafen.app.communication;

import com.dravafen.app.ble.BleTag;

import org.simple.eventbus.EventBus;

/**
 * Real-time state: whether a screen asked the device for real-time data, and which workout
 * (a StatusType code, -1 for none) is running. A live record-6 package of a workout status
 * becomes that workout's package and goes to the workout screens.
 */
abstract class MoreSportReceiveProtocol extends BaseReceiveProtocol {
    /**
     * Changed only through setRealTime here; this class reads it only in isRealTime().
     */
    protected boolean isRealTime;
    /**
     * Holds a StatusType code of the running workout. isMoreSport() and the Jogging branch of
     * processMoreSport both read it.
     */
    private int mCurrentSportType = -1;

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean realTime) {
        isRealTime = realTime;
    }

    public void setmCurrentSportType(int sportType) {
        mCurrentSportType = sportType;
    }

    /**
     * Writes the cached walk and run summaries, or, with none cached, uploads what is queued.
     */
    @Override
    public void refreshLocalToServer() {
        // The queued upload starts only when clearStack returns false, so a call that writes
        // cached summaries leaves the queue for a later call.
        if (!clearStack()) {
            mUploadReq.startUpload();
        }
    }

    /**
     * True while a workout screen runs a session.
     */
    public boolean isMoreSport() {
        return mCurrentSportType != -1;
    }

    /**
     * True for the statuses of the workouts that processMoreSport builds a package for.
     */
    protected boolean isMoreSport(int status) {
        // Any status outside these twelve, including -1, gives false.
        switch (status) {
            case StatusType.Upstair:
            case StatusType.RopeSkipping:
            case StatusType.PushUp:
            case StatusType.SitUp:
            case StatusType.HealthWalk:
            case StatusType.JackJump:
            case StatusType.PullUp:
            case StatusType.DeepSquat:
            case StatusType.Plank:
            case StatusType.Jogging:
            case StatusType.SideBend:
            case StatusType.SeatedEasyTwist:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the package of the workout the status names and posts it to the screens. Jogging
     * and healthy walk share the device's real-time mode and status, so the running workout
     * tells them apart.
     */
    protected void processMoreSport(int record, int status, long stamp, byte[] data) {
        PackageBase p;
        switch (status) {
            case StatusType.Upstair:
                p = UpstairPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.RopeSkipping:
                p = RopeSkippingPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.PushUp:
                p = PushUpPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.SitUp:
                p = SitUpPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.HealthWalk:
            case StatusType.Jogging:
                // Example: with mCurrentSportType set to StatusType.Jogging, a package of status
                // HealthWalk still becomes a JoggingPackage. With any other value, including -1,
                // both statuses become a HealthWalkPackage.
                if (mCurrentSportType == StatusType.Jogging) {
                    p = JoggingPackage.createPackage(record, status, stamp, data);
                } else {
                    p = HealthWalkPackage.createPackage(record, status, stamp, data);
                }
                break;
            case StatusType.JackJump:
                p = JackJumpPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.PullUp:
                p = PullUpPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.DeepSquat:
                p = DeepSquatPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.Plank:
                p = PlankPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.SideBend:
                p = SideBendPackage.createPackage(record, status, stamp, data);
                break;
            case StatusType.SeatedEasyTwist:
                p = SeatedEasyTwistPackage.createPackage(record, status, stamp, data);
                break;
            // Statuses with no workout package are dropped without posting anything.
            default:
                return;
        }
        // Posted under the REFRESH_MORE_SPORT_TIME tag, so only subscribers of that tag receive
        // it.
        EventBus.getDefault().post(p, BleTag.REFRESH_MORE_SPORT_TIME);
    }
}
