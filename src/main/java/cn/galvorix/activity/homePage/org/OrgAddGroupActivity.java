/*
 * Shows a form for adding or editing a company group, with the mode chosen by the isAdd extra. In
 * edit mode the groupname and groupabout extras prefill the two fields. Pressing commit requires a
 * non-empty group name, shows a success message that matches the mode, and closes the screen.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.view.EditTextWithDel;

public class OrgAddGroupActivity extends BaseActivity {
    private EditTextWithDel m_textGroupName;
    private EditTextWithDel m_textGroupAbout;
    private TextView m_textOk;

    private String m_szGroupName;
    private String m_szGroupAbout;

    private boolean m_bIsAddGroup;//添加企业分组 true 编辑企业分组 false

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_add_group;
    }

    @Override
    protected void initVariables() {
        Intent intent=getIntent();
        m_szGroupName=intent.getStringExtra("groupname");
        m_szGroupAbout=intent.getStringExtra("groupabout");
        // Defaults to add mode when the caller sends no isAdd extra.
        m_bIsAddGroup=getIntent().getBooleanExtra("isAdd", true);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textGroupName=(EditTextWithDel)getViewById(R.id.edit_groupname);
        m_textGroupAbout=(EditTextWithDel)getViewById(R.id.edit_groupabout);
        m_textOk=(TextView)getViewById(R.id.text_commit);

        if(m_bIsAddGroup){
            setTitle("添加企业分组");
        }
        else{
            setTitle("编辑企业分组");
            if(!m_textGroupName.equals(""))
            {
                m_textGroupName.setText(m_szGroupName);
            }
            if(!m_szGroupAbout.equals(""))
            {
                m_textGroupAbout.setText(m_szGroupAbout);
            }
        }

        m_textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCompanyGroup();
            }
        });
    }

    private void editCompanyGroup(){
        // Only the name is required; an empty description is accepted.
        if(m_textGroupName.getText().toString().equals("")){
            toast("请填写分组名！");
            return;
        }
        if(m_bIsAddGroup){
            toast("添加成功");
        }
        else{
            toast("修改成功");
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // finish runs right after the toast, so the screen closes without waiting for the thread
        // started above.
        finish();
    }

    @Override
    protected void loadData()
    {
        updateSuccessView();
    }
}
