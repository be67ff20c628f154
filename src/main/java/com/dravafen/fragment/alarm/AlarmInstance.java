/*
 * A process-wide singleton that carries the alarm under edit from the list screen to the edit and
 * repeat screens. startAdd or startEdit must run before the edit screen opens, because the edit
 * screen reads the mode, the tag and the mask from here.
 */
package com.dravafen.fragment.alarm;

import com.dravafen.app.storage.database.AlarmItem;

/**
 * The alarm being added or edited, shared by the alarm list, edit and repeat screens. A null item
 * means add mode; the repeat mask (bit k = weekday row k) is edited here until the item is saved.
 */
public class AlarmInstance {
    private static final AlarmInstance INSTANCE = new AlarmInstance();

    private AlarmItem mAlarmItem;
    /**
     * The repeat mask under edit. It is copied from the item, so changes stay here until the item
     * is saved.
     */
    private int mRepeat;
    /**
     * startEdit leaves this unchanged, so it is meaningful only in add mode.
     */
    private int mNextTag;

    private AlarmInstance() {
    }

    public static AlarmInstance getAlarmInstance() {
        return INSTANCE;
    }

    /**
     * Add mode: no item yet, no repeat days, and the free tag slot the new alarm takes.
     */
    public void startAdd(int nextTag) {
        mAlarmItem = null;
        mRepeat = 0;
        mNextTag = nextTag;
    }

    /**
     * Edit mode: the stored item, with its repeat days as the starting mask.
     */
    public void startEdit(AlarmItem item) {
        mAlarmItem = item;
        // The mask is taken from the stored item, so cancelling an edit leaves the item's repeat
        // days untouched.
        mRepeat = item.getRepeat();
    }

    public AlarmItem getmAlarmItem() {
        return mAlarmItem;
    }

    public boolean isAdd() {
        return mAlarmItem == null;
    }

    public int getmNextTag() {
        return mNextTag;
    }

    public int getmRepeat() {
        return mRepeat;
    }

    public void setmRepeat(int repeat) {
        mRepeat = repeat;
    }
}
