/*
 * Hub screen for the user's service section: six entry rows, plus a "publish" button in the title
 * bar. The application's m_bIsService flag controls two things: whether the title button appears,
 * and whether three of the rows are visible (service customization, order receiving and personal
 * needs). Each row opens its own screen. The title button opens a one-item popup that leads to the
 * publish-service screen.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-->服务-->我的服务
 *
 */

public class MyServerActivity extends BaseActivity {

  private RelativeLayout m_layoutMsg;//消息
  private RelativeLayout m_layoutServerNo;//服务定制单
  private RelativeLayout m_layoutServerOrder;//服务购买单
  private RelativeLayout m_layoutServer;//服务接单
  private RelativeLayout m_layoutCollect;//收藏
  private RelativeLayout m_layoutUserNeed;//个性需求

  @Override
  public int getMainLayout() {
    return R.layout.activity_my_server;
  }

  @Override
  protected void initVariables() {

  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setTitle("我的服务通");

    // The provider flag is read here for the title button and again below for row visibility.
    if (((MyApplication) getApplication()).m_bIsService) {
      setShowRight1(true);
      setTvRight1("发布");
    }

    m_layoutMsg = (RelativeLayout) findViewById(R.id.layout_msg);
    m_layoutServerNo = (RelativeLayout) findViewById(R.id.layout_server_no);
    m_layoutServerOrder = (RelativeLayout) findViewById(R.id.layout_server_order);
    m_layoutServer = (RelativeLayout) findViewById(R.id.layout_server);
    m_layoutCollect = (RelativeLayout) findViewById(R.id.layout_collect);
    m_layoutUserNeed = (RelativeLayout) findViewById(R.id.layout_user_need);

    // Users who are not providers lose three rows; the message, purchase order and collection rows
    // are always shown.
    if (((MyApplication) getApplication()).m_bIsService) {
      m_layoutServerNo.setVisibility(View.VISIBLE);
      m_layoutServer.setVisibility(View.VISIBLE);
      m_layoutUserNeed.setVisibility(View.VISIBLE);
    } else {
      m_layoutServerNo.setVisibility(View.GONE);
      m_layoutServer.setVisibility(View.GONE);
      m_layoutUserNeed.setVisibility(View.GONE);
    }

    m_layoutMsg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //消息
        Intent intent = new Intent(MyServerActivity.this, MyServerMessageListActivity.class);
        jumpActivity(intent);

      }
    });

    m_layoutServerNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //服务定制
        Intent intent = new Intent(MyServerActivity.this, MyServerIssueListActivity.class);
        // Passes type "2" to the issue list screen.
        intent.putExtra("type", "2");
        jumpActivity(intent);

      }
    });

    m_layoutServerOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //服务购买订单
        Intent intent = new Intent(MyServerActivity.this, MyServerOrderBuyActivity.class);
        jumpActivity(intent);

      }
    });

    m_layoutServer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //服务接单
        Intent intent = new Intent(MyServerActivity.this, MyServerOrderReceiveActivity.class);
        jumpActivity(intent);

      }
    });

    m_layoutCollect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //收藏
        Intent intent = new Intent(MyServerActivity.this, MyServerCollectActivity.class);
        jumpActivity(intent);

      }
    });

    m_layoutUserNeed.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //个性需求
        Intent intent = new Intent(MyServerActivity.this, MyServerSendMsgListActivity.class);
        jumpActivity(intent);

      }
    });
  }

  @Override
  protected void loadData() {

    // Nothing is loaded over the network, so the success view is shown right away.
    updateSuccessView();
  }

  @Override
  public void action_Right1(View v) {
    ShowPopupWindow(v);
  }

  /**
   * Builds a popup list with a single publish-service entry, so in the click handler only position
   * 0 does anything.
   */
  private void ShowPopupWindow(View v) {

    // 加载POP窗口数据
    List<BasePopUpWindowModel> list = new ArrayList<>();
    BasePopUpWindowModel model = new BasePopUpWindowModel();
    model.m_nId = R.mipmap.icon__find_service;
    model.m_szName = "发布服务";
    list.add(model);

    // 显示POP
    ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
          case 0:
            // 发布服务
            Intent intent = new Intent(MyServerActivity.this, MyServerIssueServerActivity.class);
            jumpActivity(intent);
            break;
        }

      }
    });
  }
}
