/*
 * Lets the user pick a destination, either from points of interest near a start coordinate or by
 * searching with a keyword in one city. At start it reverse-geocodes the "lat"/"lng" extras to
 * fill the list with nearby POIs. After that, each query change of two or more characters runs a
 * keyword POI search in the "city" extra. Both result listeners replace the shared mPoiInfo list
 * and notify the adapter, which shows each POI's name. Tapping a row sends that POI's coordinates
 * and name back to the caller with result code 1, the toolbar back icon returns RESULT_CANCELED,
 * and both search objects are destroyed in onDestroy.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.widget.MyLoadingDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 联想输入页面
 */
public class PoiSearchActivity extends BaseHomeActivity implements View.OnClickListener, SearchView.OnQueryTextListener,
        OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {
    private static final String TAG = PoiSearchActivity.class.getSimpleName();

    private View view;
    private SearchView mSearchView;
    private LinearLayout content;
    private InputMethodManager imm;

    /**
     * Used once, in initRecourse, to reverse-geocode the start point; its result arrives in
     * onGetReverseGeoCodeResult.
     */
    private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
    private PoiSearch mPoiSearch;
    /**
     * The list the adapter reads. Each successful geocode or POI result replaces it rather than
     * appending to it, and it stays null until one arrives unless initRecourse sets it to an empty
     * list.
     */
    private List<PoiInfo> mPoiInfo;
    private ListViewAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Read from the "lat"/"lng" extras; getDouble gives 0 when a key is missing, and a zero value
     * skips the reverse geocode.
     */
    private double endLat;
    private double endLng;
    /**
     * When this is null, doSearchQuery does nothing, so keyword search is off.
     */
    private String city;
    private LinearLayout.LayoutParams rootParams;

    @Override
    protected View initView() {
        // content must be found before initRecourse runs, because initRecourse adds the
        // RecyclerView into it.
        view = getLayoutInflater().inflate(R.layout.seach, null);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView mImageView = (ImageView) view.findViewById(R.id.toolbar_back);
        mImageView.setOnClickListener(this);

        mSearchView = (SearchView) view.findViewById(R.id.search);
        mSearchView.setQueryHint("您要去哪儿");
        SearchView.SearchAutoComplete mTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        mTextView.setTextColor(Color.WHITE);
        ImageView mButton = (ImageView) mSearchView.findViewById(R.id.search_button);
        mButton.setImageResource(R.mipmap.ic_search_white_24dp);
        mSearchView.setOnQueryTextListener(this);
        // Opens the search view already expanded so the text field is visible at once.
        mSearchView.onActionViewExpanded();
        content = (LinearLayout) findView(R.id.content, view);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initRecourse is declared to throw JSONException; catching it here lets initView still
        // return the view.
        try {
            initRecourse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected void initRecourse() throws JSONException {
        // The launching intent must carry extras: getExtras() is dereferenced directly for all
        // three values.
        endLat = getIntent().getExtras().getDouble("lat");
        endLng = getIntent().getExtras().getDouble("lng");
        city = getIntent().getExtras().getString("city");

        mRecyclerView = new RecyclerView(this);
        //设置Item增加、移除动画
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRecyclerView.setBackgroundColor(Color.rgb(244, 244, 244));
        // 使用LinearLayoutManager ，GridLayoutManager,StaggeredGridLayoutManager分别表示如上布局!
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 创建适配器
        mAdapter = new ListViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The list is built in code and added to content to fill it in both directions.
        content.addView(mRecyclerView, rootParams);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // 执行搜索
        if (endLat != 0 && endLng != 0) {
            // The dialog is closed in onGetReverseGeoCodeResult, whether the lookup succeeds or
            // fails.
            showLoadingDialog("加载中...");
            LatLng currentLatLng = new LatLng(endLat, endLng);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
        } else {
            // Without a start point the list starts empty, so the adapter shows no rows and the
            // row click check sees size 0.
            mPoiInfo = new ArrayList<>();
        }

        mPoiSearch = PoiSearch.newInstance();
        // The listener is registered here, before the user can type, so results from doSearchQuery
        // reach onGetPoiResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                backRefreshResult(RESULT_CANCELED, new Intent());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs no search, because typing already does. An empty query only shows a
        // toast; any other query hides the keyboard and clears focus.
        if ("".equals(query)) {
            showToast("请输入搜索关键字");
        } else if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Searches on every change with at least two characters: "a" is ignored, "ab" triggers a
        // search, and the literal text "null" is skipped.
        if (newText.length() > 1 && newText != null && !"null".equals(newText)) {
            doSearchQuery(newText);
        }
        return true;
    }

    //根据关键字搜索
    protected void doSearchQuery(String keyWord) {
        if (city != null) {
            // Only the first page of results (pageNum 0) is requested.
            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyWord).pageNum(0));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The dialog is dismissed before the result is checked, so it closes on failure too.
        cancelLoadingDialog();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.show(this, "抱歉，未能找到结果");
        } else {
            // 获取反向地理编码结果
            mPoiInfo = result.getPoiList(); // 获取附近POI列表
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // On error the previous list stays on screen and only a toast is shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.show(this, "抱歉，未能找到结果");
        } else {     // 正常返回搜索结果
            mPoiInfo = result.getAllPoi();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    @Override
    protected void executeReq() {
    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {
    }

    @Override
    public void showLoadingDialog(String msg) {
        // loading is an inherited field, created on first use and reused after that.
        if (loading == null) {
            loading = new MyLoadingDialog(this);
        }
        loading.showWithText(msg);
    }

    @Override
    public void cancelLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * 内部类 适配器
     */
    public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> implements View.OnClickListener {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;
            private TextView title;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                title = (TextView) view.findViewById(R.id.pointName);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mPoiInfo == null ? 0 : mPoiInfo.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The position is stored as the tag so that the one shared click listener can find the
            // row's POI.
            viewHolder.itemView.setTag(position);
            String title = mPoiInfo.get(position).name;
            viewHolder.title.setText(title);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.seach_item, viewGroup, false);
            // The adapter itself handles clicks for every row.
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            // An empty list does nothing, so a stale tag cannot index past the end.
            if (mPoiInfo.size() != 0) {
                int position = (Integer) v.getTag();
                PoiInfo mInfo = mPoiInfo.get(position);
                LatLng mLatLng = mInfo.location;
                intent = new Intent();
                bundle = new Bundle();
                bundle.putDouble("endLat", mLatLng.latitude);
                bundle.putDouble("endLng", mLatLng.longitude);
                bundle.putString("name", mInfo.name);
                intent.putExtras(bundle);
                // The result code is 1, not RESULT_OK (which is -1), so the caller must check for
                // 1.
                backRefreshResult(1, intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both search objects are released and nulled before the activity is destroyed.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroy();
    }

    private void backRefreshResult(int result_ok, Intent intent) {
        setResult(result_ok, intent);
        this.finish();
    }
}
