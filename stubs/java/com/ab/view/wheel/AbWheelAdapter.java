// Stand-in for AndBase's AbWheelAdapter: the items an AbWheelView shows.
package com.ab.view.wheel;

public interface AbWheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** The longest item, in characters; sizes the wheel's width. */
    int getMaximumLength();
}
