/*
 * Shows one day's sitting-posture split as a two-slice pie chart, with "ok" and "not ok"
 * percentage labels, as the header of a list. CommonTitleFragment's hooks build the title and
 * body, and both read mPos from the "POS" argument. In onStart the fragment registers as an
 * observer of the sit detail data shared through ServerTransaction, and onStop unregisters it. A
 * fetchDataSuccess or reportServerError for the matching position replaces the loading spinner
 * with the list or a server message. refreshSit then reads that position's cell and redraws the
 * chart, the side labels and the adapter rows.
 */
package com.dravafen.fragment.me.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.adapter.AchatListAdapter;
import com.dravafen.app.customview.DravaFenPieChart;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SitDetailObserver;
import com.dravafen.app.model.SitPostureInfo;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.CommonTitleFragment;

public class DravaFenSitPieChatFragment extends CommonTitleFragment implements
        SitDetailObserver {

    private LinearLayout mLinearLoad;

    private TextView mTextViewServer;

    private AchatListAdapter myListViewAdapter = null;

    private ListView mListView;

    private DravaFenPieChart mDravaFenPieChart;

    /**
     * Pixel size of R.dimen.font_largest, read once in initHeadView and passed to the span builder
     * for the large percent digits.
     */
    private int mFontLargentSize;

    /**
     * Shared singleton; its sit detail data is both the observer registry and the store of
     * per-position cells read by refreshSit.
     */
    private ServerTransaction mServerTransaction = ServerTransaction
            .getInstance();

    private TextView tv_sit_left;

    private TextView tv_sit_left_percent;

    private TextView tv_sit_right;

    private TextView tv_sit_right_percent;


    /**
     * Message code that makes mLocalHandler call refreshSit; onStop removes any pending one.
     */
    private static final int MSG_REFRESH_SIT_PIE = 1;
    public static final String ARG_KEY = "POS";
    /**
     * Position of the day this fragment shows. Callbacks carrying any other pos are ignored. With
     * the default Integer.MAX_VALUE - 1 the title offset works out to 0.
     */
    private int mPos = Integer.MAX_VALUE - 1;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so refreshSit runs
     * there when MSG_REFRESH_SIT_PIE is handled.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SIT_PIE:
                    refreshSit();
                    break;
            }
        }

        ;
    };

    @Override
    public void onActivityCreated( Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
    }

    @Override
    @SuppressLint("InflateParams")
    protected View getFragmentlistView( LayoutInflater inflater,
             Bundle savedInstanceState) {
        // Builds the body: a loading spinner, a server message and the list with the pie chart
        // header. Registration for sit data happens in onStart.
        View v = inflater.inflate(R.layout.fragment_uthsleep, null);
        mListView = (ListView) v.findViewById(R.id.mListView);
        mLinearLoad = (LinearLayout) v.findViewById(R.id.ll_load);
        View imgv_loading = v.findViewById(R.id.imgv_loading);
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_all_time));
        mTextViewServer = (TextView) v.findViewById(R.id.tv_report_server);

        // The pie chart layout is a list header, so it scrolls together with the rows.
        View view = inflater.inflate(R.layout.header_fragment_usit_piechart, null);
        initHeadView(view);
        view.findViewById(R.id.tv_desc_temp1);

        // Each row binds four adapter keys to four views in item_uthsleep, in the same order;
        // refreshSit later fills the rows through refresh(ChartPosture.sit, 0).
        myListViewAdapter = new AchatListAdapter(DravaFenApplication.INSTANCE,
                R.layout.item_uthsleep, new String[] { "leftshow", "leftinfo",
                "rightshow", "rightinfo" }, new int[] { R.id.left_show,
                R.id.left_info, R.id.right_show, R.id.right_info });

        // The header is added before setAdapter, as older ListView versions require.
        mListView.addHeaderView(view);
        mListView.setAdapter(myListViewAdapter);

        // If the key is missing, this read falls back to 0 while getMainTitle falls back to
        // Integer.MAX_VALUE - 1, so mPos keeps whichever hook ran last.
        Bundle data = getArguments();
        if (data != null) {
            mPos = data.getInt(ARG_KEY, 0);
        }

        return v;
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View titleGroup = inflater.inflate(R.layout.fragment_chat_title_layout,
                null);
        ImageView imageViewReturn = (ImageView) titleGroup
                .findViewById(R.id.arrow_left);
        imageViewReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( android.view.View v) {
                // Back arrow pops the host activity's fragment back stack instead of finishing the
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        TextView mTextViewTitle = (TextView) titleGroup
                .findViewById(R.id.dravafen_title);
        Bundle data = getArguments();
        if (data != null) {
            mPos = data.getInt(ARG_KEY, Integer.MAX_VALUE - 1);
            // Turns the position into a day offset for getlastdayTime: for example, pos
            // Integer.MAX_VALUE - 3 gives lastday 2.
            int lastday = Integer.MAX_VALUE - 1 - mPos;
            mTextViewTitle.setText(TimeZoneUtils.getlastdayTime(lastday,
                    TimeZoneUtils.DravaFenDateFormate.SDF1, true));
        }
        return titleGroup;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means data callbacks only reach this
        // fragment between start and stop.
        mServerTransaction.getmSitDetailData().registerObservers(this);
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
    public void onStop() {
        super.onStop();
        mServerTransaction.getmSitDetailData().UnregisterObservers(this);
        // Drops any queued refresh, so refreshSit cannot run after the fragment is stopped.
        mLocalHandler.removeMessages(MSG_REFRESH_SIT_PIE);
    }

    private void initHeadView( View convertView) {
        Resources res = getResources();
        int pie_padding = res.getDimensionPixelSize(R.dimen.sit_desc_width);
        // Square side = screen width minus two side margins. For example, ScreenW 1080,
        // pie_padding 150 and density 3 give 1080 - 2 * (150 + 30) = 720 px; the cast truncates
        // any fraction.
        int pie_width = (int) (ScreenConfig.ScreenW - 2 * (pie_padding + 10 * ScreenConfig.ScreenDesity));
        mFontLargentSize = res.getDimensionPixelSize(R.dimen.font_largest);
        mDravaFenPieChart = (DravaFenPieChart) convertView
                .findViewById(R.id.piechart);
        View layoutParams = convertView.findViewById(R.id.ll_circle);

        // square pie area sized to the screen width minus the side descriptions
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams
                .getLayoutParams();
        linearParams.height = pie_width;
        linearParams.width = pie_width;
        layoutParams.setLayoutParams(linearParams);

        // These four labels are filled by refreshSit: "ok" on the left, "not ok" on the right.
        tv_sit_left = (TextView) convertView.findViewById(R.id.tv_sit_left);
        tv_sit_left_percent = (TextView) convertView
                .findViewById(R.id.tv_sit_left_percent);
        tv_sit_right = (TextView) convertView.findViewById(R.id.tv_sit_right);
        tv_sit_right_percent = (TextView) convertView
                .findViewById(R.id.tv_sit_right_percent);
    }

    @Override
    public void fetchDataSuccess(final int pos) {
        // The observed data object serves every position, so only notifications for this
        // fragment's day change the screen.
        if (pos == mPos) {
            mListView.setVisibility(View.VISIBLE);
            mLinearLoad.setVisibility(View.GONE);
            mTextViewServer.setVisibility(View.GONE);
            refreshSit();
        }

    }

    @Override
    public void reportServerError(final int pos, final int errorType,
            final String errorReason) {
        // Any error still shows the list and hides the spinner. Error type 0 shows the server
        // error text and any other type shows the empty-data text; the chart is not refreshed.
        if (pos == mPos) {
            mListView.setVisibility(View.VISIBLE);
            mLinearLoad.setVisibility(View.GONE);
            if (errorType == 0) {
                mTextViewServer
                        .setText(
                                R.string.server_error
                        );
            } else {
                mTextViewServer
                        .setText(
                                R.string.server_th_empty
                                );
            }

            mTextViewServer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSit() {
        // Reads the cell for mPos from the shared data; this assumes a cell exists for that
        // position.
        SitPostureInfo mSitPostureInfo = mServerTransaction.getmSitDetailData()
                .getThCell(mPos).getmSitPostureInfo();
        Resources res = getResources();
        // Clearing first keeps repeated refreshes from stacking slices. Slice 0 is "not ok" and
        // slice 1 is "ok", each with its percent digit as text and its angle as size.
        mDravaFenPieChart.clearPieChartItem();
        mDravaFenPieChart.addPieChartItem(
                res.getString(R.string.sit_notok_desc),
                String.valueOf(mSitPostureInfo.getNotOkPercentDigit()),
                mSitPostureInfo.getNotOkAngel(), 0);
        mDravaFenPieChart.addPieChartItem(
                res.getString(R.string.sit_ok_desc),
                String.valueOf(mSitPostureInfo.getOkPercentDigit()),
                mSitPostureInfo.getOkAngel(), 1);
        mDravaFenPieChart.invalidate();

        // A side label is updated only when its percent is non-null and its angle is strictly
        // between 0 and 72. For example, angle 36 updates the right label, while 0 or 90 leaves
        // the earlier text in place.
        if (mSitPostureInfo.getNotOkPercent() != null
                && mSitPostureInfo.getNotOkAngel() > 0
                && mSitPostureInfo.getNotOkAngel() < 72) {
            tv_sit_right.setText(R.string.sit_notok_desc);
            SpannableStringBuilder mNotOKPercent = new SpannableStringBuilder();
            SpannableResources.getSpecialPercent(mNotOKPercent,
                    mSitPostureInfo.getNotOkPercentDigit(), mFontLargentSize,
                    false);
            tv_sit_right_percent.setText(mNotOKPercent);
        }
        if (mSitPostureInfo.getOkPercent() != null
                && mSitPostureInfo.getOkAngel() > 0
                && mSitPostureInfo.getOkAngel() < 72) {
            tv_sit_left.setText(R.string.sit_ok_desc);
            SpannableStringBuilder mOKPercent = new SpannableStringBuilder();
            SpannableResources.getSpecialPercent(mOKPercent,
                    mSitPostureInfo.getOkPercentDigit(), mFontLargentSize,
                    false);
            tv_sit_left_percent.setText(mOKPercent);
        }
        // Refreshes the list rows below the header from the sit data.
        myListViewAdapter.refresh(AchatListAdapter.ChartPosture.sit, 0);
    }

}
