/*
 * Builds the app's standard two-button alert and a singleton firmware upgrade progress dialog. The
 * confirm, two-button and upgrade helpers all narrow to showStandardDialog. That method inflates
 * the layout, translates its texts when the context is a BaseActivity, wires both buttons,
 * dismisses the dialog in last_dialog and stores the new one. UpgradeProgressDialog.show must run
 * first, because it inflates the views that setProgress, showFailure and showSuccess then update.
 * The progress dialog's AlertDialog is held in a static field.
 */
package app.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseActivity;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.data.UpgradeBean;
import com.sydevia.widget.CircleProgressBar;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    /**
     * Shared across all calls. Each new dialog dismisses the one before, and both buttons act on
     * whatever dialog is stored here when they are clicked.
     */
    public static AlertDialog last_dialog;

    /**
     * Cancel only dismisses. The dialog cannot be closed by back or an outside tap, because
     * showTwoButtonDialog passes cancelable as false.
     */
    public static void showConfirmDialog(Context context, String title, String msg,
                                         String cancelText, String confirmText, View.OnClickListener onConfirm) {

        DialogHelper.showTwoButtonDialog(context, title, msg, cancelText, confirmText, data -> {
        }, onConfirm);
    }

    public static void showTwoButtonDialog(Context context, String title, String msg,
                                           String cancelText, String confirmText, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        DialogHelper.showStandardDialog(context, title, msg, cancelText, confirmText, false, onCancel, onConfirm);
    }

    public static void showStandardDialog(Context context, String title, String msg,
                                          String cancelText, String confirmText, boolean cancelable, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Dialog_Alert);
        View v = View.inflate(context, R.layout.dialog_standard_style,
                null);
        if (context instanceof BaseActivity)
            BaseActivity.translateViewTexts((ViewGroup) v);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvContent = v.findViewById(R.id.tv_content);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        TextView tvRetry = v.findViewById(R.id.tv_retry);
        tvRetry.setText(confirmText);
        tvTitle.setText(title);
        tvContent.setText(msg);
        tvCancel.setText(cancelText);
        // last_dialog is captured before onCancel runs. If onCancel opens another standard dialog,
        // that replaces last_dialog, and only the older captured dialog is dismissed here.
        // onCancel and onConfirm must be non-null.
        tvCancel.setOnClickListener(view -> {
            if (last_dialog != null) {
                AlertDialog shown = last_dialog;
                onCancel.onClick(view);
                shown.dismiss();
            }
        });
        tvRetry.setOnClickListener(view -> {
            if (last_dialog != null) {
                AlertDialog shown = last_dialog;
                onConfirm.onClick(view);
                shown.dismiss();
            }
        });
        builder.setView(v);
        builder.setCancelable(cancelable);
        // Only one standard dialog stays open. Any exception from dismissing the old one is
        // ignored so that the new one still shows.
        if (last_dialog != null) {
            try {
                last_dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        last_dialog = builder.show();
    }

    /**
     * bean must be non-null, because its change log becomes the dialog body.
     */
    public static void showUpgradeDialog(Context context, UpgradeBean bean, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        DialogHelper.showTwoButtonDialog(context, FunSDK.TS("important_firmware_upgrade_reminder"), bean.getChangeLog(),
                FunSDK.TS("later_on"), FunSDK.TS("TR_Upgrade"), onCancel, onConfirm);
    }


    /**
     * One shared instance, reached through getInstance. Its view fields point at the views from
     * the latest show call.
     */
    public static class UpgradeProgressDialog {
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvConfirm;
        public View errorGroup;
        public CircleProgressBar bar;
        public static AlertDialog dialog;
        public Context ctx;
        public View container;

        /**
         * Null until show has been called once.
         */
        public static AlertDialog getSharedDialog() {
            return dialog;
        }


        public static class InstanceHolder {
            public static UpgradeProgressDialog instance = new UpgradeProgressDialog();

            public static UpgradeProgressDialog getInstance() {
                return instance;
            }
        }

        public static UpgradeProgressDialog getInstance() {
            return InstanceHolder.getInstance();
        }

        /**
         * Valid only after show, because bar is null until then.
         */
        public void setProgress(int progress) {
            bar.setProgress(progress);
        }

        public void show(Context ctx) {
            this.ctx = ctx;

            // A progress dialog that is still showing is closed, so each show starts a fresh view
            // in its initial green progress state.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
                    R.style.Theme_AppCompat_Dialog_Alert);
            View v = View.inflate(ctx, R.layout.dialog_upgrade_loadding,
                    null);
            container = v;
            if (ctx instanceof BaseActivity)
                BaseActivity.translateViewTexts((ViewGroup) v);

            errorGroup = v.findViewById(R.id.group_err);
            bar = v.findViewById(R.id.cpb_progress);
            tvTitle = v.findViewById(R.id.tv_title);
            tvContent = v.findViewById(R.id.tv_content);
            tvConfirm = v.findViewById(R.id.tv_confirm);
            // Clears any center icon set by an earlier showFailure.
            bar.setCenterIc(0);

            builder.setView(v);
            builder.setCancelable(false);
            dialog = builder.show();
            // Starts in the in-progress state, with the error group and the confirm button hidden.
            errorGroup.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            bar.setProgressBackgroundColor(ctx.getResources().getColor(R.color.green_B9E8E8));
            bar.setProgressStartColor(ctx.getResources().getColor(R.color.green_12B5B0));
            bar.setProgressEndColor(ctx.getResources().getColor(R.color.green_12B5B0));
            bar.setProgressTextColor(ctx.getResources().getColor(R.color.green_12B5B0));
            tvTitle.setText(FunSDK.TS("is_upgrading"));
            tvContent.setText(FunSDK.TS("during_the_upgrade_process"));

        }

        /**
         * Does nothing before show. It turns the bar red at 100 and shows the error group. Cancel
         * dismisses the dialog. Retry only calls onRetry and leaves the dialog open, and a later
         * show replaces it with a fresh progress view.
         */
        public void showFailure(View.OnClickListener onRetry) {
            if (container == null) {
                return;
            }

            tvTitle.setText(FunSDK.TS("upgrade_failed"));
            tvContent.setText(FunSDK.TS("failure_reason"));
            errorGroup.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
            bar.setProgressStartColor(ctx.getResources().getColor(R.color.red_F99191));
            bar.setProgressEndColor(ctx.getResources().getColor(R.color.red_F99191));
            bar.setProgress(100);
            bar.setCenterIc(R.drawable.ic_upgrade_err);
            container.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSharedDialog().dismiss();
                }
            });
            container.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry.onClick(view);
                }
            });
        }

        /**
         * Does nothing before show. It fills the bar to 100, hides the error group and shows the
         * confirm button. A tap on confirm runs confirmListener first and then closes the shared
         * dialog.
         */
        public void showSuccess(View.OnClickListener confirmListener) {
            if (container == null) {
                return;
            }

            tvTitle.setText(FunSDK.TS("upgrade_successful"));
            tvContent.setText(FunSDK.TS("please_visit_later"));
            bar.setProgress(100);
            errorGroup.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(v);
                    // 关闭对话框
                    getSharedDialog().dismiss();
                }
            });
        }

    }
}
