/*
 * Drives a six-wheel picker (start and end year, month and day) inside a caller-supplied Dialog
 * and reports the chosen range as "yyyy-MM-dd/yyyy-MM-dd". Each show() builds the year list and
 * the per-year month lists, wires the listeners, parses the incoming dates into wheel positions
 * and finally fills the wheels. Each year wheel cascades into its month wheel, and each month
 * wheel into its day wheel. The selected labels (such as "2018年", "03月", "05日") and positions live
 * in fields shared by the wheel listeners, the update methods and the submit handler. The submit
 * handler rejects a start later than the end.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.model.RangeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.loopview.LoopView;

/**
 * 类描述：推广列表选择时间 对话框
 */
public class PromoteDateDialog {

    private static final String TAG = "HJPromoteListDialog";
    private Context context;
    private Dialog dialog;

    //起始时间的年 月 日
    private String mStartYear;
    private String mStartMonth;
    private String mStartDay;
    //结束时间的年 月 日
    private String mEndYear;
    private String mEndMonth;
    private String mEndDay;

    private LoopView mLoopViewStartYear;
    private LoopView mLoopViewStartMonth;
    private LoopView mLoopViewStartDay;
    private LoopView mLoopViewEndYear;
    private LoopView mLoopViewEndMonth;
    private LoopView mLoopViewEndDay;
    private TextView mCancelTextView;
    private TextView mSubmitTextView;

    //所有年 月 日集合
    private List<String> mYearList;
    private List<String> mStartMonthList;
    private List<String> mEndMonthList;
    private List<String> mStartDayList;
    private List<String> mEndDayList;

    /**
     * Month labels keyed by year label, e.g. "2018年" to "01月".."12月". initData() fills it and the
     * month wheels read from it whenever a year is chosen; entries are added or overwritten on
     * each show() but never removed.
     */
    private Map<String, List<String>> map = new HashMap<String, List<String>>();

    /**
     * Wheel positions. init() sets the year and month ones from the incoming dates, and the day
     * ones are recomputed every time a day list is rebuilt.
     */
    private int mStartYear_Index = 0;
    private int mStartMonth_Index = 0;
    private int mStartDay_Index = 0;
    private int mEndYear_Index = 0;
    private int mEndMonth_Index = 0;
    private int mEndDay_Index = 0;

    /**
     * Set by initData() only in non-fixed mode. Its end value is used as the first year, its step
     * value as the first month of that year, and its start value as the first day when listing
     * from the current month.
     */
    private RangeInfo mTime;

    private OnDateSelectedListener listener;

    /**
     * Pieces of the incoming start and end strings, [year, month, day]. The day pieces are read
     * later, when the first day lists are built.
     */
    private String[] paramStart;
    private String[] paramEnd;

    /**
     * When true in non-fixed mode, the first year's months and the matching month's days begin at
     * mTime's values instead of at 1.
     */
    private boolean mIsFromCurrent = false;

    /**
     * True gives a fixed year range 2015年..2049年 with full months. False starts the years at
     * mTime's year.
     */
    private boolean mFix = false;

    public PromoteDateDialog(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;

    }


    /**
     * Same as the five-argument overload, but always with the non-fixed year list.
     */
    public void show(String startTime, String endTime, boolean isFromCurrent, OnDateSelectedListener listener1) {

        Logger.log(TAG, "startTime====" + startTime);
        Logger.log(TAG, "endTime====" + endTime);
        Logger.log(TAG, "isFormCurrent====" + isFromCurrent);

        mIsFromCurrent = isFromCurrent;

        // Reset here so a dialog instance earlier shown in fixed mode rebuilds its lists from the
        // current date.
        mFix = false;
        listener = listener1;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        //找对话框中的控件
        initView();
        // The order matters: initView() also runs initData(), which builds the mYearList and map
        // that init() searches, and initLoopView() needs both the views and the positions init()
        // set.
        initListener();

        //参数
        init(startTime, endTime);

        //初始化轮盘
        initLoopView();

    }

    /**
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param isFromCurrent 是否从当前年月开始
     * @param fix           是否固定列表
     * @param listener1     选择结果回调
     */
    public void show(String startTime, String endTime,  boolean isFromCurrent ,boolean fix, OnDateSelectedListener listener1) {

        Logger.log(TAG, "startTime====" + startTime);
        Logger.log(TAG, "endTime====" + endTime);
        Logger.log(TAG, "isFormCurrent====" + isFromCurrent);

        mIsFromCurrent = isFromCurrent;

        // Both flags are stored before initView(), because initData() reads them while building
        // the lists.
        mFix = fix;
        listener = listener1;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        //找对话框中的控件
        initView();
        // Same ordering as the other overload: lists first, then listeners, then parsing, then
        // filling the wheels.
        initListener();

        //参数
        init(startTime, endTime);

        //初始化轮盘
        initLoopView();

    }

    private void initView() {
        mSubmitTextView = (TextView) dialog.findViewById(R.id.submit_dialog_promotelist);
        mCancelTextView = (TextView) dialog.findViewById(R.id.cancel_dialog_promotelist);

        //开始时间
        mLoopViewStartYear = (LoopView) dialog.findViewById(R.id.loop_promotelist_start1);
        mLoopViewStartMonth = (LoopView) dialog.findViewById(R.id.loop_promotelist_start2);
        mLoopViewStartDay = (LoopView) dialog.findViewById(R.id.loop_promotelist_start3);
        //结束时间
        mLoopViewEndYear = (LoopView) dialog.findViewById(R.id.loop_promotelist_end1);

        mLoopViewEndMonth = (LoopView) dialog.findViewById(R.id.loop_promotelist_end2);

        mLoopViewEndDay = (LoopView) dialog.findViewById(R.id.loop_promotelist_end3);


        // Runs after the views are found, so each show() rebuilds the year and month lists using
        // the flags just set.
        initData();
    }

    private void initListener() {
        mLoopViewStartYear.setListener(startYearListener);
        mLoopViewStartMonth.setListener(startMonthListener);
        mLoopViewStartDay.setListener(startDayListener);
        mLoopViewEndYear.setListener(endYearListener);
        mLoopViewEndMonth.setListener(endMonthListener);
        mLoopViewEndDay.setListener(endDayListener);
        mSubmitTextView.setOnClickListener(clickListener);
        mCancelTextView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_dialog_promotelist:
                    dialog.dismiss();
                    break;
                case R.id.submit_dialog_promotelist:
                    // Each date becomes an eight-digit number by stripping the suffixes and
                    // joining the parts, which orders correctly because months and days are
                    // zero-padded. For example, 2018年/03月/05日 gives 20180305 and 2018年/04月/10日
                    // gives 20180410, so that range passes; equal dates also pass.
                    if (Integer.valueOf(
                            mStartYear.replace("年", "").trim() +
                                    mStartMonth.replace("月", "").trim() +
                                    mStartDay.replace("日","").trim())
                     > Integer.valueOf(
                            mEndYear.replace("年", "").trim() +
                                    mEndMonth.replace("月", "").trim() +
                                    mEndDay.replace("日","").trim())

                            ) {
                        ToastUtil.showErrorToast(context, "起始时间不能大于结束时间");
                        // An error toast is shown, the listener is not called, and the dialog
                        // stays open for correction.
                        return;
                    }

                    // For the example above the callback gets "2018-03-05/2018-04-10", followed by
                    // the end month and day labels with their suffixes still attached, such as
                    // "04月" and "10日". Submit does not dismiss the dialog.
                    listener.onDateSelected(mStartYear.replace("年", "").trim() + "-" +
                                    mStartMonth.replace("月", "").trim() + "-" +
                                    mStartDay.replace("日","").trim()
                            + "/" +
                            mEndYear.replace("年", "").trim() + "-" +
                                    mEndMonth.replace("月", "").trim() + "-" +
                                    mEndDay.replace("日","").trim(),mEndMonth,mEndDay);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 开始年监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener startYearListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mStartYear_Index = index;
            mStartYear = mYearList.get(index);

            // true makes the month wheel keep the previously shown month if the new year offers
            // it. In turn, the day wheel keeps the previous day if the new month has it.
            updatePercentStartMonth(true);
        }
    };

    /**
     * 开始月份监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener startMonthListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mStartMonth_Index = index;
            mStartMonth = mStartMonthList.get(index);
            updatePercentStartDay(true);
        }
    };
    /**
     * 开始日监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener startDayListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // Only the label is updated here. The day wheel is later repositioned by matching this
            // label rather than by a stored position.
            mStartDay = mStartDayList.get(index);
        }
    };
    /**
     * 结束年监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener endYearListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mEndYear_Index = index;
            mEndYear = mYearList.get(index);
            updatePercentEndMonth(true);
        }
    };

    /**
     * 结束月份监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener endMonthListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mEndMonth_Index = index;
            mEndMonth = mEndMonthList.get(index);
            // Changing the end month only rebuilds the end day list; the end year and its month
            // list stay as they are.
            updatePercentEndDay(true);
        }
    };

    /**
     * 结束日监听
     */
    private kankan.wheel.loopview.OnItemSelectedListener endDayListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mEndDay = mEndDayList.get(index);
        }
    };

    /**
     * 初始化循环列表
     */
    private void initLoopView() {
        //开始年份
        mLoopViewStartYear.setNotLoop();
        mLoopViewStartYear.setPercent(false);
        mLoopViewStartYear.setFirst(false);
        mLoopViewStartYear.setItems(mYearList);

        Logger.log(TAG, "mStartYear====" + mStartYear_Index);
        mLoopViewStartYear.setInitPosition(mStartYear_Index);
        mLoopViewStartYear.setTextSize(15);

        // The label is read back from mYearList so that the month lookup in map and the submit
        // handler see the same year the wheel shows.
        mStartYear = mYearList.get(mStartYear_Index);
        //加载指定时间的 集合
        updatePercentStartMonth(false);

        mLoopViewEndYear.setNotLoop();
        mLoopViewEndYear.setPercent(false);
        mLoopViewEndYear.setFirst(false);
        mLoopViewEndYear.setItems(mYearList);

        Logger.log(TAG, "mEndYear====" + mEndYear_Index);
        mLoopViewEndYear.setInitPosition(mEndYear_Index);
        mLoopViewEndYear.setTextSize(15);

        mEndYear = mYearList.get(mEndYear_Index);
        // The false flag makes the end month and day wheels take their positions from init() and
        // paramEnd rather than from earlier selections.
        updatePercentEndMonth(false);
    }

    /**
     * 加载指定年份的 开始月份
     */
    private void updatePercentStartMonth(boolean type) {
        // type is true when called from a wheel listener and false on the first fill from
        // initLoopView().
        if (type) {

            restoreStartMonthIndex();

        } else {

            // With type false, mStartMonth_Index still holds what init() found, e.g. 2 for "03月"
            // in a full 01月..12月 list.
            mStartMonthList = map.get(mStartYear);
        }

        mLoopViewStartMonth.setNotLoop();
        mLoopViewStartMonth.setPercent(false);
        mLoopViewStartMonth.setFirst(false);
        mLoopViewStartMonth.setItems(mStartMonthList);

        Logger.log(TAG, "mStartMonth====" + mStartMonth_Index);
        mLoopViewStartMonth.setInitPosition(mStartMonth_Index);
        mLoopViewStartMonth.setTextSize(15);

        // The label read back here feeds updatePercentStartDay(), which parses it to choose the
        // month length.
        mStartMonth = mStartMonthList.get(mStartMonth_Index);
        updatePercentStartDay(type);
    }

    /**
     * 加载指定年份的 结束月份
     */
    private void updatePercentEndMonth(boolean type) {
        if (type) {
            restoreEndMonthIndex();
        } else {
            mEndMonthList = map.get(mEndYear);
        }

        //加载月份
        mLoopViewEndMonth.setNotLoop();
        mLoopViewEndMonth.setPercent(false);
        mLoopViewEndMonth.setFirst(false);
        mLoopViewEndMonth.setItems(mEndMonthList);

        Logger.log(TAG, "mEndMonth====" + mEndMonth_Index);
        mLoopViewEndMonth.setInitPosition(mEndMonth_Index);
        mLoopViewEndMonth.setTextSize(15);

        mEndMonth = mEndMonthList.get(mEndMonth_Index);

        updatePercentEndDay(type);
    }

    /**
     * 加载指定月份的 开始日
     */
    private void updatePercentStartDay(boolean type) {
        // Rebuilt on every call because the day count depends on both year and month.
        mStartDayList = new ArrayList<String>();
        int curYear = Integer.valueOf(mStartYear.replace("年", "").trim());
        int curMonth = Integer.valueOf(mStartMonth.replace("月", "").trim());

        // First day offered; it stays 1 unless this is mTime's month while listing from the
        // current month.
        int index = 1;
        // For 31-day months the loop bound is 32, giving 01日..31日.
        if (curMonth == 1 || curMonth == 3 || curMonth == 5 || curMonth == 7
                || curMonth == 8 || curMonth == 10 || curMonth == 12) {
            if (isCurrentMonth(curYear, curMonth)) {
                // Example: if mTime's start value is 15 and this is its month, the list becomes
                // 15日..31日.
                index = clampDayIndex(curYear, curMonth, 32);
            }
            for (int i = index; i < 32; i++) {
                if (i < 10) {
                    mStartDayList.add("0" + i + "日");
                } else {
                    mStartDayList.add(i + "日");
                }
            }
        } else if (curMonth == 2) {
            // Gregorian leap-year rule: 2016 and 2000 are leap years, 2100 is not. February then
            // ends at 29日 (bound 30), and otherwise at 28日 (bound 29).
            if ((curYear % 4 == 0 && curYear % 100 != 0) || curYear % 400 == 0) {

                Log.i("张三", "是闰年");
                if (isCurrentMonth(curYear, curMonth)) {
                    index = clampDayIndex(curYear, curMonth, 30);
                }
                for (int i = index; i < 30; i++) {
                    if (i < 10) {
                        mStartDayList.add("0" + i + "日");
                    } else {
                        mStartDayList.add(i + "日");
                    }
                }
            } else {
                Log.i("张三", "不是闰年");
                if (isCurrentMonth(curYear, curMonth)) {
                    index = clampDayIndex(curYear, curMonth, 29);
                }
                for (int i = index; i < 29; i++) {
                    if (i < 10) {
                        mStartDayList.add("0" + i + "日");
                    } else {
                        mStartDayList.add(i + "日");
                    }
                }
            }

        } else {
            // The remaining months (April, June, September, November) end at 30日, with bound 31.
            if (isCurrentMonth(curYear, curMonth)) {
                index = clampDayIndex(curYear, curMonth, 31);
            }
            for (int i = index; i < 31; i++) {
                if (i < 10) {
                    mStartDayList.add("0" + i + "日");
                } else {
                    mStartDayList.add(i + "日");
                }
            }
        }

        mLoopViewStartDay.setNotLoop();
        mLoopViewStartDay.setPercent(false);
        mLoopViewStartDay.setFirst(false);
        mLoopViewStartDay.setItems(mStartDayList);
        // On the first fill the wheel goes to the incoming start day from paramStart. After a
        // wheel change it keeps the day already shown if the new list has it, and otherwise falls
        // to the first entry; e.g. 31日 in March moved to April becomes 01日.
        if (!type){
            restoreStartDayIndex();
        }else{
            restoreStartDayByValue();
        }

        Logger.log(TAG, "mStartDay====" + mStartDay_Index);
        mLoopViewStartDay.setInitPosition(mStartDay_Index);
        mLoopViewStartDay.setTextSize(15);
        // The list always has at least one entry, because clampDayIndex() caps the first day at
        // the month's last day. Both restore methods leave the position at 0 or at a match, so
        // this read stays in range.
        mStartDay = mStartDayList.get(mStartDay_Index);
    }

    /**
     * 加载指定月份的 结束日
     */
    private void updatePercentEndDay(boolean type) {
        // Mirrors updatePercentStartDay() for the end wheels, using mEndYear, mEndMonth, paramEnd
        // and mEndDay.
        mEndDayList = new ArrayList<String>();
        int curYear = Integer.valueOf(mEndYear.replace("年", "").trim());
        int curMonth = Integer.valueOf(mEndMonth.replace("月", "").trim());

        int index = 1;

        if (curMonth == 1 || curMonth == 3 || curMonth == 5 || curMonth == 7
                || curMonth == 8 || curMonth == 10 || curMonth == 12) {
            if (isCurrentMonth(curYear, curMonth)) {
                index = clampDayIndex(curYear, curMonth, 32);
            }
            for (int i = index; i < 32; i++) {
                if (i < 10) {
                    mEndDayList.add("0" + i + "日");
                } else {
                    mEndDayList.add(i + "日");
                }
            }
        } else if (curMonth == 2) {
            if ((curYear % 4 == 0 && curYear % 100 != 0) || curYear % 400 == 0) {
                if (isCurrentMonth(curYear, curMonth)) {
                    index = clampDayIndex(curYear, curMonth, 30);
                }
                for (int i = index; i < 30; i++) {
                    if (i < 10) {
                        mEndDayList.add("0" + i + "日");
                    } else {
                        mEndDayList.add(i + "日");
                    }
                }
            } else {
                Log.i("张三", "不是闰年");
                if (isCurrentMonth(curYear, curMonth)) {
                    index = clampDayIndex(curYear, curMonth, 29);
                }
                for (int i = index; i < 29; i++) {
                    if (i < 10) {
                        mEndDayList.add("0" + i + "日");
                    } else {
                        mEndDayList.add(i + "日");
                    }
                }
            }

        } else {
            if (isCurrentMonth(curYear, curMonth)) {
                index = clampDayIndex(curYear, curMonth, 31);
            }
            for (int i = index; i < 31; i++) {
                if (i < 10) {
                    mEndDayList.add("0" + i + "日");
                } else {
                    mEndDayList.add(i + "日");
                }
            }
        }

        mLoopViewEndDay.setNotLoop();
        mLoopViewEndDay.setPercent(false);
        mLoopViewEndDay.setFirst(false);
        mLoopViewEndDay.setItems(mEndDayList);
        // As for the start day: match paramEnd's day on the first fill, and the previously shown
        // end day after a wheel change.
        if (!type){
            restoreEndDayIndex();
        }else{
            restoreEndDayByValue();
        }

        Logger.log(TAG, "mEndDay====" + mEndDay_Index);
        mLoopViewEndDay.setInitPosition(mEndDay_Index);
        mLoopViewEndDay.setTextSize(15);
        mEndDay = mEndDayList.get(mEndDay_Index);
    }

    /**
     * Returns the first day to list. This is mTime's start value when the month is mTime's own,
     * capped at upperBound - 1 so the month's last day always remains; e.g. a start value of 31 in
     * a 30-day month (bound 31) yields 30. In every other case it returns 1.
     */
    private int clampDayIndex(int year, int month, int upperBound) {
        int index = 1;
        if (isCurrentMonth(year, month)) {
            index = mTime.getStartValue();
        }
        return index > (upperBound - 1) ? (upperBound - 1) : index;
    }

    /**
     * True only when listing from the current month, mTime is set, and the year and month equal
     * mTime's end and step values.
     */
    private boolean isCurrentMonth(int year, int month) {
        return mIsFromCurrent && mTime != null
                && mTime.getEndValue() == year
                && mTime.getStepValue() == month;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Rebuilt on every show(), so the year range follows the latest flags and date.
        mYearList = new ArrayList<String>();

        if (mFix) {

            // Fixed mode lists 2015年 through 2049年, each with all twelve months, and does not read
            // mTime.
            for (int i = 2015; i < 2050; i++) {
                mYearList.add(i + "年");
                List<String> monthList = new ArrayList<>();
                monthList = getMonthList(1);
                map.put(i + "年", monthList);
            }
        } else {
            // In non-fixed mode the years run from mTime's end value up to 2049年.
            mTime = AppUtils.getCurrentDate();

            int year = mTime.getEndValue();
            Logger.log(TAG,"mIsFromCurrent == " + mIsFromCurrent);
            for (int i = year; i < 2050; i++) {
                mYearList.add(i + "年");

                List<String> monthList = new ArrayList<>();
                // With mIsFromCurrent, only the first year's month list starts at mTime's step
                // value; e.g. a step of 5 gives 05月..12月. Every later year, and every year without
                // the flag, gets 01月..12月.
                if (mIsFromCurrent){
                    //如果是从当前年月开始
                    if (i == year){
                        Logger.log(TAG,"2016  mTime.getMonth() == " + mTime.getStepValue());
                        monthList = getMonthList(mTime.getStepValue());
                    }else{
                        monthList = getMonthList(1);
                    }
                }else {
                    monthList = getMonthList(1);
                }

                map.put(i + "年", monthList);
            }
        }

    }

    /**
     * Builds labels from startMonth through 12, zero-padded below 10; e.g. getMonthList(11) gives
     * "11月", "12月". A startMonth above 12 gives an empty list.
     */
    private List<String> getMonthList(int startMonth) {
        List<String> monthList = new ArrayList<>();
        for (int j = startMonth; j < 13; j++) {
            if (j < 10) {
                monthList.add("0" + j + "月");
            } else {
                monthList.add(j + "月");
            }
        }
        return monthList;
    }

    /**
     * Turns the incoming "yyyy-MM-dd" or "yyyy/MM/dd" strings into year and month positions. A
     * null or empty string leaves that side at position 0.
     */
    private void init(String startTime, String endTime) {
        //如果开始参数为空， 则开始为默认值
        mStartYear_Index = 0;
        mStartMonth_Index = 0;
        mEndYear_Index = 0;
        mEndMonth_Index = 0;

        // "/" is checked before "-". A non-empty start string containing neither character returns
        // at once, so the end string is not parsed either.
        if (startTime != null && !startTime.equals("")) {
            if (startTime.contains("/")){
                paramStart = startTime.split("/");
            }else if (startTime.contains("-")) {
                paramStart = startTime.split("-");
            }else{
              return;
            }
            if (mYearList != null) {
                for (int i = 0; i < mYearList.size(); i++) {
                    // Matching is by exact label, so a year outside mYearList keeps position 0,
                    // the first listed year.
                    if ((paramStart[0] + "年").equals(mYearList.get(i))) {
                        Logger.log(TAG,"__setSelectorItem == " + paramStart[0] + "年");
                        Logger.log(TAG,"__setSelectorItem == " + i);
                        mStartYear_Index = i;
                    }
                }
            }
            if (mYearList != null && mYearList.get(mStartYear_Index) != null && map.get(mYearList.get(mStartYear_Index)) != null){
                List<String> startMonthsList = map.get(mYearList.get(mStartYear_Index));
                Logger.log(TAG,"startMonthsList == " + startMonthsList.size());
                for (int i = 0; i < startMonthsList.size(); i++) {
                    // Month parts must be two digits to match labels like "03月", so "2018-3-05"
                    // leaves position 0. Positions are within that year's list, which may begin at
                    // the current month, so "05月" can be position 0.
                    if ((paramStart[1] + "月").equals(startMonthsList.get(i))) {
                        mStartMonth_Index = i;
                    }
                }
            }
        }

        // The end string follows the same rules; its day part is kept in paramEnd for
        // restoreEndDayIndex().
        if (endTime != null && !endTime.equals("")) {
            if (endTime.contains("/")){
                paramEnd = endTime.split("/");
            }else if (endTime.contains("-")) {
                paramEnd = endTime.split("-");
            }else{
              return;
            }

            if (mYearList != null) {
                for (int i = 0; i < mYearList.size(); i++) {
                    if ((paramEnd[0] + "年").equals(mYearList.get(i))) {
                        mEndYear_Index = i;
                    }
                }
            }
            // The same year-then-month lookup as for the start, against the end year's month list.
            if (mYearList != null && mYearList.get(mEndYear_Index) != null && map.get(mYearList.get(mEndYear_Index)) != null){
                List<String> startMonthsList = map.get(mYearList.get(mEndYear_Index));
                Logger.log(TAG,"endMonthsList == " + startMonthsList.size());
                for (int i = 0; i < startMonthsList.size(); i++) {
                    if ((paramEnd[1] + "月").equals(startMonthsList.get(i))) {
                        mEndMonth_Index = i;
                    }
                }
            }
        }

    }


    private int parseIntOrZero(String str) {
        return str != null ? Integer.parseInt(str) : 0;
    }



    /**
     * Called when the start year changes. The label shown so far is read before the list is
     * swapped for the new year's list, then searched for there, falling back to position 0.
     * Example: going from "03月" of a later year back to a current year whose list starts at "05月"
     * lands on position 0, "05月".
     */
    private void restoreStartMonthIndex(){
        String str = this.mStartMonthList.get(this.mStartMonth_Index);

        this.mStartMonthList = map.get(this.mStartYear);
        this.mStartMonth_Index = 0;

        if (this.mStartMonthList != null){
            for (int i = 0;i < this.mStartMonthList.size();i++){
                if (str != null && this.mStartMonthList.get(i) != null && str.equals(this.mStartMonthList.get(i))){
                    this.mStartMonth_Index = i;
                }
            }
        }
    }

    /**
     * Same as restoreStartMonthIndex(), applied to the end month wheel after the end year changes.
     */
    private void restoreEndMonthIndex(){
        String str = this.mEndMonthList.get(this.mEndMonth_Index);

        this.mEndMonthList = map.get(this.mEndYear);
        this.mEndMonth_Index = 0;

        if (this.mEndMonthList != null){
            for (int i = 0;i < this.mEndMonthList.size();i++){
                if (str != null && this.mEndMonthList.get(i) != null && str.equals(this.mEndMonthList.get(i))){
                    this.mEndMonth_Index = i;
                }
            }
        }
    }

    /**
     * Used on the first fill: it finds paramStart's day part, which must be two digits such as
     * "05", in the rebuilt list and otherwise leaves position 0.
     */
    private void restoreStartDayIndex(){
        this.mStartDay_Index = 0;
        if (paramStart != null&& paramStart[2] != null && this.mStartDayList != null) {
            for (int i = 0; i < this.mStartDayList.size(); i++) {
                if ((paramStart[2] + "日").equals(this.mStartDayList.get(i))) {
                    this.mStartDay_Index = i;
                }
            }
        }
    }

    /**
     * Same as restoreStartDayIndex(), using paramEnd's day part against the end day list.
     */
    private void restoreEndDayIndex(){
        this.mEndDay_Index = 0;
        if (paramEnd != null&& paramEnd[2] != null && this.mEndDayList != null) {
            for (int i = 0; i < this.mEndDayList.size(); i++) {
                if ((paramEnd[2] + "日").equals(this.mEndDayList.get(i))) {
                    this.mEndDay_Index = i;
                }
            }
        }
    }

    /**
     * Used after a wheel change: it keeps the previously shown end day label if the rebuilt list
     * contains it, and otherwise uses position 0.
     */
    private void restoreEndDayByValue(){
        this.mEndDay_Index = 0;
        if (this.mEndDayList != null) {
            for (int i = 0; i < this.mEndDayList.size(); i++) {
                if (this.mEndDay != null && this.mEndDayList.get(i) != null &&  this.mEndDayList.get(i).equals(this.mEndDay)) {
                    this.mEndDay_Index = i;
                }
            }
        }
    }

    /**
     * Start-side counterpart of restoreEndDayByValue(), matching the previous mStartDay label.
     */
    private void restoreStartDayByValue(){
        this.mStartDay_Index = 0;
        if (this.mStartDayList != null) {
            for (int i = 0; i < this.mStartDayList.size(); i++) {
                if (this.mStartDay != null && this.mStartDayList.get(i) != null &&  this.mStartDayList.get(i).equals(this.mStartDay)) {
                    this.mStartDay_Index = i;
                }
            }
        }
    }

    public interface OnDateSelectedListener {
        /**
         * dateRange is "start/end" with hyphenated parts; month and day are the end labels with
         * their suffixes.
         */
        void onDateSelected(String dateRange,String month,String day);
    }
}
