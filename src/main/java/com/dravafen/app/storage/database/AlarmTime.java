/*
 * Alarm identity for the generated rows: user id, hour and minute, and nothing else. Two rows with
 * the same three values count as one alarm even when their name, repeat days or switch differ.
 * equals and hashCode read the same three getters, so hashed collections agree with List.indexOf.
 */
package com.dravafen.app.storage.database;

import java.util.Objects;

/**
 * Superclass of the generated AlarmItem (set in the greenDAO schema): two alarms are the same
 * alarm when they are the same user's at the same hour and minute, as the alarm screen's
 * duplicate check (List.indexOf) takes it.
 */
public abstract class AlarmTime {

    public abstract String getUid();

    public abstract int getHour();

    public abstract int getMinute();

    @Override
    public boolean equals(Object o) {
        // A null argument, or an object that is no AlarmTime, is never equal.
        if (!(o instanceof AlarmTime)) {
            return false;
        }
        AlarmTime other = (AlarmTime) o;
        // Objects.equals lets two rows with a null uid still match on time.
        return Objects.equals(getUid(), other.getUid()) && getHour() == other.getHour()
                && getMinute() == other.getMinute();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUid(), getHour(), getMinute());
    }
}
