/*
 * Lets the user pick one of two categories, expert (SET_EXPERT) or service (SET_PROJECT), and
 * sends that pick back to the calling activity. initVariables reads the current choice from the
 * launching intent's short extra "SET_TYPE". initViews needs that value to be set already: it
 * gives the matching row the accept icon and the other row the arrow icon. Tapping either row
 * updates the icons, puts that row's constant under "SET_SERVICE_TYPE" in a RESULT_OK intent and
 * closes the screen with a left-to-right slide.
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
 * 分类（专家/服务）
 */
public class SetServiceTypeActivity extends BaseActivity{


    /**
     * These values are compared with the "SET_TYPE" input and written out under
     * "SET_SERVICE_TYPE". Because they are declared short, putExtra stores a short extra, so the
     * caller must read it back with getShortExtra.
     */
    public static final short SET_EXPERT    = 0; //专家
    public static final short SET_PROJECT   = 1; //服务

    private RelativeLayout m_layoutExpert; //专家
    private ImageView m_setExpert;

    private RelativeLayout m_layoutService; //服务
    private ImageView m_setService;

    private short m_sSetType; //类型

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_service_type;
    }

    @Override
    protected void initVariables() {
        // When the extra is missing the default is -1, which matches neither constant. In that
        // case neither branch below sets an icon, and either tap counts as a change.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("分类");

        m_layoutExpert  = (RelativeLayout) findViewById(R.id.layout_expert);
        m_setExpert     = (ImageView)      findViewById(R.id.set_expert);

        m_layoutService = (RelativeLayout) findViewById(R.id.layout_service);
        m_setService    = (ImageView)      findViewById(R.id.set_service);

        if (m_sSetType == SET_EXPERT){ //初始专家
            m_setExpert.setImageResource(R.mipmap.accept);
            m_setService.setImageResource(R.mipmap.mine_arrow);
        }else if(m_sSetType == SET_PROJECT){
            m_setExpert.setImageResource(R.mipmap.mine_arrow);
            m_setService.setImageResource(R.mipmap.accept);

        }

        m_layoutExpert.setOnClickListener(new View.OnClickListener() { //专家
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_EXPERT){
                    m_setExpert.setImageResource(R.mipmap.accept);
                    m_setService.setImageResource(R.mipmap.mine_arrow);

                }
                Intent intent = new Intent();
                intent.putExtra("SET_SERVICE_TYPE", SET_EXPERT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutService.setOnClickListener(new View.OnClickListener() { //服务
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_PROJECT){
                    m_setExpert.setImageResource(R.mipmap.mine_arrow);
                    m_setService.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_SERVICE_TYPE", SET_PROJECT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        // Calls updateSuccessView directly, with no data fetched first.
        updateSuccessView();
    }
}
