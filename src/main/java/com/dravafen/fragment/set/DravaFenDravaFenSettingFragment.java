/*
 * Shows a settings screen with the paired device's name and firmware version, a two-row list of
 * battery level and last time, and a footer button that posts a resync exit event.
 * getFragmentlistView builds the views and fills the list once through show_setting_list(false).
 * While started, the fragment is registered as an observer of the hosting
 * DravaFenCommonTabActivity. That activity's confirmAckError callback rebuilds the rows through
 * show_setting_list(true). Each row is a map keyed "itemstitle" and "itemstext", the same keys the
 * adapter binds to its two text views.
 */
package com.dravafen.fragment.set;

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

/**
 * dravaFen 设置页面
 *
 */
public class DravaFenDravaFenSettingFragment extends CommonTitleFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DravaFenCommonTabActivity.MainActivityObserver {

    /**
     * Filled from DeviceInfo when an address record exists, otherwise set to placeholder string
     * resources.
     */
    private TextView tv_device_name;
    private TextView tv_device_version;


    private ImageView arrow_left = null;
    private Button regisiter_again_icon = null;

    private ListView mListView = null;
    /**
     * Backing data of myListViewAdapter, which holds this same list instance, so rows are changed
     * in place rather than by replacing the field.
     */
    private List<Map<String, Object>> list = null;
    private TextListAdapter myListViewAdapter = null;

    private View mfootLinearLayout = null;



    ImageView imageView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Registration is paired with unregistering in onStop, so the activity calls back only
        // while this fragment is started; the cast requires the host to be
        // DravaFenCommonTabActivity.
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

        View paramView = inflater.inflate(R.layout.dravafen_setting_dravafen_fragment_layout,
                null);
        tv_device_name = (TextView) paramView.findViewById(R.id.tv_device_name);
        tv_device_version = (TextView) paramView.findViewById(R.id.tv_device_version);
        /** setting_list */
        mListView = (ListView) paramView.findViewById(R.id.mListView);
        // Map表
        list = new ArrayList<Map<String, Object>>();
        // 填充数据
        myListViewAdapter = new TextListAdapter(DravaFenApplication.INSTANCE, list,
                R.layout.dravafen_list_layout,
                new String[]{"itemstitle", "itemstext"}, new int[]{
                R.id.itemstitle, R.id.itemstext});

        // The footer is inflated on its own and added before setAdapter. Its button is relabeled
        // to resync and only posts AccountTag.ExitType.Resync under the tag "exit", leaving the
        // work to whichever subscriber listens on that tag.
        mfootLinearLayout= inflater.inflate(R.layout.setting_foot_layout, null);
        regisiter_again_icon = (Button) mfootLinearLayout.findViewById(R.id.dravafen_exit);
        imageView = (ImageView)paramView.findViewById(R.id.setting_clip);
        regisiter_again_icon.setText(R.string.bt_resyc);
        regisiter_again_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventBus.getDefault().post(AccountTag.ExitType.Resync,"exit");
            }
        });
        mListView.addFooterView(mfootLinearLayout);// 底部
        mListView.setAdapter(myListViewAdapter);
        // The first fill passes false: the list was just created empty, so there is nothing to
        // clear, and the rows are added before the view is returned.
        show_setting_list(false);
        return paramView;
    }

    /**
     * Rebuilds exactly two rows, battery and last time. With type_notify true it clears the list
     * first, so repeated refreshes do not append duplicate rows, and it notifies the adapter at
     * the end; false is meant only for the initial fill.
     */
    private void show_setting_list(boolean type_notify) {
        DataManager dataManager = DataManager.getInstance();
        // A non-null record for the current user and product type selects live values; null
        // selects "N/A" rows and the placeholder labels.
        JSONObject jsonobject = dataManager.getAddress(dataManager.getUsername(), ProductType.mCurreentProductType);
        if (type_notify) {
            list.clear();
        }
        if (jsonobject != null) {
            DeviceInfo deviceInfo = dataManager.getmDeviceInfo();
            // The name and version labels are updated only when a firmware string is present;
            // otherwise they keep their previous text.
            if(deviceInfo.getFireware() != null) {
                tv_device_version.setText(deviceInfo.getFireware());
                tv_device_name.setText(deviceInfo.getShowDeviceName());
            }

            Map<String, Object> map = null;
            map = new HashMap<String, Object>();
            map.put("itemstitle", this.getResources().getString(
                    R.string.setting_clip_power));
            // The battery number gets a percent sign appended, e.g. 80 becomes "80%".
            map.put("itemstext", String.valueOf(dataManager.getBattery(ProductType.mCurreentProductType)) + "%");
            list.add(map);
            map = new HashMap<String, Object>();
            map.put("itemstitle", getResources().getString(
                    R.string.setting_clip_time));
            map.put("itemstext",
                    SpannableResources.getDateString(dataManager.getLastTime(ProductType.mCurreentProductType)));
            list.add(map);
        }
        else {
            tv_device_version.setText(R.string.setting_frag_device_version);
            tv_device_name.setText(R.string.setting_frag_device_name);

            Map<String, Object> map = null;
            map = new HashMap<String, Object>();
            map.put("itemstitle", this.getResources().getString(
                    R.string.setting_clip_power));
            map.put("itemstext", "N/A");
            list.add(map);
            map = new HashMap<String, Object>();
            map.put("itemstitle", getResources().getString(
                    R.string.setting_clip_time));
            map.put("itemstext", "N/A");
            list.add(map);
        }

        // Only the refresh path notifies, since it is the only path that changed a list the
        // ListView may already have drawn.
        if (type_notify) {
            myListViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_dravafen_title_layout,
                null);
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
        return false;
    }

    @Override
    public void confirmAckError() {
        show_setting_list(true);
    }

}
