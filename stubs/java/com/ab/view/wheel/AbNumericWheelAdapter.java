// Stand-in for AndBase's AbNumericWheelAdapter: the whole numbers from min to max.
package com.ab.view.wheel;

public class AbNumericWheelAdapter implements AbWheelAdapter {

    private final int mMin;
    private final int mMax;

    public AbNumericWheelAdapter() {
        this(0, 9);
    }

    public AbNumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(mMin + index) : null;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(Integer.toString(mMin).length(), Integer.toString(mMax).length());
    }
}
