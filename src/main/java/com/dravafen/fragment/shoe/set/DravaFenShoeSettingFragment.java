/*
 * Shows the settings screen for the current product's device: a header with the device name and
 * firmware, a two-row list with power level and last time, and a footer button. The hosting
 * DravaFenCommonTabActivity holds this fragment as an observer between onStart and onStop. Its
 * confirmAckError callback rebuilds the rows from DataManager. The footer button posts an exit
 * event on the default EventBus, and the title's back arrow hands off to the activity's back
 * handling.
 */
package com.dravafen.fragment.shoe.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.adapter.TextListAdapter;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class DravaFenShoeSettingFragment extends CommonTitleFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DravaFenCommonTabActivity.MainActivityObserver {

    private ImageView arrow_left = null;
    private Button regisiter_again_icon = null;
    private ListView mListView = null;
    /**
     * These are the backing rows for myListViewAdapter. Each map holds the keys itemstitle and
     * itemstext, which match the key array given to the adapter.
     */
    private List<Map<String, Object>> list = null;
    private TextListAdapter myListViewAdapter = null;
    private View mfootLinearLayout = null;
    private TextView tv_device_name, tv_device_version;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((DravaFenCommonTabActivity) getActivity()).registerActivityObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((DravaFenCommonTabActivity) getActivity()).UnregisterActivityObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoe_setting, null);
        tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
        tv_device_version = (TextView) view.findViewById(R.id.tv_device_version);
        mListView = (ListView) view.findViewById(R.id.mListView);
        list = new ArrayList<Map<String, Object>>();
        // The key array and the view-id array are matched by position: itemstitle fills
        // R.id.itemstitle and itemstext fills R.id.itemstext in each row.
        myListViewAdapter = new TextListAdapter(DravaFenApplication.INSTANCE, list, R.layout.dravafen_list_layout, new String[]{"itemstitle", "itemstext"},
                new int[]{R.id.itemstitle, R.id.itemstext});
        mfootLinearLayout = inflater.inflate(R.layout.setting_foot_layout, null);
        regisiter_again_icon = (Button) mfootLinearLayout.findViewById(R.id.dravafen_exit);
        regisiter_again_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The event carries AccountTag.ExitType.Resync under the tag "exit", so only
                // subscribers registered for that tag receive it.
                EventBus.getDefault().post(AccountTag.ExitType.Resync, "exit");
            }
        });
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mListView.addFooterView(mfootLinearLayout);
        mListView.setAdapter(myListViewAdapter);
        // The flag is false because the list is still empty and the adapter was just attached, so
        // nothing needs clearing or notifying.
        show_setting_list(false);
        return view;
    }

    /**
     * Fills list with exactly two rows, power first and time second. With refreshAdapter true it
     * first clears the old rows and then notifies the adapter. Without the clear, repeated calls
     * would append duplicate rows.
     */
    private void show_setting_list(boolean refreshAdapter) {
        DataManager mDataManager = DataManager.getInstance();
        JSONObject mDeviceAddress = mDataManager.getAddress(mDataManager.getUsername(), ProductType.mCurreentProductType);

        if (refreshAdapter) {
            list.clear();
        }

        // A stored address for the current user and product means a device is known. Without one,
        // both rows show N/A and the header falls back to the default string resources.
        if (mDeviceAddress != null) {
            DeviceInfo mDeviceInfo = mDataManager.getmDeviceInfo();

            // If no firmware is known, the header keeps whatever text it already shows.
            if (mDeviceInfo.getFireware() != null) {
                tv_device_version.setText(mDeviceInfo.getFireware());
                tv_device_name.setText(mDeviceInfo.getDevice());
            }

            Map<String, Object> itemlevel = new HashMap<String, Object>();
            itemlevel.put("itemstitle", getResources().getString(R.string.setting_clip_power));

            int battery = mDataManager.getBattery(ProductType.mCurreentProductType);
            // A battery value of 0 counts as unknown, so 0 shows N/A while 57 shows "57%".
            if (battery == 0) {
                itemlevel.put("itemstext", "N/A");
            } else {
                itemlevel.put("itemstext", String.valueOf(battery) + "%");
            }
            list.add(itemlevel);

            Map<String, Object> itemconnecttime = new HashMap<String, Object>();
            itemconnecttime.put("itemstitle", getResources().getString(R.string.setting_clip_time));
            itemconnecttime.put("itemstext", SpannableResources.getDateString(mDataManager.getLastTime(ProductType.mCurreentProductType)));
            list.add(itemconnecttime);
        } else {

            tv_device_version.setText(R.string.setting_frag_device_version);
            tv_device_name.setText(R.string.setting_frag_device_name);

            Map<String, Object> itemlevel = new HashMap<String, Object>();
            itemlevel.put("itemstitle", getResources().getString(R.string.setting_clip_power));
            itemlevel.put("itemstext", "N/A");
            list.add(itemlevel);

            Map<String, Object> itemconnecttime = new HashMap<String, Object>();
            itemconnecttime.put("itemstitle", getResources().getString(R.string.setting_clip_time));
            itemconnecttime.put("itemstext", "N/A");
            list.add(itemconnecttime);
        }
        if (refreshAdapter) {
            myListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_dravafen_title_layout, null);
        ((TextView) view.findViewById(R.id.dravafen_friend)).setText(R.string.title_shoes);
        arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    @Override
    public void confirmAckError() {
        // Rebuilds the rows in place with refreshAdapter true, so the old rows are cleared and the
        // ListView redraws.
        show_setting_list(true);
    }

}
