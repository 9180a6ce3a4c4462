/*
 * Dialog announcing a finished coin task, built by newInstance from a CoinTaskFinishBean stored as
 * the serializable argument "data". initView fills the title, coin count and text from the bean
 * and makes OK dismiss the dialog. CoinWebFragment shows it when a task result arrives.
 */
package com.sydevia.activity.coin;

import android.os.Bundle;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.base.BaseDialog;
import com.sydevia.data.CoinTaskFinishBean;

public class CoinTaskDialog extends BaseDialog {

    public static CoinTaskDialog newInstance(CoinTaskFinishBean coinTaskFinishBean) {
        Bundle args = new Bundle();
        args.putSerializable("data", coinTaskFinishBean);
        CoinTaskDialog fragment = new CoinTaskDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_coin_task;
    }

    @Override
    public void initView() {
        // Views are looked up on getDialog(), so the dialog must already exist here.
        TextView okView = getDialog().findViewById(R.id.tvCoinDialogOk);
        okView.setText(FunSDK.TS("I_Konw"));
        if (getArguments() != null) {
            CoinTaskFinishBean coinTaskFinishBean = (CoinTaskFinishBean) getArguments().getSerializable("data");
            TextView title = getDialog().findViewById(R.id.tvCoinDialogTitle);
            TextView coinView = getDialog().findViewById(R.id.tvCoinCount);
            TextView content = getDialog().findViewById(R.id.tvCoinDialogContent);
            content.setText(FunSDK.TS("TR_CLOUD_Congratulations_for"));
            int taskTimes = coinTaskFinishBean.getTaskTimes();
            int execTimes = coinTaskFinishBean.getExecTimes();
            // A task done all its times gets the plain title; otherwise progress is appended, e.g.
            // execTimes 1 and taskTimes 3 gives "<finished text> 1/3".
            if (taskTimes == execTimes) {
                title.setText(FunSDK.TS("TR_CLOUD_Task_finished"));
            } else {
                title.setText(FunSDK.TS("TR_CLOUD_Task_finished") + " " + execTimes + "/" + taskTimes);
            }
            // Shows e.g. "20 <points text>" for an award of 20.
            coinView.setText(coinTaskFinishBean.getAwardCoins() + " " + FunSDK.TS("TR_Cloud_Points"));

            // The listener is set only when arguments exist; without them the button shows its
            // text but does nothing.
            okView.setOnClickListener(v -> {
                dismiss();
            });
        }
    }
}
