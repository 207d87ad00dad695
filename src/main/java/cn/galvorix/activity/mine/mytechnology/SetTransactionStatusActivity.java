/*
 * Offers four transaction-status rows with codes 0 to 3 and returns the tapped one to the calling
 * activity. initVariables reads the current code from the short extra "SET_TYPE". initViews needs
 * that value to be set already: it looks up each row and its icon, gives the current row the
 * accept icon and the others the arrow, then attaches a click handler to every row. A tap repaints
 * the icons and returns the row's code under "SET_STATUS_TYPE" with RESULT_OK. It then finishes
 * with a left-to-right slide, so one tap both selects and closes the screen.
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
 * 技术交易状态
 */
public class SetTransactionStatusActivity extends BaseActivity{

    /**
     * These row codes, 0 to 3, are compared with "SET_TYPE" and returned under "SET_STATUS_TYPE".
     * Because they are shorts, putExtra writes a short extra and the receiver must use
     * getShortExtra.
     */
    public static final short SET_TECHNOLOGY_PROMOTING = 0; //成果推广
    public static final short SET_TRANSFER_TECHNOLOGY = 1; //技术转让
    public static final short SET_TECHNICAL_DATE = 2;
    public static final short SET_TECHNOLOGY_END_TRANSFER= 3; //结束转让


    private RelativeLayout m_layoutTechnologyPromoting;
    private ImageView m_setTechnologyPromoting;

    private RelativeLayout m_layoutTransferTechnology;
    private ImageView m_setTransferTechnology;

    private RelativeLayout m_layoutTechnicalDate;
    private ImageView m_setTechnicalDate;

    private RelativeLayout m_layoutTechnologyEndTransfer;
    private ImageView m_setTechnologyEndTransfer;

    /**
     * Holds the status passed in by the caller and is not changed after initVariables. The click
     * handlers therefore compare against this initial value, not against the last row tapped.
     */
    private short m_sSetType; //类型

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_transaction_status;
    }

    @Override
    protected void initVariables() {
        // When the extra is missing the default is -1, which matches none of the four codes.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("交易状态");

        m_layoutTechnologyPromoting = (RelativeLayout) findViewById(R.id.layout_technology_promoting);
        m_setTechnologyPromoting    = (ImageView)      findViewById(R.id.set_technology_promoting);

        m_layoutTransferTechnology  = (RelativeLayout) findViewById(R.id.layout_transfer_technology);
        m_setTransferTechnology     = (ImageView)      findViewById(R.id.set_transfer_technology);

        m_layoutTechnicalDate       = (RelativeLayout) findViewById(R.id.layout_technical_date);
        m_setTechnicalDate          = (ImageView)      findViewById(R.id.set_technical_date);

        m_layoutTechnologyEndTransfer  = (RelativeLayout) findViewById(R.id.layout_technology_end_transfer);
        m_setTechnologyEndTransfer     = (ImageView)      findViewById(R.id.set_technology_end_transfer);



        // One row gets the accept icon and the other three get the arrow. For -1 or any value
        // outside 0 to 3, no branch runs and the layout's own images stay in place.
        if (m_sSetType == SET_TECHNOLOGY_PROMOTING){ //初始成果推广
            m_setTechnologyPromoting.setImageResource(R.mipmap.accept);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);

        }else if(m_sSetType == SET_TRANSFER_TECHNOLOGY){ //转让
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.accept);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);

        }else if(m_sSetType == SET_TECHNICAL_DATE){
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.accept);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);

        }else if(m_sSetType == SET_TECHNOLOGY_END_TRANSFER){
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.accept);
        }

        // Each of the four handlers follows the same steps: it repaints the icons only if the
        // tapped row differs from the initial type, then returns that row's code and closes the
        // screen.
        m_layoutTechnologyPromoting.setOnClickListener(new View.OnClickListener() {//成果推广
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_TECHNOLOGY_PROMOTING){
                    m_setTechnologyPromoting.setImageResource(R.mipmap.accept);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNOLOGY_PROMOTING);
                // The caller's activity-result callback receives RESULT_OK together with this
                // extra. setResult has to run before finish for the result to be delivered.
                setResult(RESULT_OK, intent);
                finish();
                // This is called right after finish so the closing screen uses these slide
                // animations instead of the default transition.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutTransferTechnology.setOnClickListener(new View.OnClickListener() { //技术转让
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_TRANSFER_TECHNOLOGY){
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.accept);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TRANSFER_TECHNOLOGY);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Works the same way as the other rows, returning SET_TECHNICAL_DATE (2).
        m_layoutTechnicalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_TECHNICAL_DATE){
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.accept);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNICAL_DATE);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutTechnologyEndTransfer.setOnClickListener(new View.OnClickListener() { //结束转让
            @Override
            public void onClick(View arg0) {
                if(m_sSetType != SET_TECHNOLOGY_END_TRANSFER){
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNOLOGY_END_TRANSFER);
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
