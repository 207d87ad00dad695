/*
 * Lets the user file a daily work log against one of their plans. loadData starts GetPlanListTask,
 * which fetches the plan list through PlanMgr off the main thread. Its onPostExecute then refills
 * the spinner with a prompt entry at position 0 followed by the plan titles, so spinner position p
 * stands for m_listData index p - 1. Saving checks the form and shows a non-cancelable progress
 * dialog. It then submits on a worker thread and posts the boolean outcome to handler, which
 * closes the dialog and either confirms and finishes or shows an error toast.
 */
package cn.galvorix.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSimplePlan;
import cn.galvorix.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写普通日志
 */
public class AddLogActivity extends BaseActivity {

    private Spinner m_spinnerPlan;
    private TextView m_textContent;
    private TextView m_textPlanLoad;
    private TextView m_textRealLoad;
    private TextView m_textPlanWord;
    private ArrayAdapter<String> m_adapter;
    /**
     * Plans in spinner order, where index i is shown at spinner position i + 1; it is replaced
     * whole on a successful fetch and stays as before (initially empty) when the fetch fails.
     */
    private List<ImsSimplePlan> m_listData;
    private Button m_btnSave;
    private EditText m_editTodayLoad;
    private EditText m_editSummary;
    /**
     * Plan id from the launching intent's "PWDID" extra, possibly null; when it equals a loaded
     * plan's id, that plan is preselected after loading.
     */
    private String m_szPWDID;
    private RadioGroup m_radioGroup;

    /**
     * Non-null only from the moment a submission starts until handler receives its result, so it
     * also serves as the in-progress flag for the save button.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_log;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("填写普通日志");
        m_spinnerPlan = (Spinner) findViewById(R.id.spinner_plan);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_textPlanLoad = (TextView) findViewById(R.id.text_planload);
        m_textRealLoad = (TextView) findViewById(R.id.text_realload);
        m_textPlanWord = (TextView) findViewById(R.id.text_word);
        m_editTodayLoad = (EditText) findViewById(R.id.edit_todayload);
        m_editSummary = (EditText) findViewById(R.id.edit_summary);
        m_radioGroup = (RadioGroup) findViewById(R.id.radio_status);
        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the prompt entry, so it means no plan has been chosen; the checks
                // run in this order and only the first failing one is reported.
                if (m_spinnerPlan.getSelectedItemPosition() == 0) {
                    toast("请选择计划");
                } else if (m_radioGroup.getCheckedRadioButtonId() == -1) {
                    toast("请选择计划状态");
                } else if (m_editTodayLoad.getText().length() == 0) {
                    toast("请输入当日投入时间");
                } else if (m_editSummary.getText().length() == 0) {
                    toast("请输入工作描述");
                } else if (m_editSummary.getText().length() > 200) {
                    toast("工作描述限制200字以内");
                } else {
                    // A second tap while a submission is running finds the dialog set and does
                    // nothing.
                    if (m_progressDialog == null) {
                        m_progressDialog = new ProgressDialog(AddLogActivity.this);
                        m_progressDialog.setMessage("正在提交日志，请等待...");
                        m_progressDialog.setCancelable(false);
                        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        m_progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The position is at least 1 here because position 0 was rejected
                                // above, so subtracting one gives a valid m_listData index, e.g.
                                // position 2 maps to the plan at index 1.
                                String szPWDID = m_listData.get(m_spinnerPlan.getSelectedItemPosition() - 1).m_szPWDID;
                                int nRadioID = m_radioGroup.getCheckedRadioButtonId();
                                // The checked button's id is resolved back to its view so that its
                                // label text can be sent as the status.
                                RadioButton radioButton = (RadioButton) findViewById(nRadioID);
                                String szStatus = radioButton.getText().toString();
                                boolean b = PlanMgr.AddNormalLog(m_editSummary.getText().toString(), m_editTodayLoad.getText().toString(),
                                        szPWDID, szStatus, AddLogActivity.this);
                                // The result travels to the main thread as boolean "b" in a
                                // message with what = 1, the only case handler acts on.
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
                // The cursor position is saved, and this watcher is detached while the counter is
                // updated, then the cursor is restored and the watcher reattached.
                editStart = m_editSummary.getSelectionStart();
                m_editSummary.removeTextChangedListener(this);
                if (s.toString().length() >= 800) {
                    toast("计划内容已达到最大字数800");
                }
                // Remaining count is 800 minus the current length, e.g. 150 characters shows
                // "650个字"; past 800 the number turns negative.
                m_textPlanWord.setText(String.format("%s%s", 800 - s.toString().length(), "个字"));
                m_editSummary.setSelection(editStart);
                m_editSummary.addTextChangedListener(this);
            }
        });
        // The time field gets the phone-style keypad, but any text still passes the empty check.
        m_editTodayLoad.setInputType(InputType.TYPE_CLASS_PHONE);
        // Placeholder at position 0 until GetPlanListTask clears the adapter and adds the real
        // entries.
        m_adapter.add("正在加载计划...");
        m_spinnerPlan.setAdapter(m_adapter);
        m_spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While the list is empty (still loading or failed), selections leave the detail
                // views untouched.
                if (m_listData.size() > 0) {
                    if (position == 0) {
                        m_textContent.setText("");
                        m_textPlanLoad.setText("");
                        m_textRealLoad.setText("");
                    } else {
                        // For example, position 3 shows the content and loads of
                        // m_listData.get(2).
                        ImsSimplePlan planItem = m_listData.get(position - 1);
                        m_textContent.setText(planItem.m_szContent);
                        m_textPlanLoad.setText(planItem.m_szPlanLoad);
                        m_textRealLoad.setText(planItem.m_szRealLoad);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void initVariables() {
        // initViews adds the loading placeholder to this adapter, so it has to exist before the
        // views are set up.
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        m_listData = new ArrayList<>();
        m_szPWDID = getIntent().getStringExtra("PWDID");
        m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    protected void loadData() {
        new GetPlanListTask().execute();
    }

    private class GetPlanListTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute to decide whether to report failure.
         */
        protected boolean bError = false;

        @Override
        protected String doInBackground(String... params) {
            List<ImsSimplePlan> result = PlanMgr.GetPlanList(AddLogActivity.this);
            // A null list from PlanMgr marks failure, and m_listData keeps whatever it held
            // before.
            if (result == null) {
                bError = true;
            } else {
                bError = false;
                m_listData = result;
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            if (bError) {
                toast("获取计划失败");
            }
            // The adapter is rebuilt even after an error, so the prompt replaces the loading text
            // and the spinner shows whatever m_listData holds.
            m_adapter.clear();
            m_adapter.add("请选择计划");
            for (ImsSimplePlan planItem : m_listData) {
                m_adapter.add(planItem.m_szTitle);
            }
            m_adapter.notifyDataSetChanged();
            updateSuccessView();
            if (m_szPWDID != null) {
                // Every entry is checked with no early exit, so if several plans share the id, the
                // last match ends up selected; i + 1 skips the prompt entry.
                for (int i = 0; i < m_listData.size(); i++) {
                    if (m_szPWDID.equals(m_listData.get(i).m_szPWDID)) {
                        m_spinnerPlan.setSelection(i + 1);
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Created together with the activity, so messages from the submit thread are handled on the
     * main thread, where dialogs and toasts can be shown.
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
                        // Resetting to null lets the save button start another submission,
                        // including a retry after a failure.
                        m_progressDialog = null;
                    }
                    if (b) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddLogActivity.this);
                        builder.setMessage("日志已保存");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The activity closes only after the user confirms, with a
                                        // slide transition applied to the exit.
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
