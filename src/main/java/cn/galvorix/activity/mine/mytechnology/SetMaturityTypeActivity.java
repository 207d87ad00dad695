/*
 * Offers five maturity stages in one list, ticks the stage whose constant came in as the
 * "SET_TYPE" short extra, and hands the tapped stage back to the caller. initVariables keeps the
 * incoming value in m_sSetType, and initViews reads that field, so initVariables needs to have run
 * first. initViews binds the five row/icon pairs, sets the icons and attaches one listener per
 * row. Every listener follows the same path: refresh the icons if needed, put its constant under
 * "SET_MATURITY_TYPE", set RESULT_OK, finish, then set the closing animation.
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
 * 成果/项目成熟度类型
 */
public class SetMaturityTypeActivity extends BaseActivity
{
    /**
     * Stage codes run from 0 to 4 in the order the rows are bound in initViews. They travel as
     * shorts in both directions, so "SET_MATURITY_TYPE" has to be read with getShortExtra. The
     * incoming value is also read as a short, so an int "SET_TYPE" extra falls back to -1.
     */
    public final static short SET_IS_DEVELOPING = 0;

    public final static short SET_FOR_SAMPLE = 1;

    public final static short SET_THROUGH_UNDERBRUSH = 2;

    public final static short SET_THROUGH_PILOT = 3;

    public final static short SET_MASS_PRODUCTION = 4;

    /**
     * Each stage has a RelativeLayout row that takes the tap and an ImageView paired with it. The
     * ImageView shows accept when that stage is chosen and mine_arrow when it is not.
     */
    private RelativeLayout m_layoutIsDeveloping = null;

    private ImageView      m_setIsDeveloping    = null;

    private RelativeLayout m_layoutForSample = null;

    private ImageView      m_setForSample = null;

    private RelativeLayout m_layoutThroughUnderbrush = null;

    private ImageView      m_setThroughUnderbrush    = null;

    private RelativeLayout m_layoutThroughPilot = null;

    private ImageView      m_setThroughPilot    = null;

    private RelativeLayout m_layoutMassProduction = null;

    private ImageView      m_setMassProduction    = null;

    /**
     * Holds the stage the caller preselected, or -1 when "SET_TYPE" is missing. The listeners only
     * read it, so it keeps its opening value for the whole life of the page.
     */
    private short          m_sSetType;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_set_maturity_type;
    }

    @Override
    protected void initVariables()
    {
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("项目/成果成熟度类型");

        // These lookups have to come before the icon branches and listeners below, which
        // dereference every field assigned here.
        m_layoutIsDeveloping = (RelativeLayout) findViewById(R.id.layout_is_developing);
        m_setIsDeveloping = (ImageView) findViewById(R.id.set_is_developing);
        m_layoutForSample = (RelativeLayout) findViewById(R.id.layout_for_sample);
        m_setForSample = (ImageView) findViewById(R.id.set_for_sample);
        m_layoutThroughUnderbrush = (RelativeLayout) findViewById(R.id.layout_through_underbrush);
        m_setThroughUnderbrush = (ImageView) findViewById(R.id.set_through_underbrush);
        m_layoutThroughPilot = (RelativeLayout) findViewById(R.id.layout_through_pilot);
        m_setThroughPilot = (ImageView) findViewById(R.id.set_through_pilot);
        m_layoutMassProduction = (RelativeLayout) findViewById(R.id.layout_mass_production);
        m_setMassProduction = (ImageView) findViewById(R.id.set_mass_production);

        // For a code from 0 to 4, exactly one branch runs: it sets accept on one icon and
        // mine_arrow on the other four. For example, a "SET_TYPE" of 3 ticks only the pilot row.
        // Any other value, such as the -1 default, skips all five branches and leaves the icons as
        // the layout resource defines them.
        if (m_sSetType == SET_IS_DEVELOPING)
        {
            m_setIsDeveloping.setImageResource(R.mipmap.accept);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_FOR_SAMPLE)
        {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.accept);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_THROUGH_UNDERBRUSH)
        {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.accept);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_THROUGH_PILOT)
        {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.accept);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_MASS_PRODUCTION)
        {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.accept);
        }

        m_layoutIsDeveloping.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_IS_DEVELOPING)
                {
                    // Because m_sSetType is never updated, the test compares against the opening
                    // value. If the page opened with 2, a tap here moves the tick onto this row;
                    // if it opened with 0, the icons stay as initViews set them.
                    m_setIsDeveloping.setImageResource(R.mipmap.accept);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // The value put here is the constant itself, 0, stored as a short. RESULT_OK is
                // returned even when the caller's preselected stage is tapped again.
                intent.putExtra("SET_MATURITY_TYPE", SET_IS_DEVELOPING);
                setResult(RESULT_OK, intent);
                finish();
                // Runs after finish so the closing page slides with in_from_left and out_to_right.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutForSample.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_FOR_SAMPLE)
                {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    // Follows the same pattern as the other rows, with the tick on the sample row.
                    // All five calls are needed in each listener because the row ticked before the
                    // tap can be any of the other four.
                    m_setForSample.setImageResource(R.mipmap.accept);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                intent.putExtra("SET_MATURITY_TYPE", SET_FOR_SAMPLE);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutThroughUnderbrush.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_THROUGH_UNDERBRUSH)
                {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.accept);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 2. The five listeners differ only in which icon gets accept and which
                // constant is put here. A new stage would therefore need its own constant, row and
                // icon fields, initViews branch and listener.
                intent.putExtra("SET_MATURITY_TYPE", SET_THROUGH_UNDERBRUSH);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutThroughPilot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_THROUGH_PILOT)
                {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.accept);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 3 under "SET_MATURITY_TYPE". If the caller passed 3, this tap changes no
                // icons and still returns 3.
                intent.putExtra("SET_MATURITY_TYPE", SET_THROUGH_PILOT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutMassProduction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_MASS_PRODUCTION)
                {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.accept);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 4, the last stage code, which the caller receives in its activity result
                // together with RESULT_OK.
                intent.putExtra("SET_MATURITY_TYPE", SET_MASS_PRODUCTION);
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
