// Stand-in for AndBase's AbStringWheelAdapter: the strings of a list.
package com.ab.view.wheel;

import java.util.List;

public class AbStringWheelAdapter implements AbWheelAdapter {

    private final List<String> mItems;

    public AbStringWheelAdapter(List<String> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (String item : mItems) {
            max = Math.max(max, item.length());
        }
        return max;
    }
}
