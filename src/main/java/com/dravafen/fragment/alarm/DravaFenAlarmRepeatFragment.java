/*
 * Shows seven selectable rows for an alarm's repeat setting and keeps them in step with a bitmask
 * held by the shared AlarmInstance. The adapter reads the mask once when it is built, marking row
 * k selected when bit k is set. Each tap flips that bit in AlarmInstance and the row's flag
 * together. Nothing is saved here: when the fragment pauses it asks the edit fragment, found by
 * tag, to redraw its repeat description from the same AlarmInstance mask, which that fragment
 * writes into the alarm on save.
 */
package com.dravafen.fragment.alarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

public class DravaFenAlarmRepeatFragment extends CommonTitleFragment {

    /**
     * Shared instance; the repeat mask lives there, not in this fragment, so the edit screen sees
     * each change without any result being passed back.
     */
    private AlarmInstance mAlarmInstance = AlarmInstance.getAlarmInstance();
    private LayoutInflater mLayoutInflater;
    private MyAdapter mMyAdapter;
    private ListView mListView;

    @Override
    protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Kept for the adapter, which inflates its rows with it.
        this.mLayoutInflater = layoutInflater;
        View customView = layoutInflater.inflate(R.layout.fragment_alarm_repeat, null);
        PullToRefreshListView _pulllist = (PullToRefreshListView) customView.findViewById(R.id.pull_refresh_list);
        mListView = _pulllist.getRefreshableView();
        mListView.setDivider(null);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 // Positions from the pull-to-refresh list are offset by one from the adapter's,
                 // so position 0 is ignored and position 3, for example, toggles adapter row 2.
                 if (i>0){
                     mMyAdapter.onSelected(i-1);
                }
            }
        });
        return customView;
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View title = layoutInflater.inflate(R.layout.fragment_alarm_repeat_title, null);
        ImageView imgv_return = (ImageView) title.findViewById(R.id.arrow_left);
        imgv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DravaFenCommonTabActivity)getActivity()).onBackPressed();
            }
        });
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including leaving by the back arrow, so the edit screen's
        // description reflects the toggles made here; if no fragment is registered under that tag,
        // nothing is refreshed.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(((DravaFenCommonTabActivity)getActivity()).getTag("DravaFenEditAlarmFragment"));
        if (fragment!=null){
            ((DravaFenEditAlarmFragment) fragment).refreshAlarmDesc();
        }
    }

    private class MyAdapter extends BaseAdapter {

        private List<Adapteritem> adapteritems=new ArrayList<Adapteritem>();

        public MyAdapter(){
            // Row k is selected when bit k of the mask is set: a mask of 5 (binary 101) selects
            // rows 0 and 2 and leaves the other five clear. The order in which rows are added
            // therefore fixes which bit each label stands for.
            int repeat = mAlarmInstance.getmRepeat();
            Adapteritem adapteritem=new Adapteritem();
            adapteritem.id= R.string.alarm_repeat_value1;
            adapteritem.isSelected=((repeat&0x01)==1);
            adapteritems.add(adapteritem);

            Adapteritem adapteritem1=new Adapteritem();
            adapteritem1.id= R.string.alarm_repeat_value2;
            adapteritem1.isSelected=((repeat&0x02)==2);
            adapteritems.add(adapteritem1);

            Adapteritem adapteritem2=new Adapteritem();
            adapteritem2.id= R.string.alarm_repeat_value3;
            adapteritem2.isSelected=((repeat&0x04)==4);
            adapteritems.add(adapteritem2);

            Adapteritem adapteritem3=new Adapteritem();
            adapteritem3.id= R.string.alarm_repeat_value4;
            adapteritem3.isSelected=((repeat&0x08)==8);
            adapteritems.add(adapteritem3);

            Adapteritem adapteritem4=new Adapteritem();
            adapteritem4.id= R.string.alarm_repeat_value5;
            adapteritem4.isSelected=((repeat&0x10)==16);
            adapteritems.add(adapteritem4);

            Adapteritem adapteritem5=new Adapteritem();
            adapteritem5.id= R.string.alarm_repeat_value6;
            adapteritem5.isSelected=((repeat&0x20)==32);
            adapteritems.add(adapteritem5);

            Adapteritem adapteritem6=new Adapteritem();
            adapteritem6.id= R.string.alarm_repeat_value7;
            adapteritem6.isSelected=((repeat&0x40)==64);
            adapteritems.add(adapteritem6);
        }
        /**
         * Flips bit i of the mask and the matching row flag, then redraws; an index at or past the
         * seven rows is ignored.
         */
        public void onSelected(int i){
            if (i<adapteritems.size()){
                int repeat = mAlarmInstance.getmRepeat();
                boolean isSelected = adapteritems.get(i).isSelected;
                // Clearing ANDs with 0x7f minus the bit: for i=2 that is 0x7b, so 0x05 becomes
                // 0x01, and only the low seven bits are kept. Setting ORs the bit in, so 0x01 with
                // i=2 becomes 0x05.
                if (isSelected){
                    //取消
                    repeat=(repeat&(0x7f-(1<<i)));
                }else{
                    repeat=(repeat|(1<<i));
                }
                VolleyLog.e("repeat="+repeat);
                // The stored mask and the row flag are both updated in this step, keeping the list
                // and AlarmInstance in agreement.
                mAlarmInstance.setmRepeat(repeat);
                adapteritems.get(i).isSelected=!isSelected;
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return adapteritems == null ? 0 : adapteritems.size();
        }

        @Override
        public Object getItem(int i) {
            return adapteritems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row through the holder kept in its tag, then sets the day text,
            // the check mark and the divider from the item.
            ItemHolder itemholder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_alarm_repeat, viewGroup, false);
                itemholder = new ItemHolder();
                itemholder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                itemholder.imgv_selected = (ImageView) view.findViewById(R.id.imgv_selected);
                itemholder.imgv_divider= (ImageView) view.findViewById(R.id.imgv_divider);
                view.setTag(itemholder);
            } else {
                itemholder = (ItemHolder) view.getTag();
            }
            Adapteritem item = adapteritems.get(i);
            itemholder.tv_date.setText(item.id);
            if (item.isSelected){
                itemholder.imgv_selected.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
                // selected.
                itemholder.imgv_selected.setVisibility(View.INVISIBLE);
            }
            // The last row hides its divider; every other row shows one.
            if (i==adapteritems.size()-1){
                itemholder.imgv_divider.setVisibility(View.INVISIBLE);
            }else{
                itemholder.imgv_divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

     class ItemHolder {
        ImageView imgv_divider;
        TextView tv_date;
        ImageView imgv_selected;
    }
     class Adapteritem{
        /**
         * String resource id of the row label, passed straight to setText.
         */
        public int id;
        /**
         * Mirrors this row's bit in the repeat mask.
         */
        public boolean isSelected;
    }

}
