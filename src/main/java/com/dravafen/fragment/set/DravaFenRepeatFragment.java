/*
 * Lets the user choose which of seven alarm repeat options are on, stored as a bitmask in mRepeat
 * where item n uses bit n (0x01 through 0x40). The starting mask comes from the fragment
 * arguments, and MyAdapter builds one item per bit from it. Each tap toggles that item's bit,
 * posts the whole mask as an Integer with the tag "EVENT_TAG_REPEAT", and redraws the list. The
 * fragment only publishes the mask; what is done with it is up to the subscriber of that tag.
 */
package com.dravafen.fragment.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * SenseU设置响铃
 *
 */
public class DravaFenRepeatFragment extends CommonTitleFragment {



    /**
     * Bitmask of enabled options; for example 0x05 marks the first and third items as selected.
     */
    private int mRepeat = 0;
    private MyAdapter mMyAdapter;
    private ListView mListView;
    private LayoutInflater mLayoutInflater;

    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle extras) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // The argument key is this class's own name; missing arguments or a missing key leave
            // the mask at 0, so nothing starts selected.
            mRepeat = bundle.getInt(getClass().getName(), 0);
        }
        // Kept because getView inflates rows later, outside this method.
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_alarm_repeat, null);
        PullToRefreshListView pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // The adapter is attached to the inner ListView wrapped by the pull-to-refresh view.
        mListView = pull_refresh_list.getRefreshableView();
        mListView.setDivider(null);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 0 is ignored and every other position is shifted down by one, so
                // list position 1 toggles adapter item 0.
                if(position > 0)
                    mMyAdapter.onSelected(position-1);
            }

        });
        return view;
    }

    /**
     * Row views cached through setTag, so recycled rows skip the findViewById lookups.
     */
    class ItemHolder {
        TextView tv_date;
        ImageView imgv_selected;
        ImageView imgv_divider;
    }

    /**
     * id is a string resource passed straight to setText; isSelected mirrors the matching bit of
     * mRepeat.
     */
    class Adapteritem {
        public int id;
        public boolean isSelected;
    }

    private class MyAdapter extends BaseAdapter {

        private List<Adapteritem> adapteritems = new ArrayList<Adapteritem>();
        public MyAdapter() {
            // Items are added in bit order so that the list index equals the bit number;
            // onSelected depends on this when it shifts 0x01 by position.
            Adapteritem adapteritem1 = new Adapteritem();
            adapteritem1.id = R.string.alarm_repeat_value1;
            adapteritem1.isSelected = (mRepeat & 0x01) == 0x01;
            adapteritems.add(adapteritem1);
            Adapteritem adapteritem2 = new Adapteritem();
            adapteritem2.id = R.string.alarm_repeat_value2;
            adapteritem2.isSelected = (mRepeat & 0x02) == 0x02;
            adapteritems.add(adapteritem2);
            Adapteritem adapteritem3 = new Adapteritem();
            adapteritem3.id = R.string.alarm_repeat_value3;
            adapteritem3.isSelected = (mRepeat & 0x04) == 0x04;
            adapteritems.add(adapteritem3);
            Adapteritem adapteritem4 = new Adapteritem();
            adapteritem4.id = R.string.alarm_repeat_value4;
            adapteritem4.isSelected = (mRepeat & 0x08) == 0x08;
            adapteritems.add(adapteritem4);
            Adapteritem adapteritem5 = new Adapteritem();
            adapteritem5.id = R.string.alarm_repeat_value5;
            adapteritem5.isSelected = (mRepeat & 0x10) == 0x10;
            adapteritems.add(adapteritem5);
            Adapteritem adapteritem6 = new Adapteritem();
            adapteritem6.id = R.string.alarm_repeat_value6;
            adapteritem6.isSelected = (mRepeat & 0x20) == 0x20;
            adapteritems.add(adapteritem6);
            Adapteritem adapteritem7 = new Adapteritem();
            adapteritem7.id = R.string.alarm_repeat_value7;
            adapteritem7.isSelected = (mRepeat & 0x40) == 0x40;
            adapteritems.add(adapteritem7);
        }

        /**
         * Toggles one bit. Clearing ANDs with 0x7F minus the bit: for position 2 on mask 0x05,
         * 0x7F-0x04=0x7B and 0x05&0x7B=0x01. Setting ORs the bit in, so 0x01|0x04=0x05. The 0x7F
         * mask also drops any bits above the seventh, and positions past the last item are
         * ignored.
         */
        public void onSelected(int position) {
            if(position < adapteritems.size()) {
                boolean selected = adapteritems.get(position).isSelected;
                if(selected) {
                    mRepeat = mRepeat & (0x7F - (0x01 << position));
                }
                else {
                    mRepeat = mRepeat | (0x01 << position);
                }
                // The mask is already updated when it is posted, so listeners receive the new
                // value even though the item flag flips on the next line.
                EventBus.getDefault().post(new Integer(mRepeat), "EVENT_TAG_REPEAT");
                // The flag is flipped to match the bit, so the next tap on the same row reverses
                // the change.
                adapteritems.get(position).isSelected = !selected;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return adapteritems == null ? 0 : adapteritems.size();
        }

        @Override
        public Object getItem(int position) {
            return adapteritems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_alarm_repeat, parent, false);
                holder = new ItemHolder();
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.imgv_selected = (ImageView) convertView.findViewById(R.id.imgv_selected);
                holder.imgv_divider = (ImageView) convertView.findViewById(R.id.imgv_divider);
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }

            Adapteritem adapteritem = adapteritems.get(position);

            // setText with an int resolves the string resource stored in id.
            holder.tv_date.setText(adapteritem.id);

            // Both branches set the visibility because a recycled holder may still show the state
            // of another row.
            if(adapteritem.isSelected) {
                holder.imgv_selected.setVisibility(View.VISIBLE);
            }
            else {
                holder.imgv_selected.setVisibility(View.INVISIBLE);
            }

            // The divider is hidden only under the last row.
            if(position == (adapteritems.size() - 1)) {
                holder.imgv_divider.setVisibility(View.INVISIBLE);
            }
            else {
                holder.imgv_divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }



    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View title = inflater.inflate(R.layout.fragment_alarm_repeat_title, null);
        ImageView imgv_back = (ImageView) title.findViewById(R.id.arrow_left);
        imgv_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ((DravaFenCommonTabActivity)getActivity()).onBackPressed();
            }
        });
        return title;
    }

}
