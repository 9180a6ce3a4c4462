/*
 * Collects a feedback message, an optional link, an optional question category and a consent
 * checkbox, and hands them to FeedbackSender. The send button reaches sendFeedback through
 * onResultCode. sendFeedback checks the content and the network, builds the message body and shows
 * a confirmation dialog whose listener performs the send. FeedbackSender reports back through
 * onFeedbackResult, which hides the progress indicator, shows a toast and closes the screen. The
 * question grid and the send code share selectedQuestionType, an index into two parallel arrays of
 * labels and keys.
 */
package com.sydevia.activity.localset;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ItemSetLayout;
import com.ui.controls.XTitleBar;

import app.common.data.feedback.FeedbackSender;
import app.dialog.DialogHelper;
import app.common.misc.NetworkHelper;
import app.base.BaseActivity;
import app.runtime.context.AppContext;

public class FeedbackActivity extends BaseActivity implements FeedbackSender.FeedbackCallback {
    public XTitleBar titleBar;
    public EditText contentEdit;
    public EditText linkEdit;
    public BtnColorBK sendButton;
    public RecyclerView questionTypeList;
    public CheckBox agreeCheckBox;
    public RelativeLayout checkboxRow;
    public ItemSetLayout informationLayout;
    public ItemSetLayout questionTypeLayout;

    /**
     * Index of the chosen category in questionTypeLabels and questionTypeKeys, or -1 for none.
     * Both arrays must keep the same length and order, because one index reads both.
     */
    public int selectedQuestionType = -1;
    public String[] questionTypeLabels = {FunSDK.TS("TR_Question_Type_Register"),
            FunSDK.TS("TR_Question_Type_Login_Account"),
            FunSDK.TS("TR_Question_Type_Config_Net"), FunSDK.TS("TR_Question_Type_Dev_Offline"),
            FunSDK.TS("TR_Question_Type_Alarm_Push"), FunSDK.TS("TR_Question_Type_Connect_Dev"),
            FunSDK.TS("TR_Question_Type_Preview"), FunSDK.TS("TR_Question_Type_Playback"),
            FunSDK.TS("TR_Question_Type_Cloud_Purchase")};

    /**
     * Category keys sent with the feedback; key i belongs to label i.
     */
    public String[] questionTypeKeys = {"register",
            "login account",
            "config_net",
            "offline",
            "alarm_push",
            "connect_dev",
            "preview",
            "playback",
            "cloud_purchase"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    public void onFeedbackResult(boolean result) {
        AppContext.hideProgress();
        if (result) {
            Toast.makeText(FeedbackActivity.this, FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(FeedbackActivity.this, FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
        }
        // The screen also closes on failure, so a failed send discards the typed text.
        finish();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.feedback_title);
        informationLayout = findViewById(R.id.isl_information);
        contentEdit = informationLayout.findViewById(R.id.feedback_information);
        linkEdit = findViewById(R.id.feedback_link_information);
        sendButton = findViewById(R.id.feedback_send_message);
        agreeCheckBox = findViewById(R.id.feedback_Checkbox);
        checkboxRow = findViewById(R.id.feedback_Checkbox_rl);

        sendButton.setOnClickListener(this);
        checkboxRow.setOnClickListener(this);
        titleBar.setLeftClick(() -> finish());

        questionTypeLayout = findViewById(R.id.isl_question_type);
        questionTypeList = questionTypeLayout.findViewById(R.id.rv_question_type);
        // Three columns laid out vertically, so the nine categories fill three rows.
        questionTypeList.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        questionTypeList.setAdapter(new QuestionTypeAdapter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void sendFeedback() {
        // Only the content field is required; the link is optional and the category may stay
        // unset.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            Toast.makeText(FeedbackActivity.this.getApplication(), FunSDK.TS("content_is_null"), Toast.LENGTH_SHORT).show();
            return;
        }

        // A network type of 0 counts as no connection, so the dialog never opens offline.
        if (NetworkHelper.getNetworkType(FeedbackActivity.this) == 0) {
            Toast.makeText(FeedbackActivity.this.getApplication(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is built before the consent dialog. It holds the content, then the optional
        // link under its label, then the signed-in user name line, which ends in a newline.
        final StringBuilder m = new StringBuilder();
        m.append(contentEdit.getText().toString());
        if (!StringUtils.isStringNULL(linkEdit.getText().toString())) {
            m.append("\n" + FunSDK.TS("Link_Information"));
            m.append(linkEdit.getText().toString());
        }
        m.append("\nUserName:" + DataCenter.getInstance().getLoginUserName() + "\n");

        DialogHelper.showDialogWithCustomButtons(FeedbackActivity.this,
                FunSDK.TS("Send_LOG_Msg_To_XM_Email_Tips"),
                FunSDK.TS("Disagree"),
                FunSDK.TS("Agree"),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress indicator stays up until onFeedbackResult hides it.
                        AppContext.showProgress();
                        // The range check keeps -1 from indexing the arrays; with no category
                        // chosen, the key is sent as an empty string.
                        if (selectedQuestionType >= 0 && selectedQuestionType < questionTypeKeys.length) {
                            // The label goes right after the newline that ends the user name line,
                            // so it forms the body's last line. For example: the content, then
                            // UserName:abc, then the Preview label.
                            m.append(questionTypeLabels[selectedQuestionType]);
                            // For the alarm_push category, the network type from DataCenter is
                            // appended after the label.
                            if (questionTypeKeys[selectedQuestionType] == "alarm_push") {
                                m.append(" 推送类型:" + DataCenter.getInstance().getNetType());
                            }
                            // The consent checkbox is read when the listener runs, so its state at
                            // confirmation time is what gets sent.
                            FeedbackSender.sendFeedback(FeedbackActivity.this,
                                    m.toString(),
                                    questionTypeKeys[selectedQuestionType],
                                    agreeCheckBox.isChecked(),
                                    FeedbackActivity.this);
                        } else {
                            FeedbackSender.sendFeedback(FeedbackActivity.this,
                                    m.toString(),
                                    "",
                                    agreeCheckBox.isChecked(),
                                    FeedbackActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.feedback_Checkbox_rl) {
            // The whole row toggles the checkbox, so a tap outside the box itself still changes
            // consent.
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        } else if (id == R.id.feedback_send_message) {
            sendFeedback();
        }
    }

    @Override
    public int OnFunSDKResult(Message event, MsgContent el) {
        return 0;
    }

    public class QuestionTypeAdapter extends RecyclerView.Adapter<QuestionTypeAdapter.QuestionTypeViewHolder> {

        public class QuestionTypeViewHolder extends RecyclerView.ViewHolder {
            public BtnColorBK typeButton;

            public QuestionTypeViewHolder(View itemView) {
                super(itemView);
                typeButton = itemView.findViewById(R.id.btn_default_dev_name);
                typeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected button clears the choice without a rebind, because
                        // only this button changes. Tapping another button records its position
                        // and rebinds every item, so onBindViewHolder deselects the rest and at
                        // most one stays selected.
                        if (typeButton.isSelected()) {
                            typeButton.setSelected(false);
                            selectedQuestionType = -1;
                        } else {
                            FeedbackActivity.this.selectedQuestionType = getAdapterPosition();
                            QuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public QuestionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_feedback_question_type, null);
            return new QuestionTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuestionTypeViewHolder holder, int position) {
            // Selection is drawn from selectedQuestionType on each bind rather than from the
            // button's own state, so recycled holders show the current choice.
            holder.typeButton.setText(questionTypeLabels[position]);
            if (selectedQuestionType == position) {
                holder.typeButton.setSelected(true);
            } else {
                holder.typeButton.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // The grid size follows the label array, and the key array is read at the same
            // positions.
            return questionTypeLabels.length;
        }
    }
}
