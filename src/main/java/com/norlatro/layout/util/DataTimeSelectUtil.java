/*
 * Shows two bottom-anchored picker dialogs, a three-level province, city and area picker and a
 * year-month-day date picker, and passes the chosen text back through a SelectCallback. Address
 * data is loaded in steps: startDataLoad posts message 1 to the handler, which starts a background
 * thread running loadAddressData. That method fills provinces, cities and areas and then posts
 * message 2, which sets dataReady. openAddressPicker builds the address dialog once dataReady is
 * true and otherwise shows a toast, while a parse failure posts message 3, which shows a toast.
 * The date picker needs no preloaded data.
 */
package com.norlatro.layout.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.bean.JsonBean;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.taltevia.pickwheellibrary.pickview.builder.OptionsPickerBuilder;
import com.taltevia.pickwheellibrary.pickview.builder.TimePickerBuilder;
import com.taltevia.pickwheellibrary.pickview.listener.CustomListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnOptionsSelectListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnTimeSelectListener;
import com.taltevia.pickwheellibrary.pickview.view.OptionsPickerView;
import com.taltevia.pickwheellibrary.pickview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class DataTimeSelectUtil {
    Context mContext;
    OptionsPickerView cityPicker;
    TimePickerView timePicker;
    /**
     * Receiver for both pickers' results; while it is null, confirmed selections are dropped.
     */
    SelectCallback callback;

    public DataTimeSelectUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs this object. Message 1 starts loading, 2 marks the data ready and 3 reports a
     * parse failure.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 在子线程中解析省市区数据
                    if (loadThread == null) {
                        // Reached only while loadThread is null, and the field is never cleared,
                        // so repeated message 1 starts at most one loading thread per instance.
                        loadThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadAddressData();
                            }
                        });
                        loadThread.start();
                    }
                    break;
                case 2:
                    // Posted from loadAddressData after all three lists are filled, so the flag is
                    // set only after the lists are complete.
                    dataReady=true;
                    break;
                case 3:
                    ToastUtils.show("(MIXSDK)数据初始化失败！");
                    break;
            }
        }
    };
    private Thread loadThread;
    /**
     * Static, so once set it stays true for every instance of this class for the rest of the
     * process.
     */
    private static boolean dataReady=false;
    /**
     * Parallel lists indexed by province position: cities.get(p) holds the city names of
     * provinces.get(p), and areas.get(p).get(c) holds the area names of that city. This is the
     * three-level shape passed to setPicker.
     */
    private List<JsonBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();

    private void buildAddressPicker() {
        // BaseConfig.SCREEN_ORIENTATION picks between the landscape and portrait layout names, and
        // ReflectResource resolves the chosen name to a resource id.
        String layoutName = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? "mixsdk_dialog_select_address_new_land": "mixsdk_dialog_select_address_new";

        //条件选择器
        cityPicker = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            // Joins the three selected names with '-', and each part is empty when its list is
            // empty. Because loadAddressData stores a "" placeholder for a city without areas,
            // such a city yields "<province>-<city>-".
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String address = (provinces.size() > 0 ? provinces.get(options1).getPickerViewText() : "") + "-"
                        + (cities.size() > 0 && cities.get(options1).size() > 0 ? cities.get(options1).get(option2) : "") + "-"
                        + (cities.size() > 0 && areas.get(options1).size() > 0
                        && areas.get(options1).get(option2).size() > 0 ? areas.get(options1).get(option2).get(options3) : "");
                if (callback != null) {
                    callback.selectAddress(address);
                }
            }
        }).setLayoutRes(ReflectResource.getInstance(mContext).getLayoutId(layoutName), new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout is expected to hold views named mixsdk_id_btn_confirm and
                // mixsdk_id_btn_cancel, both cast to TextView.
                TextView confirmTv = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_confirm");
                TextView cancelTv = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_cancel");
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires onOptionsSelect with the current wheel positions before
                        // the dialog closes; cancel only dismisses, so the callback is not called.
                        cityPicker.returnData();
                        cityPicker.dismiss();
                    }
                });

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityPicker.dismiss();
                    }
                });
            }
        }).isDialog(true).setTitleText("城市选择")
                .setLineSpacingMultiplier(2f)
                .setDividerColor(Color.TRANSPARENT)
                .setTextColorOut(Color.parseColor("#999999"))//设置未选中时的text颜色
                .setTextColorCenter(Color.parseColor("#4D4D4D"))
                .build();
        // When the picker is built as a dialog, its container is stretched to full width and
        // anchored to the bottom. The window then slides in from the bottom over a 0.3 dim, with
        // the soft keyboard kept hidden.
        final Dialog dialog = cityPicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            cityPicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(ReflectResource.getInstance(mContext).getAnimId("mixsdk_anim_pickerview_slide_in_bottom"));//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        //设置数据源
        cityPicker.setPicker(provinces, cities, areas);//三级选择器
        // A new picker is built and shown on every openAddressPicker call, and cityPicker is
        // replaced each time.
        cityPicker.show();
    }

    /**
     * Runs on the loading thread. It reads the mixsdk_province asset through AssetReader, parses
     * it, then flattens each province's cities and areas into the parallel lists before posting
     * message 2.
     */
    private void loadAddressData() {
        AssetReader assetReader = new AssetReader();
        String province = assetReader.readJson(mContext, "mixsdk_province");
        ArrayList<JsonBean> data = parseJsonBeans(province);
        // provinces is replaced, while cities and areas are appended to, so the three lists line
        // up because this runs at most once per instance.
        provinces = data;
        for (int i = 0; i < data.size(); i++) {// 遍历省份
            ArrayList<String> cityList = new ArrayList<>();// 该省的城市列表
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();// 该省的所有地区列表
            for (int c = 0; c < data.get(i).getCityList().size(); c++) {// 遍历该省份的所有城市
                String cityName = data.get(i).getCityList().get(c).getName();
                cityList.add(cityName);// 添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();// 该城市的所有地区列表
                // A city with null or no areas gets a single "" entry, so the third wheel has one
                // row and index 0 exists for it.
                if (data.get(i).getCityList().get(c).getArea() == null
                        || data.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(data.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);// 添加该城市所有地区数据
            }
            cities.add(cityList);
            areas.add(province_AreaList);
        }
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Converts each element of a JSON array text to a JsonBean with Gson. On any exception it
     * prints the trace, posts message 3 and returns the beans parsed so far, which may be an empty
     * list.
     */
    public ArrayList<JsonBean> parseJsonBeans(String result) {
        ArrayList<JsonBean> beans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            Gson gson=new Gson();
            for (int i = 0; i < array.length(); i++) {
                beans.add(gson.fromJson(array.optJSONObject(i).toString(),JsonBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(3);
        }
        return beans;
    }

    /**
     * Opens at the date DateUtils.parseDate reads from initDate, within the range set below. The
     * choice is formatted as year, month and day joined by '-' and passed to callback.selectTime.
     */
    public void showTimePicker(String initDate) {
        String layoutName = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? "mixsdk_dialog_select_time_new_land" : "mixsdk_dialog_select_time_new";

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(DateUtils.parseDate(initDate));
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based: 1950-01-01 to 2050-12-31.
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 31);
        // The six-flag setType array enables only the first three wheels, matching the
        // year-month-day output format.
        timePicker = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = sdf.format(date);
                if (callback != null) {
                    callback.selectTime(dateStr);
                }
            }
        }).setDate(selectedDate).setRangDate(startDate, endDate).setLayoutRes(ReflectResource.getInstance(mContext).getLayoutId(layoutName), new CustomListener() {
            @Override
            public void customLayout(View v) {
                // Same confirm and cancel wiring as the address picker: confirm fires onTimeSelect
                // and then dismisses.
                TextView confirmTv = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_confirm");
                TextView cancelTv = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_cancel");
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
            }
        }).setType(new boolean[] { true, true, true, false, false, false }).isDialog(true).isCenterLabel(false).setDividerColor(Color.TRANSPARENT).setTextColorOut(Color.parseColor("#999999")).setTextColorCenter(Color.parseColor("#4D4D4D")).build();

        // Same bottom-anchored dialog styling as buildAddressPicker.
        final Dialog dialog = timePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(ReflectResource.getInstance(mContext).getAnimId("mixsdk_anim_pickerview_slide_in_bottom"));//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        timePicker.show();
    }

    /**
     * Replaces any earlier callback; both pickers read the field when a selection is confirmed, so
     * it only has to be set before confirming.
     */
    public void setSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes messages already queued; a loading thread already running is not stopped and may
     * still post later.
     */
    public void destroy(){
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only queues message 1; parsing then runs on a new thread, so call this early enough before
     * openAddressPicker.
     */
    public void startDataLoad(){
        mHandler.sendEmptyMessage(1);
    }

    public void openAddressPicker(){
        // Because dataReady is static, this check passes once any instance has finished loading.
        if(dataReady){
            buildAddressPicker();
        }else{
            ToastUtils.show("(MIXSDK)数据初始化中，稍后再试！");
        }
    }

    /**
     * Both methods receive display text: selectTime gets the formatted date and selectAddress gets
     * the '-'-joined names.
     */
    public interface SelectCallback {
        void selectTime(String date);

        void selectAddress(String address);
    }
}
