/*
 * Shows a pager of month calendars inside a base dialog so the user can pick a day that has
 * recordings for one device and channel. The pager adapter calls createPageView once per month
 * offset, counted from a middle page. Each page is stored in pageViews and starts a month query: a
 * device command, a cloud search or an alarm search, chosen by sourceType. Answers come back
 * through OnFunSDKResult, which fills the shared record map and hands it to a stored page. A
 * chosen day is passed to the DateSelectListener, and stop unregisters the SDK handle taken in
 * initData.
 */
package app.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.playback.CloudPlayBackPortraitActivity;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.activity.playback.PlayBackPortraitActivity;
import com.sydevia.calendarpageview.CalendarPageView;
import com.sydevia.widget.ViewPager;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.adapter.CalendarPagerAdapter;
import app.main.calendar.listener.OnDaySelectListener;
import app.core.manager.channel.ChannelInfoManager;
import app.misc.DeviceTypeUtil;
import app.main.view.ViewDelegate;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the page factory for CalendarPagerAdapter, the page-change listener for the pager, the
 * day listener for every page and the receiver of FunSDK answers.
 */
public class CalendarDialog extends BaseDialog2 implements ViewDelegate, ViewPager.OnPageChangeListener, OnDaySelectListener, IFunSDKResult
{
    public Activity activity;
    public ViewPager viewPager;
    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public TextView noRecordText;
    public TextView haveRecordText;
    public View rootView;
    public CalendarPagerAdapter pagerAdapter;
    public Calendar initCalendar;
    /**
     * Handle from FunSDK.RegUser, passed with every request so answers reach OnFunSDKResult; reset
     * to 0 by stop.
     */
    public int registerHandle;
    /**
     * Pages keyed by month offset from initCalendar (0 is initCalendar's own month); cleared when
     * the channel changes.
     */
    public HashMap<Integer, CalendarPageView> pageViews;
    /**
     * Offset of the page the pager last selected; the cloud and alarm answers update the page
     * stored under this offset.
     */
    public int monthOffset;
    /**
     * Reused to build requests and to parse device answers; its month and year are changed before
     * each use, so createPageView and OnFunSDKResult lock on it.
     */
    public OPSCalendarMonth calendarMonth;
    /**
     * Map of days with records, handed to every page; it is cleared on a channel switch so pages
     * for the new channel start empty.
     */
    public HashMap<Object, Boolean> recordMap;
    public DateSelectListener dateSelectListener;
    public ListSelectItem channelSelector;
    public ExtraSpinner<Integer> channelSpinner;
    public String deviceSn;
    public int sourceType;             //0表示是设备录像，1表示云存储录像，2表示报警录像
    public boolean cloudMode;  //是否云模式

    /**
     * Replaced by the constructor argument; it is set on calendarMonth in initData.
     */
    public String fileType = "h264";
    public int channelIndex = 0;

    /**
     * A null devId falls back to the current device and a null initCalendar to now, and the chosen
     * device becomes DataCenter's current device. initViews has to run before initData, because
     * initData uses the pager and the channel selector it finds.
     */
    public CalendarDialog(Activity activity, Calendar initCalendar, String devId, String devFileType, int sourceType, int channelIndex, boolean cloudMode)
    {
        super(activity);
        this.activity = activity;
        this.deviceSn = devId == null ? DataCenter.getInstance().getCurrentDevId() : devId;
        this.initCalendar = null == initCalendar ? Calendar.getInstance() : initCalendar;
        this.fileType = devFileType;
        this.sourceType = sourceType;
        this.cloudMode = cloudMode;
        this.channelIndex = channelIndex;
        DataCenter.getInstance().setCurrentDevId(deviceSn);

        initViews();
        initData();
    }

    /**
     * The adapter must be attached before setCurrentItem, so the middle page exists; that page,
     * 1073741823, stands for month offset 0.
     */
    public final void initData()
    {
        pagerAdapter = new CalendarPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 从中间页开始, 可以前后切换月份
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2);

        //FunSDK注册
        registerHandle = FunSDK.RegUser(this);
        pageViews = new HashMap<>();

        // Event "*" and the file type are fixed once here; month and year are set per request.
        calendarMonth = new OPSCalendarMonth();
        calendarMonth.setEvent("*");
        calendarMonth.setFileType(fileType);

        calendarMonth.setRev("");
        // This is the map that every page and every channel switch works on.
        recordMap = calendarMonth.getRecordMap();

        refreshChannelSelector();
    }

    public final void initViews()
    {
        //获取视图
        rootView = LayoutInflater.from(activity).inflate(R.layout.dlg_calendar, null);

        // Texts are translated on the inflated tree before it is put into the dialog.
        BaseActivity.translateViewTexts(toViewGroup(rootView));

        noRecordText = rootView.findViewById(R.id.no_tv);
        haveRecordText = rootView.findViewById(R.id.have_tv);
        viewPager = rootView.findViewById(R.id.dlg_calendar_viewpager);
        viewPager.setOnPageChangeListener(this);
        dateText = rootView.findViewById(R.id.dlg_calendar_date_tv);
        leftArrow = rootView.findViewById(R.id.dlg_calendar_left_tv);
        leftArrow.setOnClickListener(this);
        rightArrow = rootView.findViewById(R.id.dlg_calendar_right_tv);
        rightArrow.setOnClickListener(this);

        setTitleText(FunSDK.TS("SELECT_DATE"));
        // Only the left button stays visible as cancel; onClick handles its id R.id.left_btn.
        dialogViews.leftButton.setVisibility(View.VISIBLE);
        dialogViews.rightButton.setVisibility(View.GONE);
        dialogViews.middleButton.setVisibility(View.GONE);
        dialogViews.leftButton.setText(FunSDK.TS("cancel"));
        dialogViews.contentLayout.setVisibility(View.VISIBLE);
        dialogViews.messageView.setVisibility(View.GONE);
        dialogViews.contentLayout.addView(rootView);

        channelSelector = rootView.findViewById(R.id.lsi_chn_selector);
        // The dialog buttons and both arrows all go to onClick below.
        setOnButtonClickListener(this);

        initLayout((ViewGroup) dialogLayout);
    }

    /**
     * Rebuilds the selector around the new index; stored pages and records are left as they are.
     */
    public void setChannel(int chl) {
        this.channelIndex = chl;
        refreshChannelSelector();
    }

    /**
     * Builds the channel dropdown in one of three ways. A cloud channel device with no saved
     * channel list uses the count stored under "device_chn_count" plus the serial, which is 0 if
     * never saved and then gives an empty list. A saved list uses its ids as values. A non-cloud
     * device with more than one channel gets values 0 to n-1. Labels show the value plus one, so 4
     * channels show 1 to 4 for values 0 to 3. The selector is made visible here but never hidden
     * again.
     */
    public final void refreshChannelSelector()
    {
        //init channel selector
        SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(deviceSn);
        if ((cloudMode && DeviceTypeUtil.isCloudChannelDevice(activity, deviceSn))
                || (!cloudMode && devInfo != null && devInfo.getChnCount() > 1)) {
            String[] chnNums = null;
            Integer[] chns = null;
            // Repeats part of the outer test to find out which side of it matched.
            if (cloudMode && DeviceTypeUtil.isCloudChannelDevice(activity, deviceSn)) {
                if (!ChannelInfoManager.getInstance().hasChannelList(activity, deviceSn)) {
                    channelSelector.setVisibility(View.VISIBLE);
                    int iChnCount = SharedPrefsHelper.getInstance(activity).getInt("device_chn_count" + deviceSn, 0);
                    chnNums = new String[iChnCount];
                    chns = new Integer[iChnCount];
                    for (int i = 0; i < iChnCount; i++) {
                        chnNums[i] = FunSDK.TS("TR_CHANNEL") + (i + 1);
                        chns[i] = i;
                    }
                } else {
                    List<Integer> chnIds = ChannelInfoManager.getInstance().getChannelList(activity, deviceSn);
                    if (chnIds != null && chnIds.size() > 0) {
                        channelSelector.setVisibility(View.VISIBLE);
                        chnNums = new String[chnIds.size()];
                        chns = new Integer[chnIds.size()];
                        for (int i = 0; i < chnIds.size(); i++) {
                            chnNums[i] = FunSDK.TS("TR_CHANNEL") + (chnIds.get(i) + 1);
                            chns[i] = chnIds.get(i);
                        }
                    }
                }
            } else if (!cloudMode && devInfo.getChnCount() > 1) {
                channelSelector.setVisibility(View.VISIBLE);
                //Build channel dropdown data
                chnNums = new String[devInfo.getChnCount()];
                chns = new Integer[devInfo.getChnCount()];
                for (int i = 0; i < chnNums.length; i++) {
                    chnNums[i] = FunSDK.TS("TR_CHANNEL") + (i + 1);
                    chns[i] = i;
                }
            }
            // The spinner is wired up only when at least one channel was built.
            if (null != chnNums && chnNums.length > 0) {
                channelSpinner = channelSelector.getExtraSpinner();
                channelSpinner.setData(chnNums, chns);
                channelSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
                    @Override
                    public void onItemSelected(int position, String text, Integer chn) {
                        channelSelector.closeExtraSpinner(true);
                        channelSelector.setRightText("" + (chn + 1));
                        // Picking the channel already in use changes nothing. Otherwise pages and
                        // records are dropped and the adapter refreshes, so new pages are created
                        // and query the new channel.
                        if (chn != channelIndex) {
                            channelIndex = chn;
                            // 切换通道后清空界面和缓存
                            pageViews.clear();
                            recordMap.clear();
                            pagerAdapter.refreshPages();
                        }
                    }
                });

                channelSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        channelSelector.toggleExtraSpinner();
                    }
                });
                // A negative index is raised to 0 before it is shown, so the label never reads 0
                // or less.
                if (channelIndex < 0) {
                    channelIndex = 0;
                }
                channelSpinner.setValue(channelIndex);
                channelSelector.setRightText((channelIndex + 1) + "");
            }
        }
    }

    /** Closes the dialog and stops its answers from the device SDK. */
    public void stop() {
        release();
        // The zero check makes a second stop call skip unregistering.
        if (registerHandle != 0) {
            FunSDK.UnRegUser(registerHandle);
            registerHandle = 0;
        }
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener)
    {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * A negative arg1 is sent to the error helper and no page is touched. Every path returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent)
    {
        if(message.arg1 < 0)
        {
            // 错误处理
            ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
            return 0;
        }

        switch (message.what)
        {
            case 5131: // 设备录像文件分布
                if (msgContent.pData != null)
                {
                    // The payload is read as a zero-terminated UTF-8 string; a null or empty
                    // result is ignored.
                    String text = ByteCodec.decodeCString(msgContent.pData, "UTF-8");
                    if (!StringUtils.isStringNULL(text))
                    {
                        // createPageView changes month and year on the same object, so the lock
                        // keeps a parse from using a request's month.
                        synchronized (calendarMonth)
                        {
                            // seq echoes the offSet given to DevCmdGeneral, so the answer's month
                            // is rebuilt from initCalendar. For example, November with seq 3 gives
                            // February of the next year; MONTH is zero-based, hence the +1.
                            Calendar calendar = (Calendar) (initCalendar == null?Calendar.getInstance():initCalendar.clone());
                            calendar.add(Calendar.MONTH, msgContent.seq);
                            calendarMonth.setMonth(calendar.get(Calendar.MONTH) + 1);
                            calendarMonth.setYear(calendar.get(Calendar.YEAR));
                            if (calendarMonth.parseJson(text)) {
                                // The page is found by seq, so the answer fills the page that
                                // asked even if the user has since moved on.
                                CalendarPageView pageView = pageViews.get(msgContent.seq);
                                if (pageView != null) {
                                    pageView.setFileCalendars(recordMap);
                                }
                            }
                        }
                    }
                }
                break;
            case 6201: // 云存储按月搜索结果
                if (msgContent.pData != null) {
                    MediaDates mediaDates = new MediaDates();
                    // The binary payload is unpacked, and each of the first st_3_nItemCount dates
                    // is marked as having records.
                    ByteCodec.unpack(mediaDates, msgContent.pData);
                    for (int i = 0; i < mediaDates.st_3_nItemCount; i++) {
                        recordMap.put(mediaDates.st_4_date[i].getDate(), true);
                    }
                    // Unlike the device answer, this one updates the currently selected page, not
                    // the page whose request produced it.
                    CalendarPageView pageView = pageViews.get(monthOffset);
                    if (pageView != null) {
                        pageView.setFileCalendars(recordMap);
                    }
                }
                break;
            case 6202:
                // The JSON in msgContent.str becomes calendarMonth's record map; case 6014 below
                // does the same.
                calendarMonth.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
                CalendarPageView pageView = pageViews.get(monthOffset);
                if (pageView != null) {
                    pageView.setFileCalendars(recordMap);
                }
                break;
            case 6014:
                calendarMonth.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
                CalendarPageView pageView1 = pageViews.get(monthOffset);
                if (pageView1 != null) {
                    pageView1.setFileCalendars(recordMap);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Turns the pager position into a month offset; position 1073741825 gives offset 2, two
        // months after initCalendar.
        this.monthOffset = position - (Integer.MAX_VALUE / 2);
        Calendar startCalendar = (Calendar) (initCalendar == null ? Calendar.getInstance() : initCalendar.clone());
        startCalendar.add(Calendar.MONTH, monthOffset);
        dateText.setText(CommonUtils.formatDate("yyyy/MM", startCalendar.getTime()));

        if (this.pageViews != null && monthOffset < pageViews.size()) {
            // A stored page gets the listener, months and records again, so it shows the current
            // recordMap.
            CalendarPageView pageView = pageViews.get(monthOffset);
            if (pageView != null) {
                pageView.setOnDaySelectListener(this);
                pageView.setInitCalendar(initCalendar);
                pageView.setCurrentMonth(startCalendar);
                pageView.setFileCalendars(recordMap);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onDayClick(View itemView, Calendar calendar)
    {

    }

    /**
     * The dialog closes only when a listener is set and returns true; the date is the tapped day's
     * time.
     */
    @Override
    public void onDaySelected(Calendar calendar)
    {
        if (null != dateSelectListener)
        {
            boolean result = dateSelectListener.onDateSelected(sourceType, calendar.getTime(), deviceSn, channelIndex);

            if (result)
            {
                dismissDialog();
            }
        }
    }

    /**
     * Returns null once the dialog is no longer showing. Each page is stored before its request is
     * sent, so an answer can find it. sourceType picks the query: device records only when device
     * info exists, the type supports calendars and it is not a cloud channel device, with a 10 000
     * ms timeout. Every query passes offSet last so the answer can be matched.
     */
    @Override
    public View createPageView(int offSet)
    {
        //如果对话框已经消失了, 就返回null去结束初始化
        if (!isDialogShowing())
            return null;

        //初始化时间
        Calendar startCalendar = (Calendar) (initCalendar == null ? Calendar.getInstance() : initCalendar.clone());

        //初始化视图
        CalendarPageView pageView = new CalendarPageView(activity);

        //设置监听器
        pageView.setOnDaySelectListener(this);

        //设置时间
        startCalendar.add(Calendar.MONTH, offSet);
        pageView.setInitCalendar(initCalendar);
        pageView.setCurrentMonth(startCalendar);
        pageView.setFileCalendars(recordMap);
        pageViews.put(offSet, pageView);

        // 请求该月的日历数据
        if(sourceType == 0) {
            synchronized (calendarMonth) {
                calendarMonth.setMonth(startCalendar.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(startCalendar.get(Calendar.YEAR));
                SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(deviceSn);
                if(devInfo != null) {
                    if (!DeviceTypeUtil.isCalendarUnsupported(devInfo.st_7_nType) && !DeviceTypeUtil.isCloudChannelDevice(activity, devInfo.getSN())) {
                        FunSDK.DevCmdGeneral(registerHandle, deviceSn, 1446, "OPSCalendar",
                                channelIndex, 10 * 1000, calendarMonth.getSendMsg().getBytes(), -1, offSet);
                    }
                }
            }
        }else if(sourceType == 1){
            synchronized (calendarMonth) {
                calendarMonth.setMonth(startCalendar.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(startCalendar.get(Calendar.YEAR));

                // Six fields are year, month counted from 1, day, then midnight, turned into one
                // SDK time value; the day is startCalendar's day, not the first of the month.
                int startTime[] = new int[6];
                startTime[0] = startCalendar.get(Calendar.YEAR);
                startTime[1] = startCalendar.get(Calendar.MONTH)+1;
                startTime[2] = startCalendar.get(Calendar.DAY_OF_MONTH);
                startTime[3] = 0;
                startTime[4] = 0;
                startTime[5] = 0;
                int iStartTime = FunSDK.ToTimeType(startTime);

                // offSet is the last argument; this answer updates the page at monthOffset.
                CloudDirectory.SearchMediaByMoth(registerHandle, deviceSn, channelIndex, "Main", iStartTime, offSet);
            }
        }else if(sourceType == 2){
            synchronized (calendarMonth) {
                calendarMonth.setMonth(startCalendar.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(startCalendar.get(Calendar.YEAR));

                int startTime[] = new int[6];
                startTime[0] = startCalendar.get(Calendar.YEAR);
                startTime[1] = startCalendar.get(Calendar.MONTH)+1;
                startTime[2] = startCalendar.get(Calendar.DAY_OF_MONTH);
                startTime[3] = 0;
                startTime[4] = 0;
                startTime[5] = 0;
                int iStartTime = FunSDK.ToTimeType(startTime);

                MpsClient.SearchAlarmByMoth(registerHandle, deviceSn, channelIndex, "Main",iStartTime, offSet);
            }
        }

        return pageView;
    }

    /**
     * Returning true from onDateSelected closes the dialog; false keeps it open.
     */
    public interface DateSelectListener
    {
         boolean onDateSelected(int sourceType, Date date, String deviceSn, int chnId);
    }

    /**
     * Cancel closes the dialog, then resumes playback on the host activity when its playing flag
     * is set. The arrows move the pager by one page with animation, which runs onPageSelected.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
                dismissDialog();
                if (activity instanceof PlayBackActivity) {
                    if (((PlayBackActivity)activity).wasPlaying) {
                        ((PlayBackActivity)activity).resetPlayer();
                    }
                } else if (activity instanceof  CloudPlayBackActivity) {
                    if (((CloudPlayBackActivity)activity).isPlaying) {
                        ((CloudPlayBackActivity)activity).resumePlay();
                    }
                }
                if (activity instanceof PlayBackPortraitActivity) {
                    if (((PlayBackPortraitActivity)activity).wasPlaying) {
                        ((PlayBackPortraitActivity)activity).resumePlayback();
                    }
                }
                if (activity instanceof CloudPlayBackPortraitActivity) {
                    if (((CloudPlayBackPortraitActivity)activity).wasPlaying) {
                        ((CloudPlayBackPortraitActivity)activity).resumePlayback();
                    }
                }
                break;
            case R.id.dlg_calendar_left_tv:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                break;
            case R.id.dlg_calendar_right_tv:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;
        }
    }
}
