/*
 * Lets the user pick one of four patent kinds. It ticks the row whose constant arrived as the
 * "SET_TYPE" short extra and returns the tapped row's constant under "SET_PATENT_TYPE".
 * initVariables stores the incoming value, and initViews depends on it to choose the icons and
 * registers the four row listeners. Each listener sets RESULT_OK with its code and then finishes
 * the page with a slide animation.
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
 * 专利类型
 */
public class SetPatentTypeActivity extends BaseActivity
{
    /**
     * Codes 0 to 3 follow the row order bound in initViews. They are stored and read as shorts, so
     * a caller reading the result needs getShortExtra.
     */
    public final static short SET_SOFTWARE_COPYRIGHT = 0;

    public final static short SET_INVENTION_PATENT = 1;

    public final static short SET_UTILITY_MODEL_PATENT = 2;

    public final static short SET_REGISTATION_OF_DESIGN = 3;

    /**
     * The row layouts receive taps. The ImageView paired with each row shows accept for the chosen
     * kind and mine_arrow for the rest.
     */
    private RelativeLayout m_layoutSoftwareCopyright = null;

    private ImageView      m_setSoftwareCopyright    = null;

    private RelativeLayout m_layoutInventionPatent = null;

    private ImageView      m_setInventionPatent = null;

    private RelativeLayout m_layoutUtilityModelPatent = null;

    private ImageView      m_setUtilityModelPatent    = null;

    private RelativeLayout m_layoutRegistationOfDesign = null;

    private ImageView      m_setRegistationOfDesign = null;

    /**
     * Holds the kind the caller preselected. It is set once in initVariables and only read
     * afterwards.
     */
    private short          m_sSetType;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_set_patent_type;
    }

    @Override
    protected void initVariables()
    {
        // getShortExtra falls back to -1 when the extra is missing or not a short. With -1, every
        // branch in initViews fails and every listener's icon test passes.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("专利类型");

        // All eight views have to be found before the icon branches and listeners below use them.
        m_layoutSoftwareCopyright = (RelativeLayout) findViewById(R.id.layout_software_copyright);
        m_setSoftwareCopyright = (ImageView) findViewById(R.id.set_software_copyright);
        m_layoutInventionPatent = (RelativeLayout) findViewById(R.id.layout_invention_patent);
        m_setInventionPatent = (ImageView) findViewById(R.id.set_invention_patent);
        m_layoutUtilityModelPatent = (RelativeLayout) findViewById(R.id.layout_utility_model_patent);
        m_setUtilityModelPatent = (ImageView) findViewById(R.id.set_utility_model_patent);
        m_layoutRegistationOfDesign = (RelativeLayout) findViewById(R.id.layout_registation_of_design);
        m_setRegistationOfDesign = (ImageView) findViewById(R.id.set_registation_of_design);

        // For a code from 0 to 3, one branch ticks its row and gives the other three the arrow
        // icon. For example, 2 ticks only the utility model row.
        if (m_sSetType == SET_SOFTWARE_COPYRIGHT)
        {
            m_setSoftwareCopyright.setImageResource(R.mipmap.accept);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_INVENTION_PATENT)
        {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.accept);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_UTILITY_MODEL_PATENT)
        {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.accept);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        }
        else if (m_sSetType == SET_REGISTATION_OF_DESIGN)
        {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.accept);
        }

        m_layoutSoftwareCopyright.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_SOFTWARE_COPYRIGHT)
                {
                    // The test compares against the opening value, not the last tap, since
                    // m_sSetType never changes. If the page opened with 1, this tap moves the tick
                    // from the invention row to this one.
                    m_setSoftwareCopyright.setImageResource(R.mipmap.accept);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 0. The result is sent even when this row was already the preselected
                // one.
                intent.putExtra("SET_PATENT_TYPE", SET_SOFTWARE_COPYRIGHT);
                setResult(RESULT_OK, intent);
                finish();
                // Placed after finish so the closing transition uses in_from_left and
                // out_to_right.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutInventionPatent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_INVENTION_PATENT)
                {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    // Each listener resets all four icons, because the previously ticked row can
                    // be any of the other three.
                    m_setInventionPatent.setImageResource(R.mipmap.accept);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE", SET_INVENTION_PATENT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutUtilityModelPatent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_UTILITY_MODEL_PATENT)
                {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.accept);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 2 under "SET_PATENT_TYPE". A new patent kind would need its own
                // constant, row and icon fields, initViews branch and listener like these.
                intent.putExtra("SET_PATENT_TYPE", SET_UTILITY_MODEL_PATENT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutRegistationOfDesign.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //当点击前后两次的选项不一致时改变图标
                if (m_sSetType != SET_REGISTATION_OF_DESIGN)
                {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.accept);
                }

                //返回信息并关闭页面及过渡效果
                Intent intent = new Intent();
                // Returns 3, the last code, for the design registration row.
                intent.putExtra("SET_PATENT_TYPE", SET_REGISTATION_OF_DESIGN);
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
