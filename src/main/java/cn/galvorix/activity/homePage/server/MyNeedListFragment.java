/*
 * Lists the current user's service needs for one status tab, ten per page, in a pull-to-refresh
 * list. The "type" argument chooses the publish status sent to the server. setRefresh resets the
 * offset and loads the first page, while pulling up loads the next page starting at m_index. Row
 * actions arrive through the adapter's listener and open edit, delete, detail, take-down or
 * return-reason flows. Delete and take-down remove the row stored in positionTemp once the server
 * replies "ok". An edit that returns RESULT_OK reloads the list from the start.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.mymeeting.MeetingReturnReasonActivity;
import cn.galvorix.adapter.MyServerIssueNeedListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 首页-->服务-->服务需求列表
 *
 */

public class MyNeedListFragment extends BaseFragment {

  private PullRefreshListView m_listview;

  private MyServerIssueNeedListAdapter m_adapter;//adapter

  private MyApplication m_application;

  private ArrayList<ServerNeedListEntity> m_lists;

  /**
   * Paging offset equal to the number of items loaded so far; it is sent as the start index of the
   * next request.
   */
  private int m_index = 0;

  /**
   * When true, the next successful response replaces the list instead of being appended to it.
   */
  private boolean m_isRefresh = true;

  private String m_type = "";

  @Override
  protected void initVariables() {
    // The fragment needs arguments carrying "type"; values "1" to "5" map to a publish status in
    // FetchMydemand.
    m_type = getArguments().getString("type");

    m_application = (MyApplication) getActivity().getApplication();

    m_lists = new ArrayList<>();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    m_listview = (PullRefreshListView) getViewById(R.id.list_view);

    m_adapter = new MyServerIssueNeedListAdapter(getActivity(), m_lists, R.layout.list_item_server_need_issue, listener, m_type);
    m_listview.setAdapter(m_adapter);

    m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
      @Override
      public void onRefresh() {
        setRefresh();
      }

      @Override
      public void onLoad() {
        // Loading more keeps m_index, so the request continues from the end of the current list.
        m_isRefresh = false;
        FetchMydemand();
      }
    });

    m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Posts a HidePopEntity with "-1" before opening the detail screen.
        EventBus.getDefault().post(new HidePopEntity("-1"));
        Intent intent = new Intent(getActivity(), ServerNeedDetailActivity.class);
        intent.putExtra("isGone", true);
        intent.putExtra("isCollect", true);
        intent.putExtra("id", m_lists.get(position).m_szUid);
        jumpActivity(intent);

      }
    });
  }

  @Override
  protected void loadData() {
    setRefresh();
  }

  @Override
  public int getMainLayout() {
    return R.layout.activity_listview;
  }

  public void FetchMydemand() {

    // A type outside "1" to "5" leaves publishtype empty, and it is sent that way.
    String publishtype = "";
    if ("1".equals(m_type)) {
      //草稿
      publishtype = "save";

    } else if ("2".equals(m_type)) {
      //审核中
      publishtype = "submit";

    } else if ("3".equals(m_type)) {
      //已上架
      publishtype = "pass";

    } else if ("4".equals(m_type)) {
      //已退回
      publishtype = "back";

    } else if ("5".equals(m_type)) {
      //已下架
      publishtype = "cancel";
    }

    IServerResource iServerResource = UtilHttpRequest.getIServerResource();
    // The page size of 10 here must match the threshold of 10 in setMore, which decides whether
    // another page is offered.
    Call<Object> call = iServerResource.FetchMydemand(MyApplication.m_szSessionId,
        m_index, 10, publishtype);
    UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
      @Override
      public void onSuccess(ArrayList jsonArray) {
        // Clearing only on refresh lets pull-up pages be appended to what is already shown.
        if (m_isRefresh) {
          m_lists.clear();
        }
        List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);

        onRefreshComplete();
        setMore(list);
        if (!StringUtils.isEmpty(list)) {
          m_lists.addAll(list);
          // Example: with m_index at 10, a page of 4 items moves it to 14, and setMore has already
          // turned off pull-load because 4 is less than 10.
          m_index += list.size();
        }
        m_adapter.notifyDataSetChanged();

        updateSuccessView();

      }

      @Override
      public void onFailure(String string) {
        onRefreshComplete();
        updateSuccessView();
        // Only the server's "empty" code changes the list. If nothing has been loaded yet, the
        // list is cleared, and in both cases loading more is turned off. Any other failure only
        // stops the spinners.
        if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
          if (m_index == 0) {
            m_lists.clear();
            m_adapter.notifyDataSetChanged();
          }
          m_listview.setHasMoreData(false);
          m_listview.setPullLoadEnabled(false);
        }
      }
    });
  }

  public void setRefresh() {
    m_index = 0;
    m_isRefresh = true;
    FetchMydemand();
  }

  private void onRefreshComplete() {
    m_listview.setRefreshing(false);
    m_listview.onRefreshComplete();
    m_listview.onLoadComplete();
  }

  /**
   * A null page keeps has-more on without changing pull-load. A full page of 10 or more turns both
   * on, and a shorter page, for example 7 items, turns both off.
   */
  private void setMore(List mResult) {

    if (mResult == null) {
      m_listview.setHasMoreData(true);
    } else if (mResult.size() >= 10) {
      m_listview.setHasMoreData(true);
      m_listview.setPullLoadEnabled(true);
    } else {
      m_listview.setHasMoreData(false);
      m_listview.setPullLoadEnabled(false);
    }
  }

  private ICustomListener listener = new ICustomListener() {

    @Override
    public void onCustomListener(int id, Object obj, int position) {
      // Every action stores its row position; the delete and take-down callbacks later use it to
      // remove that row.
      positionTemp = position;
      final ServerNeedListEntity result = (ServerNeedListEntity) obj;
      switch(id) {
        case 1://修改

          Intent intent2 = new Intent(getActivity(), MyServerIssueNeedActivity.class);
          Bundle bundle2 = new Bundle();
          // 添加条件
          bundle2.putParcelable("item", result);
          intent2.putExtras(bundle2);
          // Request code 1000 is what onActivityResult matches to reload after an edit.
          startActivityForResult(intent2, 1000);
          getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

          break;

        case 2://删除
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setTitle("确定删除？");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DeleteMydemand(result.m_szUid);
            }
          });
          builder.setNegativeButton("取消", null);
          builder.show();

          break;

        // Opens the same detail screen, with the same extras, as a row tap.
        case 3: // 进入详情

          Intent intent = new Intent(getActivity(), ServerNeedDetailActivity.class);
          intent.putExtra("isGone", true);
          intent.putExtra("isCollect", true);
          intent.putExtra("id", m_lists.get(position).m_szUid);
          jumpActivity(intent);
          break;

        case 4:// 下架

          // Take-down sends the status "cancel", the same value the "5" tab uses to list items
          // that have been taken down.
          AlertDialog.Builder OffShelf = new AlertDialog.Builder(getActivity());
          OffShelf.setTitle("确定下架？");
          OffShelf.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              updateMydemand(result.m_szUid, "cancel");
            }
          });
          OffShelf.setNegativeButton("取消", null);
          OffShelf.show();

          break;
        case 5:
          Intent intent1 = new Intent(getActivity(), MeetingReturnReasonActivity.class);
          // Shows the audit text stored on the entity as the return reason.
          intent1.putExtra("verifyopinion", result.m_szAuditContent);
          jumpActivity(intent1);
          break;

        default:
          break;
      }
    }
  };

  //	接口名		deleteMydemand
//	描述			删除需求方服务
//	参数		1.用户key 2.需求id
  private void DeleteMydemand(String id) {
    IServerResource iServerResource = UtilHttpRequest.getIServerResource();
    Call<Object> call = iServerResource.DeleteMydemand(MyApplication.m_szSessionId, id);
    UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
      @Override
      public void onSuccess(Map<String, String> map) {
        if (map != null) {
          String result = map.get("ret");
          if (result.equals("ok")) {
            // The row is removed only after the server replies "ok"; any other ret value only
            // shows a failure toast, and network failures do nothing.
            m_lists.remove(positionTemp);
            m_adapter.notifyDataSetChanged();

          } else if (result.equals("exist")) {
            toast("提交失败");
          } else {
            toast("提交失败");
          }
        }
      }

      @Override
      public void onFailure(String string) {

      }
    });
  }

  //	接口名		updateMydemand
//	描述			更新需求状态（下架）
//	参数		1.用户key 2.需求id 3.状态
  private void updateMydemand(String id, String publishtype) {
    IServerResource iServerResource = UtilHttpRequest.getIServerResource();
    Call<Object> call = iServerResource.UpdateDemand(MyApplication.m_szSessionId, id, publishtype);
    UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
      @Override
      public void onSuccess(Map<String, String> map) {
        if (map != null) {
          String result = map.get("ret");
          if (result.equals("ok")) {
            toast("下架成功");
            // On success the item leaves this tab's list, because its status is no longer the one
            // this tab shows.
            m_lists.remove(positionTemp);
            m_adapter.notifyDataSetChanged();

          } else if (result.equals("exist")) {
            toast("下架失败");
          } else {
            toast("下架失败");
          }
        }
      }

      @Override
      public void onFailure(String string) {

      }
    });
  }

  /**
   * Stays at -1 until the first row action sets it.
   */
  private int positionTemp = -1;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Canceled edits do not trigger a reload.
    if (resultCode == Activity.RESULT_OK) {
      switch(requestCode) {

        case 1000://修改

          // Starts again from offset 0 so the edited item shows its new values.
          setRefresh();

          break;
        default:
          break;
      }

    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the EventBus registration held by the adapter.
    m_adapter.unregisterEventBus();

  }
}
