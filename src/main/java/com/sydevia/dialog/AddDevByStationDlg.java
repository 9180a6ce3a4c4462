/*
 * Runs a multi-page dialog for adding a device whose pages are wifiLayout1, chooseConnectLayout (a
 * wired or wireless choice) and wifiLayout2, with stationMode picking both the texts and the route
 * through them. In station mode the next button goes from page one to the connection choice, then
 * to page two, and finally to SnAddDevActivity with Add_Dev_Type 6; choosing wireless instead asks
 * for confirmation and opens RouteSettingActivity. With stationMode false the choice page is
 * skipped and the last step sends type 8. The current page is read from the layouts' visibility on
 * each click, and setStationMode must be called before the view is created because updateContent
 * reads the flag then.
 */
package com.sydevia.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.mobile.base.BaseDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.RouteSettingActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;

import app.base.util.CommonUtils;
import app.dialog.DialogHelper;
import app.misc.ConfigManager;
import com.bumptech.glide.Glide;

public class AddDevByStationDlg extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public RelativeLayout wifiLayout1, wifiLayout2;
    public LinearLayout chooseConnectLayout;
    public BtnColorBK nextButton;
    public TextView stationTip, tipText1, tipText2;
    public XTitleBar titleBar;
    public ImageView tipImage1, tipImage2, wiredImage, wirelessImage;
    public CheckBox wiredCheck, wirelessCheck;
    /**
     * Defaults to true; read once when texts are set in onCreateView and again on every next or
     * back click.
     */
    public boolean stationMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(1, R.style.DialogFragment_style);
        // ConfigManager.init is handed this fragment's context before the base onCreate runs.
        ConfigManager.init(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_add_dev_station, container, false);
        // initViews must run first, since updateContent writes into the title bar, text views and
        // image views that initViews looks up.
        initViews();
        updateContent();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightFirstClause(rootView);
        ViewGroup.LayoutParams layoutParams = wiredImage.getLayoutParams();
        // Both connection pictures are sized to 40% of the screen height, truncated to int; a 2000
        // px screen gives 800 px.
        layoutParams.height = (int) (0.4 * CommonUtils.getScreenHeight(getActivity()));
        wiredImage.setLayoutParams(layoutParams);
        // The same LayoutParams object is given to both images, so they share one instance and a
        // later change to it affects both.
        wirelessImage.setLayoutParams(layoutParams);
    }

    // 高亮第一个逗号之前的文字
    public final void highlightFirstClause(View filterDialogView) {
        // Finds the end of the first clause, full-width comma first and ASCII comma second, with
        // the comma included: "Plug in, then" gives 7 + 1 = 8.
        TextView addDevByWifiLL1 = filterDialogView.findViewById(R.id.tv_add_dev_by_wifi_ll_1);
        String content = addDevByWifiLL1.getText().toString();
        int lengthEnd = 0;
        if (content.split("，").length > 1) {
            lengthEnd = content.split("，")[0].length() + 1;
        }
        if (lengthEnd == 0 && content.split(",").length > 1) {
            lengthEnd = content.split(",")[0].length() + 1;
        }
        SpannableStringBuilder textSsb = new SpannableStringBuilder(addDevByWifiLL1.getText());
        ForegroundColorSpan titlespan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        textSsb.setSpan(titlespan, 0, lengthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView addDevByWifiLL2 = filterDialogView.findViewById(R.id.tv_add_dev_by_wifi_ll_2);
        String content1 = addDevByWifiLL2.getText().toString();
        // Reset so the second text is measured on its own; a value left over from the first text
        // would otherwise block the ASCII-comma check below and be reused.
        lengthEnd = 0;
        if ((content1.split("，")).length > 1) {
            lengthEnd = content1.split("，")[0].length() + 1;
        }
        if (lengthEnd == 0 && content1.split(",").length > 1) {
            lengthEnd = content1.split(",")[0].length() + 1;
        }
        // Made from getText() so spans already on the second text stay under the new colour.
        textSsb = new SpannableStringBuilder(addDevByWifiLL2.getText());
        titlespan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        textSsb.setSpan(titlespan, 0, lengthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addDevByWifiLL2.setText(textSsb);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void updateContent() {
        // Station mode uses the Station strings and any other value the DVR_NVR strings; the four
        // images are loaded the same way in both.
        if (stationMode) {
            titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_Station_Title_1"));
            tipText1.setText(FunSDK.TS("TR_Add_Dev_By_Station_Tips_1"));
            tipText2.setText(FunSDK.TS("TR_Add_Dev_By_Station_Tips_2"));
        } else {
            titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_DVR_NVR_Title_1"));
            tipText1.setText(FunSDK.TS("TR_Add_Dev_By_DVR_NVR_Tips_1"));
            tipText2.setText(FunSDK.TS("TR_Add_Dev_By_DVR_NVR_Tips_2"));
        }
        Glide.with(getContext()).load(R.drawable.add_dev_by_station_rl_tips_1).into(tipImage1);
        Glide.with(getContext()).load(R.drawable.add_dev_by_station_rl_tips_2).into(tipImage2);
        // wiredImage is given the same drawable as tipImage2.
        Glide.with(getContext()).load(R.drawable.add_dev_by_station_rl_tips_2).into(wiredImage);
        Glide.with(getContext()).load(R.drawable.add_dev_by_station_rl_tips_3).into(wirelessImage);
    }

    public final void initViews() {
        tipText1 = rootView.findViewById(R.id.tv_add_dev_by_wifi_ll_1);
        tipText2 = rootView.findViewById(R.id.tv_add_dev_by_wifi_ll_2);
        wifiLayout1 = rootView.findViewById(R.id.rl_dlg_add_dev_wifi_1);
        wifiLayout2 = rootView.findViewById(R.id.rl_dlg_add_dev_wifi_2);
        // 下一步
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        titleBar = rootView.findViewById(R.id.remind_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Back walks the pages in reverse: page one dismisses, the choice page returns to
                // page one, and page two returns to the choice page in station mode or to page one
                // otherwise. The choice page is only shown with both wifi layouts gone, so it
                // cannot be mistaken for page one or page two here.
                if (wifiLayout1 != null && wifiLayout1.getVisibility() == View.VISIBLE && wifiLayout2.getVisibility() == View.GONE) {
                    dismiss();
                } else if (chooseConnectLayout.getVisibility() == View.VISIBLE) {
                    wifiLayout1.setVisibility(View.VISIBLE);
                    chooseConnectLayout.setVisibility(View.GONE);
                    titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_Station_Title_1"));
                    titleBar.setLeftBtnValue(0);
                } else if (wifiLayout2 != null && wifiLayout2.getVisibility() == View.VISIBLE && wifiLayout1.getVisibility() == View.GONE) {
                    if (stationMode) {
                        wifiLayout1.setVisibility(View.GONE);
                        wifiLayout2.setVisibility(View.GONE);
                        chooseConnectLayout.setVisibility(View.VISIBLE);
                        titleBar.setTitleText(FunSDK.TS("TR_Base_Station_Select_Access_Network"));
                    } else {
                        wifiLayout1.setVisibility(View.VISIBLE);
                        wifiLayout2.setVisibility(View.GONE);
                        titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_DVR_NVR_Title_1"));
                    }
                    titleBar.setLeftBtnValue(0);
                }
            }
        });
        stationTip = rootView.findViewById(R.id.tv_add_dev_by_station_tip);
        // Underlines the tip by setting the text paint's flags directly.
        stationTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //设置下划线
        stationTip.setOnClickListener(this);

        tipImage1 = rootView.findViewById(R.id.iv_add_dev_by_station_1);
        tipImage2 = rootView.findViewById(R.id.iv_add_dev_by_station_2);

        chooseConnectLayout = rootView.findViewById(R.id.ll_dlg_add_dev_wifi_choose_connect);
        wiredImage = rootView.findViewById(R.id.iv_add_dev_by_station_wired);
        wirelessImage = rootView.findViewById(R.id.iv_add_dev_by_station_wireless);
        wiredCheck = rootView.findViewById(R.id.cb_base_station_wired_connect);
        wirelessCheck = rootView.findViewById(R.id.cb_base_station_wireless_connect);
        wiredCheck.setOnCheckedChangeListener(this);
        wirelessCheck.setOnCheckedChangeListener(this);
        // Tapping a picture checks its box, which runs onCheckedChanged and so unchecks the other
        // option.
        wiredImage.setOnClickListener(v -> wiredCheck.setChecked(true));
        wirelessImage.setOnClickListener(v -> wirelessCheck.setChecked(true));
    }

    // 有线与无线互斥,且保证至少选中一个
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes exclusive and never both off. Checking wired unchecks wireless,
        // whose own callback then finds wired checked and does nothing. Unchecking wired while
        // wireless is off re-checks wired at once, which fires this callback again with isChecked
        // true. CompoundButton calls the listener only when the state actually changes, so these
        // nested calls end after one extra round.
        if (buttonView.getId() == R.id.cb_base_station_wired_connect) {
            if (isChecked) {
                wiredImage.setSelected(true);
                wirelessCheck.setChecked(false);
                wirelessImage.setSelected(false);
            }
            // Also reached when isChecked is false: if the other box is not checked either, this
            // one is forced back on.
            if (!wirelessCheck.isChecked()) {
                wiredCheck.setChecked(true);
            }
        } else if (buttonView.getId() == R.id.cb_base_station_wireless_connect) {
            if (isChecked) {
                wirelessImage.setSelected(true);
                wiredCheck.setChecked(false);
                wiredImage.setSelected(false);
            }
            if (!wiredCheck.isChecked()) {
                wirelessCheck.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) { // 点击下一步
            nextStep();
        }
    }

    public final void nextStep() {
        if (wifiLayout1 != null && wifiLayout2 != null) {
            // From page one, station mode opens the choice page with wired preselected, and any
            // other mode goes straight to page two.
            if (wifiLayout1.getVisibility() == View.VISIBLE && wifiLayout2.getVisibility() == View.GONE) {
                // 跳转下一步
                wifiLayout1.setVisibility(View.GONE);
                if (stationMode) {
                    titleBar.setTitleText(FunSDK.TS("TR_Base_Station_Select_Access_Network"));
                    chooseConnectLayout.setVisibility(View.VISIBLE);
                    wifiLayout2.setVisibility(View.GONE);
                    // Checking wired runs onCheckedChanged, which clears wireless, so the choice
                    // page opens on wired.
                    wiredCheck.setChecked(true);
                } else {
                    chooseConnectLayout.setVisibility(View.GONE);
                    wifiLayout2.setVisibility(View.VISIBLE);
                    titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_DVR_NVR_Title_2"));
                }
            } else if (wifiLayout1.getVisibility() == View.GONE && chooseConnectLayout.getVisibility() == View.VISIBLE) {
                if (wiredCheck.isChecked()) {
                    chooseConnectLayout.setVisibility(View.GONE);
                    wifiLayout2.setVisibility(View.VISIBLE);
                    titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_Station_Title_2"));
                } else if (wirelessCheck.isChecked()) {
                    DialogHelper.showOkCancelDialog(getContext(), FunSDK.TS("TR_Add_Dev_By_Station_Tips_4"), view -> {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RouteSettingActivity.class);
                        startActivity(intent);
                    }, null);
                }
            } else if (wifiLayout1.getVisibility() == View.GONE && wifiLayout2.getVisibility() == View.VISIBLE) {
                Intent intentDefault = new Intent(getContext(), SnAddDevActivity.class);
                // The Add_Dev_Type extra is 6 in station mode and 8 otherwise; the dialog is not
                // dismissed when the activity starts.
                if (stationMode) {
                    intentDefault.putExtra("Add_Dev_Type", 6);
                } else {
                    intentDefault.putExtra("Add_Dev_Type", 8);
                }
                startActivity(intentDefault);
            }
        }
    }

    /**
     * Changes the titles and tips only if called before onCreateView runs updateContent; a later
     * call still changes the next and back routes.
     */
    public void setStationMode(boolean stationMode) {
        this.stationMode = stationMode;
    }
}
