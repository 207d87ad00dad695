/*
 * Lets the user file a work log that is not tied to any plan, giving only the time spent and a
 * description. No data is loaded up front, so loadData just switches to the content view. Saving
 * checks both fields and shows a non-cancelable progress dialog. It then calls
 * PlanMgr.AddOutPlanLog on a worker thread and hands the boolean result to handler as a message
 * with what = 1. The handler closes the dialog and then either confirms and finishes or shows an
 * error toast.
 */
package cn.galvorix.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.impl.PlanMgr;

/**
 * 计划外日志
 */
public class AddOutPlanLogActivity extends BaseActivity {

    private Button m_btnSave;
    private EditText m_editTodayLoad;
    private EditText m_editSummary;
    private TextView m_textPlanWord;

    /**
     * Non-null only while a submission is in flight; the save button checks it and handler clears
     * it.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_out_plan_log;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("填写计划外日志");
        m_editTodayLoad = (EditText) findViewById(R.id.edit_todayload);
        m_editSummary = (EditText) findViewById(R.id.edit_summary);
        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_textPlanWord = (TextView) findViewById(R.id.text_word);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here: the first empty field is reported and nothing is
                // sent.
                if (m_editTodayLoad.getText().length() == 0) {
                    toast("请输入当日投入时间");
                } else if (m_editSummary.getText().length() == 0) {
                    toast("请输入工作描述");
                } else {
                    // A repeated tap during a running submission finds the dialog set and is
                    // ignored.
                    if (m_progressDialog == null) {
                        m_progressDialog = new ProgressDialog(AddOutPlanLogActivity.this);
                        m_progressDialog.setMessage("正在提交日志，请等待...");
                        m_progressDialog.setCancelable(false);
                        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        m_progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean b = PlanMgr.AddOutPlanLog(m_editSummary.getText().toString(),
                                        m_editTodayLoad.getText().toString(), AddOutPlanLogActivity.this);
                                // The outcome goes back as boolean "b" in a message with what = 1
                                // for handler to process on the main thread.
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("b", b);
                                message.setData(bundle);
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                }
            }
        });
        m_editSummary.addTextChangedListener(new TextWatcher() {
            private int editStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position is saved, and this watcher is detached while the counter
                // text is updated, then both are restored.
                editStart = m_editSummary.getSelectionStart();
                m_editSummary.removeTextChangedListener(this);
                if (s.toString().length() >= 800) {
                    toast("计划内容已达到最大字数800");
                }
                // Shows 800 minus the current length, e.g. 30 characters gives "770个字", and it
                // turns negative past 800.
                m_textPlanWord.setText(String.format("%s%s", 800 - s.toString().length(), "个字"));
                m_editSummary.setSelection(editStart);
                m_editSummary.addTextChangedListener(this);
            }
        });
        // The phone-style keypad is requested for the time field; the click handler checks only
        // that it is non-empty.
        m_editTodayLoad.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Built with the activity, so it handles the submit thread's message on the main thread where
     * dialogs and toasts can be shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    boolean b = bundle.getBoolean("b");
                    if (m_progressDialog != null) {
                        m_progressDialog.dismiss();
                        // Clearing the field lets the save button submit again, for example after
                        // a failed attempt.
                        m_progressDialog = null;
                    }
                    if (b) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPlanLogActivity.this);
                        builder.setMessage("日志已保存");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The screen closes only once the user confirms the saved
                                        // message, with a slide transition on exit.
                                        finish();
                                        overridePendingTransition(R.anim.in_from_right,
                                                R.anim.out_to_left);
                                    }
                                });
                        builder.setCancelable(false);
                        builder.create().show();
                    } else {
                        toast("日志保存时发生错误");
                    }
                    break;
            }
        }
    };
}
