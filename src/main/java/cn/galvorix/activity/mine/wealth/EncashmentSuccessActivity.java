/*
 * Confirms that a withdrawal was submitted and closes with a slide-out animation when the button
 * is pressed.
 */
package cn.galvorix.activity.mine.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

/**
 * 提现成功
 */

public class EncashmentSuccessActivity extends BaseActivity {
    private Button m_SuccessBtn;

    @Override
    public int getMainLayout() {
        return R.layout.activity_encashment_success;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("现金提现");
        m_SuccessBtn = (Button) findViewById(R.id.success_btn);
        m_SuccessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom animation has to be set right after finish to replace the default
                // exit transition.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
