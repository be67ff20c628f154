package com.android.framework.gallery;

import android.view.View;
import android.widget.Adapter;

/**
 * An adapter view of the gallery kind, as its listeners see it.
 */
public interface EcoGalleryAdapterView<T extends Adapter> {

	/**
	 * Called when an item of the view is clicked.
	 */
	interface OnItemClickListener {
		void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Called when the selected item changes, or when no item stays selected.
	 */
	interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}

	int getSelectedItemPosition();
}
