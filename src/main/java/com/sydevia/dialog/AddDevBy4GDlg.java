/*
 * Drives a two-page dialog for adding a device. The first page is wifiLayout1, the next button
 * moves to the second page, wifiLayout2, and the title bar's left button either steps back from
 * page two or dismisses from page one. No page index is kept: nextStep and the left-click listener
 * read the two layouts' visibility, so one must be VISIBLE and the other GONE for a click to act.
 * From page two, or from a successful result for request code 2, it opens SnAddDevActivity with
 * Add_Dev_Type 2, adding the scanned QR text only in the result case.
 */
package com.sydevia.dialog;

import android.app.Activity;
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
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BasePermissionDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.SnAddDevActivity;

import com.bumptech.glide.Glide;

public class AddDevBy4GDlg extends BasePermissionDialogFragment implements View.OnClickListener {
    public RelativeLayout wifiLayout1, wifiLayout2;
    public BtnColorBK nextButton;
    public XTitleBar titleBar;
    public ImageView tipImage1, tipImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Style value 1 is DialogFragment.STYLE_NO_TITLE, set before super.onCreate so it is in
        // place before the dialog is built.
        setStyle(1, R.style.DialogFragment_style);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up every widget through it; the
        // view returned is whatever the base onCreateView gives back.
        rootView = inflater.inflate(R.layout.dlg_add_dev_4g, container, false);
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after initViews has already coloured this text, so the
        // first-clause span is laid over the spans already there.
        highlightFirstClause(rootView);
    }

    // 高亮第一个逗号之前的文字
    public final void highlightFirstClause(View filterDialogView) {
        // Colours the text up to and including its first comma, trying the full-width comma first
        // and the ASCII comma only if none was found; "Power on, then wait" splits into "Power on"
        // and " then wait", so lengthEnd = 8 + 1 = 9 and characters 0 to 8 are coloured.
        TextView addDevByWifiLL1 = filterDialogView.findViewById(R.id.tv_add_dev_by_wifi_ll_1);
        String content = addDevByWifiLL1.getText().toString();
        int lengthEnd = 0;
        // String.split drops trailing empty pieces, so a comma only at the very end gives one
        // piece and counts as no comma, while a leading comma gives an empty first piece and
        // lengthEnd 1; with no comma at all lengthEnd stays 0.
        if (content.split("，").length > 1) {
            lengthEnd = content.split("，")[0].length() + 1;
        }
        if (lengthEnd == 0 && content.split(",").length > 1) {
            lengthEnd = content.split(",")[0].length() + 1;
        }
        // Built from getText() rather than content so spans already on the text, such as the
        // colours set in initViews, are carried into the new builder.
        SpannableStringBuilder textSsb = new SpannableStringBuilder(addDevByWifiLL1.getText());
        ForegroundColorSpan titlespan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        textSsb.setSpan(titlespan, 0, lengthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addDevByWifiLL1.setText(textSsb);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled, and data is read without a null check, so
        // the returning activity must supply an Intent.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("Scan_QrCode_Result");
            // 扫码添加
            Intent intentDefault = new Intent(getContext(), SnAddDevActivity.class);
            intentDefault.putExtra("Scan_QrCode_Result", content);
            // Type 2 is the same value nextStep sends, so both routes open SnAddDevActivity alike;
            // only this route forwards the scanned text.
            intentDefault.putExtra("Add_Dev_Type", 2);
            startActivity(intentDefault);
        }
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
                // Page one showing means there is nothing to go back to, so the dialog closes;
                // page two showing steps back to page one and restores its title; any other
                // visibility pattern leaves the click with no effect.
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
        tipImage1 = rootView.findViewById(R.id.iv_add_dev_by_4g_1);
        tipImage2 = rootView.findViewById(R.id.iv_add_dev_by_4g_2);
        Glide.with(getContext()).load(R.drawable.add_dev_by_4g_rl_tips_1).into(tipImage1);
        Glide.with(getContext()).load(R.drawable.add_dev_by_4g_rl_tips_2).into(tipImage2);
        TextView addDevByWifiLL1 = rootView.findViewById(R.id.tv_add_dev_by_wifi_ll_1);
        String content = addDevByWifiLL1.getText().toString();
        // For text that StringUtils.isStringNULL does not reject, the first six characters get the
        // theme colour and the rest black, so the text must be at least six characters for the
        // span range to fit.
        if (!StringUtils.isStringNULL(content)) {
            SpannableStringBuilder textSsb = new SpannableStringBuilder(content);
            ForegroundColorSpan blackspan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black));
            ForegroundColorSpan titlespan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_color));
            textSsb.setSpan(titlespan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSsb.setSpan(blackspan, 6, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            addDevByWifiLL1.setText(textSsb);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            nextStep();
        }
    }

    public final void nextStep() {
        // The step is chosen from layout visibility: page one showing advances to page two with a
        // new title, and page two showing launches SnAddDevActivity with type 2 while the dialog
        // stays open.
        if (wifiLayout1 != null && wifiLayout2 != null) {
            if (wifiLayout1.getVisibility() == View.VISIBLE && wifiLayout2.getVisibility() == View.GONE) {
                wifiLayout1.setVisibility(View.GONE);
                wifiLayout2.setVisibility(View.VISIBLE);
                titleBar.setTitleText(FunSDK.TS("TR_Add_Dev_Title_1"));
            } else if (wifiLayout1.getVisibility() == View.GONE && wifiLayout2.getVisibility() == View.VISIBLE) {
                Intent intentDefault = new Intent(getContext(), SnAddDevActivity.class);
                intentDefault.putExtra("Add_Dev_Type", 2);
                startActivity(intentDefault);
            }
        }
    }
}
