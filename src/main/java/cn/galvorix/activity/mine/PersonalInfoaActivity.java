/*
 * Collects business-card details, with the name prefilled from the local user's real name, and
 * requires name, company and job position before continuing. The five field values and the
 * isWelcome flag go to PersonalInfosActivity. Cancelling posts a "finish" event, and an "ok" event
 * closes this screen.
 */
package cn.galvorix.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalInfoaActivity extends BaseActivity {
    private MyApplication m_application;
    private Button m_btnNext;
    private RoundImageView m_userHeaderView;
    private EditText m_editUserName, m_editCompanyName, m_editJobposition,
            m_editType, m_editAddress;
    /**
     * Read from the launching intent, defaulting to false, and passed on unchanged to the next
     * screen.
     */
    private boolean isWelcome;

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        isWelcome = getIntent().getBooleanExtra("isWelcome", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_userHeaderView = (RoundImageView) findViewById(R.id.view_header);
        m_btnNext = (Button) findViewById(R.id.button_next);
        m_editUserName = (EditText) findViewById(R.id.edit_name);
        m_editCompanyName = (EditText) findViewById(R.id.edit_companyname);
        m_editJobposition = (EditText) findViewById(R.id.edit_job);
        m_editType = (EditText) findViewById(R.id.edit_type);
        m_editAddress = (EditText) findViewById(R.id.edit_address);
        setTitle("完善名片信息");
        ImageLoaderUtil.setHeader(m_userHeaderView, m_application
                .GetLocalUserInfo());
        // Reads GetLocalUserInfo without a null check, so local user info must already be loaded
        // when this screen opens.
        m_editUserName.setText(m_application.GetLocalUserInfo().m_szRealName);
        m_btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first empty field is reported. Type and
                // address may stay empty, and since length is tested on the raw text, a field of
                // only spaces counts as filled.
                if (m_editUserName.getText().toString().length() == 0) {
                    toast("用户姓名不能为空!");
                } else if (m_editCompanyName.getText().toString().length() == 0) {
                    toast("公司名称不能为空!");
                } else if (m_editJobposition.getText().toString().length() == 0) {
                    toast("工作职位不能为空!");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(PersonalInfoaActivity.this,
                            PersonalInfosActivity.class);
                    intent.putExtra("isWelcome", isWelcome);
                    intent.putExtra("name", m_editUserName.getText().toString());
                    intent.putExtra("company", m_editCompanyName.getText()
                            .toString());
                    intent.putExtra("position", m_editJobposition.getText()
                            .toString());
                    intent.putExtra("type", m_editType.getText().toString());
                    intent.putExtra("address", m_editAddress.getText()
                            .toString());
                    // No onActivityResult is handled here. This screen closes when the "ok" event
                    // arrives in onEventMainThread.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);

                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void onBtnCancel() {
        super.onBtnCancel();
        // Posted after the base cancel so that other subscribers listening for "finish" can close
        // as well.
        EventBus.getDefault().post(new EventBaseModel("finish"));
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // Comparing the constant first means a model with a null message is ignored rather than
        // throwing.
        if ("ok".equals(model.getMsg())) {
            finish();
        }
    }
}
