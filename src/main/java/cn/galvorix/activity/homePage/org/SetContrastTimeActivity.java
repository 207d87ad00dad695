/*
 * Shows a picker of six rows, marks the one the caller passed in, and returns the tapped row's
 * code to the caller. initViews reads the short extra "set_time" into m_sSetTime, binds the six
 * rows, their six indicator icons and six text labels, and fills the labels with the current year
 * and the five years before it. The starting selection sets one icon to the accept image and the
 * rest to the arrow image. Tapping a row repeats that marking for the tapped row, sends its code
 * back under the same "set_time" key with RESULT_OK, and closes with a slide animation. m_sSetTime
 * is written once and afterwards only read.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

/**
 * @File：SetContrastTimeActivity.java
 * @Desc: 对比时间设置
 */
public class SetContrastTimeActivity extends BaseActivity {
    /**
     * Row codes sent back under the "set_time" extra, one per row: 1 for m_layoutInternet through
     * 6 for m_layoutTaxConsulting. They are declared short so that putExtra picks its short
     * overload and the caller can read them with getShortExtra. The value -1 stands for no
     * selection, so it must not be reused as a row code.
     */
    public static final short SET_INTERNET = 1;
    public static final short SET_INTELLECTUAL_PROPERTY = 2;
    public static final short SET_INTEGRATION = 3;
    public static final short SET_MANAGEMENT_SYSTEM = 4;
    public static final short SET_TALENTS_TRAINING = 5;
    public static final short SET_TAX_CONSULTING = 6;

    /**
     * Each RelativeLayout is a tappable row, and the ImageView after it is that row's indicator:
     * it shows accept when the row is selected and mine_arrow otherwise.
     */
    private RelativeLayout m_layoutInternet;
    private ImageView m_setInternet;
    private RelativeLayout m_layoutIntellectualProperty;
    private ImageView m_setIntellectualProperty;
    private RelativeLayout m_layoutIntegration;
    private ImageView m_setIntegration;
    private RelativeLayout m_layoutManagementSystem;
    private ImageView m_setManagementSystem;
    private RelativeLayout m_layoutTalentsTraining;
    private ImageView m_setTalentsTraining;
    private RelativeLayout m_layoutTaxConsulting;
    private ImageView m_setTaxConsulting;

    /**
     * Six year labels, filled in initViews from the current year downward, with m_one the newest
     * and m_six the oldest.
     */
    private TextView m_one;
    private TextView m_two;
    private TextView m_three;
    private TextView m_four;
    private TextView m_five;
    private TextView m_six;

    /**
     * Selection handed in by the caller, or -1 when the extra is absent. It is set once in
     * initViews and read by the initial marking and by every click handler, which compare against
     * it but never update it.
     */
    private short m_sSetTime;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_set_time;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("对比时间");
        // getShortExtra returns the default -1 both when "set_time" is missing and when it was
        // stored with another type such as int. Callers must therefore put a short for their
        // selection to show.
        m_sSetTime = getIntent().getShortExtra("set_time", (short) -1);

        m_layoutInternet = (RelativeLayout) findViewById(R.id.layout_internet);
        m_setInternet = (ImageView) findViewById(R.id.set_internet);
        m_layoutIntellectualProperty = (RelativeLayout) findViewById(R.id.layout_intellectual_proper);
        m_setIntellectualProperty = (ImageView) findViewById(R.id.set_intellectual_proper);
        m_layoutIntegration = (RelativeLayout) findViewById(R.id.layout_integration);
        m_setIntegration = (ImageView) findViewById(R.id.set_integration);
        m_layoutManagementSystem = (RelativeLayout) findViewById(R.id.layout_management_system);
        m_setManagementSystem = (ImageView) findViewById(R.id.set_management_system);
        m_layoutTalentsTraining = (RelativeLayout) findViewById(R.id.layout_talents_training);
        m_setTalentsTraining = (ImageView) findViewById(R.id.set_talents_training);
        m_layoutTaxConsulting = (RelativeLayout) findViewById(R.id.layout_tax_consulting);
        m_setTaxConsulting = (ImageView) findViewById(R.id.set_tax_consulting);

        m_one = (TextView) findViewById(R.id.text_one);
        m_two = (TextView) findViewById(R.id.text_two);
        m_three = (TextView) findViewById(R.id.text_three);
        m_four = (TextView) findViewById(R.id.text_four);
        m_five = (TextView) findViewById(R.id.text_five);
        m_six = (TextView) findViewById(R.id.text_six);

        // The year is taken in the GMT+8 zone, not the device zone. Near the turn of the year the
        // labels can therefore be one year off from the local calendar on devices in other zones.
        Time t = new Time("GMT+8");
        t.setToNow();
        int year = t.year;

        // Labels count down from the current year: for a year N they read N年, N-1年, N-2年, N-3年,
        // N-4年 and N-5年. They move forward by themselves each calendar year with no code change.
        m_one.setText(year + "年");
        m_two.setText((year - 1) + "年");
        m_three.setText((year - 2) + "年");
        m_four.setText((year - 3) + "年");
        m_five.setText((year - 4) + "年");
        m_six.setText((year - 5) + "年");

        // -1: nothing selected yet; otherwise mark the passed-in selection
        if (m_sSetTime == -1) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_INTERNET) {
            m_setInternet.setImageResource(R.mipmap.accept);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_INTELLECTUAL_PROPERTY) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.accept);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_INTEGRATION) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.accept);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_MANAGEMENT_SYSTEM) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.accept);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_TALENTS_TRAINING) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.accept);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetTime == SET_TAX_CONSULTING) {
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.accept);
        }

        // All six listeners share one shape: mark the tapped row, put its code in a result Intent,
        // set RESULT_OK, finish, and play the exit slide. Only the code and the icon that gets
        // accept differ between them. Adding a row therefore needs a constant, a row field, an
        // icon field, a branch above and a listener here.
        m_layoutInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When the tapped row is already the incoming selection, its icons are already
                // right and the redraw is skipped. In every other case, including -1, only this
                // row's icon gets accept.
                if (m_sSetTime != SET_INTERNET) {
                    m_setInternet.setImageResource(R.mipmap.accept);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                }

                // The fresh Intent carries only the short row code. setResult must come before
                // finish so the caller receives RESULT_OK together with it. Calling
                // overridePendingTransition right after finish replaces the default exit animation
                // with the left-to-right slide.
                Intent intent = new Intent();
                intent.putExtra("set_time", SET_INTERNET);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same steps as the first listener, returning SET_INTELLECTUAL_PROPERTY, which is 2.
        m_layoutIntellectualProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_sSetTime != SET_INTELLECTUAL_PROPERTY) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.accept);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("set_time", SET_INTELLECTUAL_PROPERTY);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same steps, returning SET_INTEGRATION, which is 3.
        m_layoutIntegration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_sSetTime != SET_INTEGRATION) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.accept);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("set_time", SET_INTEGRATION);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same steps, returning SET_MANAGEMENT_SYSTEM, which is 4.
        m_layoutManagementSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_sSetTime != SET_MANAGEMENT_SYSTEM) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.accept);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("set_time", SET_MANAGEMENT_SYSTEM);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same steps, returning SET_TALENTS_TRAINING, which is 5.
        m_layoutTalentsTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_sSetTime != SET_TALENTS_TRAINING) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.accept);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("set_time", SET_TALENTS_TRAINING);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Last row, returning SET_TAX_CONSULTING, which is 6. Like the others, it ends the screen,
        // so the caller gets back whichever row was tapped.
        m_layoutTaxConsulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_sSetTime != SET_TAX_CONSULTING) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("set_time", SET_TAX_CONSULTING);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    /**
     * No data is fetched for this screen, since all content is built in initViews. loadData
     * therefore goes straight to the inherited updateSuccessView.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
