// Stand-in for android-spinnerwheel's ArrayWheelAdapter: an array's items as a wheel's text rows.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] mItems;
    private int mTextSize = 24;

    /**
     * The context is ignored and no row views are built, unlike android-spinnerwheel's adapter,
     * which inflates its rows with it.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        mItems = items;
    }

    /** Text size in sp, as for a TextView. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < mItems.length && mItems[index] != null ? mItems[index].toString() : null;
    }
}
