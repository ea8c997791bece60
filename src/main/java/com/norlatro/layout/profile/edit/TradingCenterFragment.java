/*
 * Lists paged transaction records between a start and an end date chosen with a date picker, using
 * pull-to-refresh to reload and pull-up to load further pages. Each refresh or load-more cancels
 * the request in flight, builds a new TradingRequest for the current page and passes it the shared
 * requestCallback. That callback tells the two cases apart by whether the refresh layout is in the
 * REFRESHING state: it clears the rows on a refresh, appends on a load-more, advances the page,
 * and switches between the data, no-data and error views. The start and end fields are held in
 * seconds; the query bounds are re-parsed from the date text shown on screen.
 */
package com.norlatro.layout.profile.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.RechargesAdapter;
import com.norlatro.layout.request.TradingRequest;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.RechargesInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.util.DataTimeSelectUtil;
import com.norlatro.layout.util.DateUtils;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 交易记录界面
 */

public class TradingCenterFragment extends BaseLazyLoadFragment implements View.OnClickListener,AdapterView.OnItemClickListener, OnRefreshListener {
    //数据状态返回layout
    private PullableRelativeLayout dataStateLayout;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    //开始时间
    private TextView startTimeView;
    //结束时间
    private TextView endTimeView;
    //请求
    TradingRequest tradingRequest;
    //请求回调
    ActionCallBack requestCallback;
    //充值记录适配器
    RechargesAdapter adapter;
    //时间选择器
    DataTimeSelectUtil timeSelector;
    //开始时间和结束时间
    private long startTime, endTime;
    //充值记录列表
    ArrayList<RechargesInfo> rechargeList;
    //当前页，默认是第1页
    private int currentPage = 1;
    //每页个数，默认是20个
    private int pageSize = 20;
    //是否有更多
    private boolean hasMore = true;
    //头部（开始时间）是否点击
    private boolean selectingStart = true;
    private View noMoreView;

    /**
     * 初始化数据
     */
    private void initData() {
        // Resets paging and the date window on every view creation; the window defaults to the
        // last seven days, ending now.
        currentPage = 1;
        hasMore = true;
        long timeNow = System.currentTimeMillis()/1000;
        // 7 × 24 × 60 × 60 = 604,800 seconds.
        long week = 1*7*24*60*60;//1个星期
        startTime=timeNow-week;//开始时间默认为一星期之前
        endTime=timeNow;//结束时间默认为当前时间
        startTimeView.setText(DateUtils.formatDay(startTime));
        endTimeView.setText(DateUtils.formatDay(endTime));
        // The adapter starts with its own empty list; rechargeList only becomes its data once the
        // first successful page is passed in through setData.
        adapter = new RechargesAdapter(new ArrayList<RechargesInfo>(),getContext());
        rechargeList=new ArrayList<>();
        listView.setAdapter(adapter);
        // A TradingRequest is held only after some request has been made, so this automatic
        // refresh performs the initial load.
        if(tradingRequest==null){
            if(refreshLayout!=null) {
                refreshLayout.autoRefresh();
            }
        }

        timeSelector=new DataTimeSelectUtil(getContext());
        timeSelector.setSelectCallback(new DataTimeSelectUtil.SelectCallback() {
            @Override
            public void selectAddress(String address) {

            }

            @Override
            public void selectTime(String time) {
                if (selectingStart) {
                    //选择开始时间
                    long timeNow = System.currentTimeMillis() / 1000;
                    long startLong = DateUtils.parseDateToMillis(time)/1000;
                    // A new start date is rejected, and the old one kept, if it is later than now
                    // or later than the current end. For example, with the end at day D, choosing
                    // D+1 shows a toast and returns without changing anything.
                    if (startLong > timeNow) {
                        ToastUtils.show("(MIXSDK)选择时间不能大于当前时间！");
                        return;
                    } else if (startLong > endTime) {
                        ToastUtils.show("(MIXSDK)开始时间不能大于结束时间！");
                        return;
                    }
                    startTime = startLong;
                    Logger.i("tiemNow=" + timeNow + "&startLong=" + startLong);
                    startTimeView.setText(time);
                    // The list is refreshed with the new date only after the first request has
                    // been made; before that, the pending initial refresh will read the date text
                    // anyway.
                    if (tradingRequest != null) {
                        if(refreshLayout!=null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                } else {
                    //选择结束时间
                    long timeNow = System.currentTimeMillis() / 1000;
                    long endLong = DateUtils.parseDateToMillis(time)/1000;
                    if (endLong > timeNow) {
                        ToastUtils.show("(MIXSDK)选择时间不能大于当前时间！");
                        return;
                    } else if (endLong < startTime) {
                        ToastUtils.show("(MIXSDK)结束时间不能小于开始时间！");
                        return;
                    }
                    endTime = endLong;
                    Logger.i("tiemNow=" + timeNow + "&endLong=" + endLong);
                    endTimeView.setText(time);
                    if (tradingRequest != null) {
                        if(refreshLayout!=null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                }
            }


        });

    }
    /**
     * 初始化监听
     */
    private void initListener() {
        refreshLayout.setOnRefreshListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        requestCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                //状态2为下拉刷新中
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // A refresh replaces the rows rather than appending to them, and it removes
                    // the "no more" footer so it can be added again once the new results run out.
                    rechargeList.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(noMoreView);
                }
                if(code==1){
                    // Advanced only on success, so the next load-more asks for the following page,
                    // and a failed load-more retries the same page.
                    currentPage++;
                    TradingCenterResponse response=(TradingCenterResponse) data;
                    ArrayList<RechargesInfo> arrayList= response.getList();
                    if(arrayList!=null && arrayList.size()>0){
                        // Paging stops once the loaded rows reach the server total. For example,
                        // with a total of 45 and pages of 20, the counts go 20, then 40, then 40 +
                        // 5 = 45 ≥ 45, so the third page switches off load-more and adds the
                        // footer.
                        if((rechargeList.size()+arrayList.size())>=response.getTotal()){
                            hasMore=false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(noMoreView);
                        }
                        rechargeList.addAll(arrayList);
                        adapter.setData(rechargeList);
                    }else{
                        // An empty page ends paging once the rows already held cover the total;
                        // the footer is added only when total ≥ 1, so an empty result shows just
                        // the no-data view.
                        if((rechargeList.size())>=response.getTotal()){
                            hasMore=false;
                            listView.setCanLoadMore(false);
                            if(response.getTotal()>=1) {
                                listView.addFooterView(noMoreView);
                            }
                        }
                    }
                    // The state is checked again here to close whichever gesture started this
                    // request.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    if(rechargeList==null||rechargeList.size()==0){
                        dataStateLayout.showNoDataView(true);
                    }else{
                        dataStateLayout.showDataView();
                    }
                }else{
                    // On failure data holds the message text; only a refresh switches to the error
                    // view, while a failed load-more keeps the rows already shown.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL,(String)data);
                        dataStateLayout.showErrDataView(true);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        };
    }

    /**
     * 初始化View
     */
    private void initView() {
        dataStateLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_lv_listview");
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_refresh_view_body");
        listView.setOnItemClickListener(this);
        dataStateLayout.setNoDataViewData("mixsdk_bg_trading_nodata","当前没有交易记录哦");
        dataStateLayout.setErrorViewData("mixsdk_bg_trading_nodata","获取交易记录失败");
        startTimeView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_start_time");
        endTimeView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_end_time");
        // Inflated once and reused as the list footer: added when paging ends and removed on each
        // refresh.
        noMoreView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        // 设置返回点击监听
        setBackOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();

            }

        });
        //设置标题
        setTitleText("交易记录");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //重新加载横屏资源
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_trading_center_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_trading_center");
        }
        initBaseView();
        initView();
        initListener();
        initData();

        return mContentView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        //释放资源
        timeSelector.destroy();
        // Cancelling and clearing the request here keeps a late result from reaching the callback
        // after the fragment is detached.
        if(tradingRequest!=null){
            tradingRequest.cancel();
            tradingRequest=null;
        }
    }



    @Override
    public void onRefresh(PullToRefreshLayout refreshLayout) {
        // A refresh restarts at page 1 and re-enables paging; the data view is shown so that an
        // earlier no-data or error view is cleared while loading.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        dataStateLayout.showDataView();
        if(tradingRequest!=null){
            tradingRequest.cancel();
        }
        // The bounds are taken from the displayed date text rather than the startTime and endTime
        // fields, so both are whole days.
        String startTimeString=startTimeView.getText().toString();
        String endTimeString=endTimeView.getText().toString();
        long startLong=DateUtils.parseDateToMillis(startTimeString)/1000;
        // Extends the end bound to the last second of the chosen day: 23×3600 + 59×60 + 59 =
        // 86,399. For example, an end day starting at second X becomes X + 86,399.
        long endLong=DateUtils.parseDateToMillis(endTimeString)/1000+(23*60*60)+(59*60)+59;
        Logger.i("startStr="+startTimeString+"&endStr="+endTimeString);
        Logger.i("startLong="+startLong+"&endLong="+endLong);
        tradingRequest=new TradingRequest(getContext());
        tradingRequest.requestTradingRecords(requestCallback,String.valueOf(startLong),String.valueOf(endLong),currentPage,pageSize);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout refreshLayout) {
        // Nothing is requested once hasMore is false; the request for currentPage uses the same
        // date bounds that the refresh used.
        if(hasMore) {
            if (tradingRequest != null) {
                tradingRequest.cancel();
            }
            String startTimeString = startTimeView.getText().toString();
            String endTimeString = endTimeView.getText().toString();
            long startLong = DateUtils.parseDateToMillis(startTimeString)/1000;
            long endLong = DateUtils.parseDateToMillis(endTimeString)/1000 +(23*60*60)+(59*60)+59;
            Logger.i("startStr=" + startTimeString + "&endStr=" + endTimeString);
            Logger.i("startLong=" + startLong + "&endLong=" + endLong);
            tradingRequest = new TradingRequest(getContext());
            tradingRequest.requestTradingRecords(requestCallback, String.valueOf(startLong), String.valueOf(endLong), currentPage, pageSize);
        }
    }

    @Override
    public void onClick(View v) {
        int resId=v.getId();
        if(resId==startTimeView.getId()){
            // The flag tells the shared selectTime callback which bound to update, and the picker
            // opens preset to that bound's current date.
            selectingStart=true;
            timeSelector.showTimePicker(DateUtils.formatDay(startTime));
        }else if(resId==endTimeView.getId()){
            selectingStart=false;
            timeSelector.showTimePicker(DateUtils.formatDay(endTime));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
