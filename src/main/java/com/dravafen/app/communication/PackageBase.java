/*
 * Base for device packages: the header fields every parser fills, the shared JSON output and value
 * equality. Subclasses override toJsonString1 to add their own fields, and toJsonString forwards
 * to it. Extending DataSupport lets LitePal save any package. equals and hashCode compare all six
 * stored fields, so two packages with the same header but different timelines are different.
 */
package com.dravafen.app.communication;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Common part of every package parsed from the device: the header's record, status and stamp,
 * the time the phone made it (timeline), and the shown duration and summed calories that the
 * workout packages fill in. Saved through LitePal where a package is kept locally.
 */
public abstract class PackageBase extends DataSupport {
    protected int record;
    /**
     * Public, unlike the other fields, so callers can read the status without a getter.
     */
    public int status;
    protected long stamp;
    /**
     * Filled by subclasses; LocationPackage sets it from System.currentTimeMillis and keeps a
     * parsed value when the JSON has one.
     */
    protected long timeline;
    protected int showduration;
    protected float sumcalories;

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public void setSumcalories(float sumcalories) {
        this.sumcalories = sumcalories;
    }

    /**
     * The upload form: an object holding an array under the package's tag.
     */
    public String toJsonString() {
        return toJsonString1();
    }

    /**
     * One upload record; packages that are never uploaded keep this header-only form.
     */
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("record", record);
            obj.put("status", status);
            obj.put("stamp", stamp);
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + record;
        result = prime * result + status;
        // Folds the 64-bit value into 32 bits by xoring its high and low halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (stamp ^ (stamp >>> 32));
        result = prime * result + (int) (timeline ^ (timeline >>> 32));
        result = prime * result + showduration;
        // floatToIntBits matches the test in equals, so equal packages hash alike, even when
        // sumcalories is NaN.
        result = prime * result + Float.floatToIntBits(sumcalories);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so a LocationPackage never equals a package of
        // another subclass with the same base fields.
        if (obj == null || getClass() != obj.getClass())
            return false;
        PackageBase other = (PackageBase) obj;
        return record == other.record && status == other.status && stamp == other.stamp
                && timeline == other.timeline && showduration == other.showduration
                && Float.floatToIntBits(sumcalories) == Float.floatToIntBits(other.sumcalories);
    }
}
