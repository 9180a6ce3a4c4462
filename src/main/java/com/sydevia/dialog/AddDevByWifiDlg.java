/*
 * Shows a two-page dialog for adding a device: the next button moves from the first instruction
 * page to the second, and from the second opens RouteSettingActivity. The title bar's left button
 * steps back from page two to page one or dismisses from page one. No page index is stored;
 * nextStep and the back listener read the visibility of wifiLayout1 and wifiLayout2, so one must
 * be VISIBLE and the other GONE for a click to act. On each resume the first clause of the leading
 * instruction text is coloured with the theme colour.
 */
package com.sydevia.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.mobile.base.BasePermissionDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.RouteSettingActivity;

import app.misc.ConfigManager;
import com.bumptech.glide.Glide;

public class AddDevByWifiDlg extends BasePermissionDialogFragment implements View.OnClickListener {
    public RelativeLayout wifiLayout1, wifiLayout2;
    public BtnColorBK nextButton;
    public XTitleBar titleBar;
    public ImageView tipImage1, tipImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(1, R.style.DialogFragment_style);
        // ConfigManager.init is handed this fragment's context before the base onCreate runs.
        ConfigManager.init(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_add_dev_wifi, container, false);
        // rootView must be set before initViews, which finds every widget through it.
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightFirstClause(rootView);
    }

    // 高亮第一个逗号之前的文字
    public final void highlightFirstClause(View filterDialogView) {
        TextView addDevByWifiLL1 = filterDialogView.findViewById(R.id.tv_add_dev_by_wifi_ll_1);
        // Colours text up to and including the first comma, full-width before ASCII: "Hold reset,
        // wait" gives 10 + 1 = 11. With no comma, or only a trailing one that split discards,
        // lengthEnd stays 0.
        String content = addDevByWifiLL1.getText().toString();
        int lengthEnd = 0;
        if (content.split("，").length > 1) {
            lengthEnd = content.split("，")[0].length() + 1;
        }
        if (lengthEnd == 0 && content.split(",").length > 1) {
            lengthEnd = content.split(",")[0].length() + 1;
        }
        // Copied from getText() so any spans already on the text are kept under the new colour.
        SpannableStringBuilder textSsb = new SpannableStringBuilder(addDevByWifiLL1.getText());
        ForegroundColorSpan titlespan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        textSsb.setSpan(titlespan, 0, lengthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addDevByWifiLL1.setText(textSsb);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    public final void initViews() {
        wifiLayout1 = rootView.findViewById(R.id.rl_dlg_add_dev_wifi_1);
        wifiLayout2 = rootView.findViewById(R.id.rl_dlg_add_dev_wifi_2);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        titleBar = rootView.findViewById(R.id.remind_title);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Page one showing closes the dialog; page two showing returns to page one and
                // restores the first title; any other state is ignored.
                if (wifiLayout1 != null && wifiLayout1.getVisibility() == View.VISIBLE && wifiLayout2.getVisibility() == View.GONE) {
                    dismiss();
                } else if (wifiLayout2 != null && wifiLayout2.getVisibility() == View.VISIBLE && wifiLayout1.getVisibility() == View.GONE) {
                    wifiLayout1.setVisibility(View.VISIBLE);
                    wifiLayout2.setVisibility(View.GONE);
                    titleBar.setLeftBtnValue(0);
                    titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_By_Wifi_Title_1"));
                }
            }
        });
        tipImage1 = rootView.findViewById(R.id.iv_add_dev_by_wifi_1);
        tipImage2 = rootView.findViewById(R.id.iv_add_dev_by_wifi_ll_2);
        Glide.with(getContext()).load(R.drawable.add_dev_by_wifi_rl_tips_1).into(tipImage1);
        Glide.with(getContext()).load(R.drawable.add_dev_by_wifi_rl_tips_2).into(tipImage2);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) { // 点击下一步
            nextStep();
        }
    }

    public final void nextStep() {
        if (wifiLayout1 != null && wifiLayout2 != null) {
            // Advancing keeps the dialog open; on page two each press of next opens
            // RouteSettingActivity again without changing the page.
            if (wifiLayout1.getVisibility() == View.VISIBLE && wifiLayout2.getVisibility() == View.GONE) {
                // 跳转下一步
                wifiLayout1.setVisibility(View.GONE);
                wifiLayout2.setVisibility(View.VISIBLE);
                titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_Title_1"));

            } else if (wifiLayout1.getVisibility() == View.GONE && wifiLayout2.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                intent.setClass(getContext(), RouteSettingActivity.class);
                startActivity(intent);
            }
        }
    }
}
