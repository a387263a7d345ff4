/*
 * Lets the user pick a province, then optionally a city, then a district, by stacking one instance
 * of this screen per level. Each instance reads three extras: "current" (the level it lists,
 * default province), "target" (the deepest level wanted, default district) and "region" (the
 * RegionInfo picked so far). It loads the regions for its level, filtered by the province and city
 * ids already in that RegionInfo. Tapping a row writes the pick into the RegionInfo, then either
 * returns it or opens the next level for a result. When a child returns OK, the parent adopts the
 * child's RegionInfo and returns it too, so the whole stack unwinds in one go.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Region;
import com.gardafen.android.api.RegionInfo;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetRegionsRequest;
import com.gardafen.android.request.GetRegionsRequest.OnGetRegionsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class RegionsActivity extends BaseActivity {

    /**
     * Request code for the child instance opened for the next level; onActivityResult only acts on
     * results carrying this code.
     */
    private static final int REQUEST_REGION = 1;

    // Region levels used for "current" and "target" extras
    private static final int REGION_PROVINCE = 1;
    private static final int REGION_CITY = 2;
    private static final int REGION_DISTRICT = 3;

    /**
     * Deepest level to collect before returning; with the default of district, the user passes
     * through all three levels.
     */
    private int mTargetRegionType;
    private int mCurrentRegionType;

    /**
     * Selection carried down the stack; item clicks change it in place, and a child's result
     * replaces it.
     */
    private RegionInfo mRegionInfo;

    private List<Region> mRegionList;
    private RegionAdapter mRegionAdapter;

    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Posted to the refresh layout rather than run in onCreate, so it runs from the message queue
     * once onCreate has returned.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getRegions();
        }

    };

    /**
     * The list is not paged, so each successful load replaces the whole list; the spinner stops on
     * both success and failure.
     */
    private OnGetRegionsFinishedListener mOnGetRegionsFinishedListener = new OnGetRegionsFinishedListener() {

        @Override
        public void onGetRegionsFinished(Response response, List<Region> regionList) {
            if (response.isSuccess()) {
                mRegionList.clear();
                mRegionList.addAll(regionList);
                mRegionAdapter.notifyDataSetInvalidated();
            } else {
                AppUtils.handleErrorResponse(RegionsActivity.this, response);
            }
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            getRegions();
        }

    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes mRegionList directly, which matches getCount in the
            // adapter.
            Region region = mRegionList.get(position);
            switch (mCurrentRegionType) {
                case REGION_PROVINCE:
                    // A new province invalidates any city and district carried in from before.
                    mRegionInfo.setCityId(0);
                    mRegionInfo.setCityName("");
                    mRegionInfo.setDistrictId(0);
                    mRegionInfo.setDistrictName("");
                    mRegionInfo.setProvinceId(region.getId());
                    mRegionInfo.setProvinceName(region.getName());
                    // Example: with target province, a tap returns at once; with the default
                    // target of district, it opens a city level carrying the new province id.
                    if (mTargetRegionType == REGION_PROVINCE) {
                        finishForResult();
                    } else {
                        startSelectAreaActivity(REGION_CITY);
                    }
                    break;
                case REGION_CITY:
                    mRegionInfo.setCityId(region.getId());
                    mRegionInfo.setCityName(region.getName());
                    if (mTargetRegionType == REGION_CITY) {
                        finishForResult();
                    } else {
                        startSelectAreaActivity(REGION_DISTRICT);
                    }
                    break;
                case REGION_DISTRICT:
                    mRegionInfo.setDistrictId(region.getId());
                    mRegionInfo.setDistrictName(region.getName());
                    // The district is the last level, so this case returns whatever the target is;
                    // an unknown current level falls to default and ignores the click.
                    finishForResult();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);

        Intent intent = getIntent();
        mTargetRegionType = intent.getIntExtra("target", REGION_DISTRICT);
        mCurrentRegionType = intent.getIntExtra("current", REGION_PROVINCE);
        mRegionInfo = (RegionInfo) intent.getSerializableExtra("region");
        // A missing extra falls back to an empty RegionInfo, so getRegions always has an object to
        // read ids from.
        mRegionInfo = (mRegionInfo == null) ? new RegionInfo() : mRegionInfo;

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mRegionList = new ArrayList<Region>();
        mRegionAdapter = new RegionAdapter();

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mRegionAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // The first load runs through the same runnable as later ones, which also turns the
        // spinner on.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, for example after Back, leaves this level open so the user can pick
        // again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGION) {
            // The child's RegionInfo holds every level picked down the stack, so it replaces this
            // one before passing it up.
            mRegionInfo = (RegionInfo) data.getSerializableExtra("region");
            finishForResult();
        }
    }

    /**
     * Sends the current level with the parent ids, which the request uses to narrow the list, for
     * example cities of the chosen province.
     */
    private void getRegions() {
        GetRegionsRequest getRegionsRequest = new GetRegionsRequest();
        getRegionsRequest.setRegionType(mCurrentRegionType);
        getRegionsRequest.setProvinceId(mRegionInfo.getProvinceId());
        getRegionsRequest.setCityId(mRegionInfo.getCityId());
        getRegionsRequest.setListener(mOnGetRegionsFinishedListener);
        getRegionsRequest.send(this);
    }

    /**
     * Returns the selection to whichever activity started this one, either the original caller or
     * a parent level in the stack.
     */
    private void finishForResult() {
        Intent data = new Intent();
        data.putExtra("region", mRegionInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The child keeps the same target and a copy of the selection so far, and is opened for a
     * result so the unwinding in onActivityResult can happen.
     */
    private void startSelectAreaActivity(int selectRegionType) {
        Intent intent = new Intent(this, RegionsActivity.class);
        intent.putExtra("current", selectRegionType);
        intent.putExtra("target", mTargetRegionType);
        intent.putExtra("region", mRegionInfo);
        startActivityForResult(intent, REQUEST_REGION);
    }

    private class RegionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRegionList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused when possible; the cast requires the root of layout_region_item to be a
         * TextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_region_item, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mRegionList.get(position).getName());
            return convertView;
        }

    }

}
