/*
 * Shows the evaluation of one order. The order entity from the intent supplies the order number,
 * order date and category. A fetch keyed by that entity's id and the session id returns the
 * comment record, which fills the product image, name, amount, comment date, ratings and notes. On
 * success both the order comment and the platform comment are rendered. On failure only the view
 * state is updated, so these fields stay unfilled.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import retrofit2.Call;

public class ServerSeeEvaluate extends BaseActivity{


    private ImageView m_imageHead;
    private TextView m_textNumber,m_textOrderTime ,m_textType,m_textCommentTime ,m_textMoney,m_textCommentOrder ,m_textCommentPlatform,m_textName;
    private RatingBar m_mRetingbar1,m_mRetingbar2,m_mRetingbar3;
    /**
     * m_Entity starts as an empty entity and is replaced by the fetched result; m_model is the
     * entity passed in the intent.
     */
    private ServerListEntity m_Entity,m_model;
    @Override
    public int getMainLayout() {
        return R.layout.activity_see_evaluate;
    }

    @Override
    protected void initVariables() {
        m_Entity=new ServerListEntity();
        m_model=getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("评价详情");
        m_textName=findViewById(R.id.text_title);
        m_mRetingbar1=findViewById(R.id.m_retingbar1);
        m_mRetingbar2=(RatingBar)findViewById(R.id.m_retingbar2);
        m_mRetingbar3=(RatingBar)findViewById(R.id.m_retingbar3);
        m_textNumber=getViewById(R.id.text_number);
        m_textOrderTime=getViewById(R.id.text_order_time);
        m_textCommentTime=getViewById(R.id.text_comment_time);
        m_imageHead=getViewById(R.id.image_head);
        m_textType=getViewById(R.id.text_type);
        m_textMoney=getViewById(R.id.text_money);
        m_textCommentOrder=getViewById(R.id.text_comment_order);
        m_textCommentPlatform=getViewById(R.id.text_comment_platform);
    }

    @Override
    protected void loadData() {
        FetchDetail();
    }
    public void FetchDetail(){

        String ssid = ((MyApplication) getApplication()).m_szSessionId;
        // The request uses m_model.base_Id, so the "item" extra must be present.
        Call<ServerListEntity> call = UtilHttpRequest.getIServerResource().FetchEvaluationDetail(m_model.base_Id,ssid);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object mResult) {
                m_Entity=(ServerListEntity)mResult;
                setData();
                setPlatformData();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {

                updateSuccessView();
            }
        });
    }

    private void setData(){
        m_textNumber.setText("订单编号："+m_model.order_No);
        // The getFormatedTimes result is divided by 1000 before getAllTime; the comment date below
        // is converted the same way.
        m_textOrderTime.setText("下单日期："+CMTool.getAllTime(CMTool.getFormatedTimes(m_model.create_Date)/1000));
        // Reads orderComment.get(0) only when the comment list is not empty.
        if(m_Entity.orderComment.size()>0){
            ImageLoaderUtil.defaultImage(m_imageHead,m_Entity.orderComment.get(0).product_Pic);
            m_textName.setText(m_Entity.orderComment.get(0).service_Name);
        }
        // The category shows empty text when the order has no first-level kind.
        if(m_model.fwService.kindFirst != null){
            m_textType.setText(m_model.fwService.kindFirst.base_Name);
        }else{
            m_textType.setText("");
        }
        if(m_Entity.orderComment.size()>0){
            // The amount is shown divided by 100; without a comment a fixed zero amount is shown.
            m_textMoney.setText("￥ "+ String.valueOf(m_Entity.orderComment.get(0).amount/100));
        }else{
            m_textMoney.setText("￥ 0.00");
        }

        // The comment date, the two order ratings and the note come from the first comment.
        // Without a comment they keep their layout defaults.
        if(m_Entity.orderComment.size()>0){
            m_textCommentTime.setText("评价日期："+CMTool.getAllTime(CMTool.getFormatedTimes(m_Entity.orderComment.get(0).comment_Date)/1000));
            m_mRetingbar1.setRating(m_Entity.orderComment.get(0).rank1);
            m_mRetingbar2.setRating(m_Entity.orderComment.get(0).rank2);
            m_textCommentOrder.setText(m_Entity.orderComment.get(0).note);
        }
    }

    /**
     * Takes the rating for the third bar and the platform note from the first platform comment.
     */
    private void setPlatformData(){
        m_mRetingbar3.setRating(m_Entity.platformComments.get(0).rank);
        m_textCommentPlatform.setText(m_Entity.platformComments.get(0).note);
    }
}
