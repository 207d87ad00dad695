/*
 * Shows a two-row picker for an information category, ticks the row whose constant arrived as the
 * "SET_TYPE" short extra, and returns the tapped row's constant to the caller. initVariables
 * stores the incoming value in m_sSetType, and initViews reads it to choose the icons, so
 * initVariables has to run first. initViews also wires both rows; each row's listener builds the
 * result Intent, sets RESULT_OK and finishes the page.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

/**
 * 信息分类
 */
public class SetInformationTypeActivity extends BaseActivity
{
    /**
     * Codes 0 and 1 are returned under "SET_INFORMATION_TYPE" and compared with the incoming
     * "SET_TYPE". Both travel as shorts, so a caller reads the result with getShortExtra.
     */
    public final static short SET_ACHIEVEMENT = 0;

    public final static short SET_PROJECT = 1;

    private RelativeLayout m_layoutAchievement = null;

    private ImageView m_setAchievement = null;

    private RelativeLayout m_layoutProject = null;

    private ImageView m_setProject = null;

    private short m_sSetType;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_set_information_type;
    }

    @Override
    protected void initVariables()
    {
        // Falls back to -1 when "SET_TYPE" is missing or not stored as a short. In that case
        // neither icon branch in initViews runs, and both listeners pass their icon test.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("信息分类");

        m_layoutAchievement = (RelativeLayout) findViewById(R.id.layout_achievement);
        m_setAchievement = (ImageView) findViewById(R.id.set_achievement);
        m_layoutProject = (RelativeLayout) findViewById(R.id.layout_project);
        m_setProject = (ImageView) findViewById(R.id.set_project);

        if (m_sSetType == SET_ACHIEVEMENT)
        {
            m_setAchievement.setImageResource(R.mipmap.accept);
            m_setProject.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_PROJECT)
        {
            m_setAchievement.setImageResource(R.mipmap.mine_arrow);
            m_setProject.setImageResource(R.mipmap.accept);
        }

        m_layoutAchievement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_ACHIEVEMENT)
                {
                    // m_sSetType is never reassigned, so this test compares against the opening
                    // value. For example, if the page opened with 1, a tap here moves the tick
                    // from the project row to this one.
                    m_setAchievement.setImageResource(R.mipmap.accept);
                    m_setProject.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                intent.putExtra("SET_INFORMATION_TYPE", SET_ACHIEVEMENT);
                setResult(RESULT_OK, intent);
                finish();
                // Called after finish so the closing page slides with in_from_left and
                // out_to_right.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutProject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_PROJECT)
                {
                    m_setAchievement.setImageResource(R.mipmap.mine_arrow);
                    m_setProject.setImageResource(R.mipmap.accept);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                intent.putExtra("SET_INFORMATION_TYPE", SET_PROJECT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData()
    {
        // Nothing is fetched for this page; loadData goes straight to updateSuccessView.
        updateSuccessView();
    }
}
