/*
 * Shows a list of title and text pairs from a caller-supplied list of maps. Each row's
 * "itemstitle" value goes to the view with id mTo[0] and its "itemstext" value to mTo[1], and the
 * text line is always tinted with the sense_gray color resolved in the constructor.
 */
package com.dravafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.dravafen.app.R;

import java.util.List;
import java.util.Map;

public class TextListAdapter extends BaseAdapter {
    private List mData;
    private LayoutInflater mInflater;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private int gray = 0;

    public TextListAdapter(Context context,
            List data,
            int resource,
            String[] from,
            int[] to) {
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resolved once here so every bound row reuses the same color value.
        gray = context.getResources().getColor(R.color.sense_gray);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }

        // The view ids come only from the first two entries of mTo, so it needs at least two.
        TextView title = ((TextView) AbViewHolder.get(convertView,
                mTo[0]));
        TextView text = ((TextView) AbViewHolder.get(convertView,
                mTo[1]));
        // Rows are read as string maps keyed by fixed names, not by the mFrom keys.
        Map<String, String> map = (Map) mData.get(position);
        title.setText(map.get("itemstitle"));
        text.setText(map.get("itemstext"));
        text.setTextColor(gray);
        return convertView;
    }
}
