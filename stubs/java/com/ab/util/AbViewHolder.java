// Stand-in for AndBase's AbViewHolder: caches a row's child views in the row's tag.
package com.ab.util;

import android.util.SparseArray;
import android.view.View;

public final class AbViewHolder {

    private AbViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
