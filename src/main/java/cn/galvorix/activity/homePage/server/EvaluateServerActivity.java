/*
 * Shows a bought service order's summary and lets the user rate it and write comments, then
 * submits the evaluation. The order arrives as the Parcelable "item" extra in initVariables and
 * fills the header views in initViews. The submit button runs viladate and, only when both comment
 * boxes are filled, AddFwtEvaluation, which sends the session id, the order's base_Id, three
 * ratings and both comments and acts on the "ret" value of the response.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class EvaluateServerActivity extends BaseActivity {

    private ImageView m_imageHead;
    private TextView m_textNumber;
    private TextView m_textTime;
    private TextView m_textType;
    private TextView m_textMoney;
    private TextView m_textName;
    private RatingBar m_mRetingbar1;
    private RatingBar m_mRetingbar2;
    private RatingBar m_mRetingbar3;
    private EditText m_editServerComment;
    private EditText m_editPlatformComment;
    private LinearLayout m_layoutSubmit;
    private ServerListEntity m_Entity;

    @Override
    protected void initVariables() {
        // initViews reads this entity and its fwService directly, so both must be present in the
        // launching intent.
        m_Entity = getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("订单评价");
        this.updateSuccessView();

        m_textNumber = getViewById(R.id.text_number);
        m_textTime = getViewById(R.id.text_time);
        m_imageHead = getViewById(R.id.image_head);
        m_textType = getViewById(R.id.text_type);
        m_textMoney = getViewById(R.id.text_money);
        m_textName = (TextView) findViewById(R.id.text_title);
        m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
        m_mRetingbar3 = (RatingBar) findViewById(R.id.m_retingbar3);
        m_editServerComment = (EditText) findViewById(R.id.edit_server_comment);
        m_editPlatformComment = (EditText) findViewById(R.id.edit_platform_comment);
        m_layoutSubmit = (LinearLayout) findViewById(R.id.layout_submit);

        m_textNumber.setText("订单编号：" + m_Entity.order_No);
        ImageLoaderUtil.defaultImage(m_imageHead, m_Entity.fwService.image);
        m_textName.setText(m_Entity.product_Name);
        // kindFirst may be absent; the type label is then cleared.
        if (m_Entity.fwService.kindFirst != null) {
            m_textType.setText(m_Entity.fwService.kindFirst.base_Name);
        } else {
            m_textType.setText("");
        }
        // The value returned by getFormatedTimes is divided by 1000 before it is formatted for
        // display.
        m_textTime.setText(CMTool.getNewsFormatedTimeNo(CMTool.getFormatedTimes(m_Entity.create_Date) / 1000));
        // amount is divided by 100.0, e.g. 1250 shows as ￥ 12.5.
        m_textMoney.setText("￥ " + String.valueOf(m_Entity.amount / 100.0d));

        m_layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = viladate();
                if (flag) {
                    AddFwtEvaluation();
                }
            }
        });
    }

    private boolean viladate() {

        boolean flag = false;

        // The server comment is checked first; both checks use the same message, so only one toast
        // shows.
        if (StringUtils.isEmpty(m_editServerComment)) {
            toast("请输入评价内容");
        } else if (StringUtils.isEmpty(m_editPlatformComment)) {
            toast("请输入评价内容");
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void loadData() {
        this.updateSuccessView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_evaluate_server;
    }

    private void AddFwtEvaluation() {

        MyApplication app = (MyApplication) getApplication();
        String session = app.m_szSessionId;

        String servecom = StringUtils.getEditText(m_editServerComment);
        String platformcom = StringUtils.getEditText(m_editPlatformComment);

        // Ratings are truncated to whole numbers and sent as strings, e.g. 3.5 stars sends "3".
        String servestar = (int) (m_mRetingbar1.getRating()) + "";
        String serveconduct = (int) (m_mRetingbar2.getRating()) + "";
        String platformstar = (int) (m_mRetingbar3.getRating()) + "";

        // Not cancelable by the user; the callbacks below dismiss it.
        CMTool.progressDialogShow(this, "请稍候...", false);
        Call<Object> call = UtilHttpRequest.getIServerResource().EvaluateOrder(session, m_Entity.base_Id, servestar, serveconduct, servecom, platformstar, platformcom);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    //关闭等待弹出框
                    CMTool.progressDialogDismiss();

                    // On ok the order detail screen, if still open, is closed through its static
                    // reference and that reference is cleared before this screen closes; exist
                    // means the order was already rated, and any other value is reported as a
                    // failed submit.
                    if (result.equals("ok")) {
                        toast("评论成功");
                        //销毁在从窗口
                        if (MyServerBuyOrderDetailActivity.m_activity != null) {
                            MyServerBuyOrderDetailActivity.m_activity.finish();
                            MyServerBuyOrderDetailActivity.m_activity = null;
                        }

                        //销毁当前界面
                        finish();
                    } else if (result.equals("exist")) {
                        toast("您已评论，不能再次评论");
                    } else {
                        toast("提交失败");
                    }

                }
            }

            @Override
            public void onFailure(String result) {
                //关闭等待弹出框
                CMTool.progressDialogDismiss();
            }
        });
    }


}
