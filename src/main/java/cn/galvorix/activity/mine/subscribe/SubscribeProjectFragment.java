/*
 * Shows two lists on one screen: the projects the user follows and the recommended projects. When
 * the user is logged in, onResume loads the followed list from the application's data store, or
 * from the server if that list is empty, and then rebuilds the recommendations. Recommendations
 * come from the cached list when it has entries and from the server otherwise, and any project
 * whose policy ID is already followed is left out. Both lists are rebuilt after each add or
 * delete. Taps open SubscribeProjectListActivity for a project. The add button opens the login
 * screen for a logged-out user.
 */
package cn.galvorix.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsPolicy;
import cn.galvorix.model.ImsPolicyAlert;
import cn.galvorix.model.ImsPolicyAlertComparator;
import cn.galvorix.model.ImsPolicyAlertMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.view.MyListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 项目关注
 */
public class SubscribeProjectFragment extends BaseFragment {

    private MyApplication m_application;
    private MyListView m_listSubscribeProject; //我的关注
    private MyListView m_listSubscribeRecommend; //推荐关注

    /**
     * Followed entries. This stays null until the first logged-in onResume assigns it, which is
     * why the recommendation filter checks it for null.
     */
    private List<ImsPolicyAlertMark> m_policyList;
    /**
     * Recommendations shown in the second list, built by FetchProjectAlertRecommend from
     * ImsPolicyAlert records with only the title and policy ID copied.
     */
    private List<ImsPolicy> m_recommendPolicyList;
    private int m_nPositionTemp = -1; // 记录要删除的位置

    /**
     * Created again by SetSubscribeProject on each logged-in resume, so it is null for a user who
     * has never resumed while logged in.
     */
    private MyPolicyViewAdapter m_adapter;
    private MyRecommendProjectAdapter m_adapterRecommend;

    private TextView m_textMy;
    private TextView m_textRecommend;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_list;
    }

    @Override
    protected void initVariables() {
        // The recommend adapter is built here because initViews attaches it to its list, and it
        // reads m_recommendPolicyList, which must therefore exist first.
        m_recommendPolicyList = new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
        m_adapterRecommend = new MyRecommendProjectAdapter(); // 推荐关注适配器
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textMy = (TextView) getViewById(R.id.text_my);
        m_textRecommend = (TextView) getViewById(R.id.text_recommend);
        m_listSubscribeProject = (MyListView) getViewById(R.id.list_subscribe);
        m_listSubscribeRecommend = (MyListView) getViewById(R.id.list_subscribe_recommend);
        m_listSubscribeRecommend.setAdapter(m_adapterRecommend);
        m_textMy.setText("我的关注");
        m_textRecommend.setText("推荐关注");
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        // The logged-in branch refreshes both lists. The logged-out branch hides the followed list
        // and fetches recommendations only.
        if(m_application.IsLogin()){
            m_policyList = m_application.m_IMCImpl.GetPolicyAlertMark(); // 数据管理获取数据
            m_listSubscribeProject.setVisibility(View.VISIBLE);
            SetSubscribeProject(); // 关注项目显示
            // An empty store triggers a server fetch. That fetch refills the list and its adapter
            // asynchronously, and then requests recommendations again.
            if (m_policyList.size() == 0) { // 已关注项目数据为空，从服务器获取
                GetMyProjectAlert();
            }
            RefreshSubscribeProjectList(); // 刷新组合列表
        }else{
            m_listSubscribeProject.setVisibility(View.GONE);
            // Stale recommendations are cleared and the list redrawn first. The size test below
            // therefore always passes, so a fetch runs on every logged-out resume.
            m_recommendPolicyList.clear();
            m_adapterRecommend.notifyDataSetChanged();
            if (m_recommendPolicyList.size() == 0) { // 推荐关注数据为空，触发访问
                GetPolicyRecommend();
            }
        }
        super.onResume();
    }

    /**
     * 项目关注显示
     */
    private void SetSubscribeProject() {
        // A fresh adapter is bound on each call, and it reads m_policyList as that field stands at
        // draw time.
        m_adapter = new MyPolicyViewAdapter();
        m_listSubscribeProject.setAdapter(m_adapter);
        m_listSubscribeProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts an event carrying "-1" on the default EventBus before leaving the screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsPolicyAlertMark imsPolicyAlert = (ImsPolicyAlertMark) m_adapter.getItem(position);
                Intent intent = new Intent(getActivity(), SubscribeProjectListActivity.class);
                // The extras are filled before the match count is reset below, so the opened
                // screen still receives the old count. For example, with a count of 5 the intent
                // carries 5 while the list entry becomes 0.
                intent.putExtra("policyid", imsPolicyAlert.m_ImsPolicyAlert.m_ulPolicyID);
                intent.putExtra("title", "项目关注");
                intent.putExtra("matchnum", imsPolicyAlert.m_ImsPolicyAlert.m_ulMatchNum);

                if(imsPolicyAlert.m_ImsPolicyAlert.m_ulMatchNum >0){
                    // Entries are matched by alert ID (m_ulID), not by policy ID. The loop stops
                    // at the first match.
                    for (ImsPolicyAlertMark item : m_policyList) { // 把匹配项设置为0
                        if (item.m_ImsPolicyAlert.m_ulID == imsPolicyAlert.m_ImsPolicyAlert.m_ulID) {
                            item.m_ImsPolicyAlert.m_ulMatchNum = 0;
                            break;
                        }
                    }
                    // Also clears the count in the application's store, so the "new" badge stays
                    // hidden after the list reloads from there.
                    m_application.m_IMCImpl.UpdatePolicyAlertMatchNum(imsPolicyAlert.m_ImsPolicyAlert.m_ulID);
                }
                jumpActivity(intent); // intent to SubscribeProjectListActivity
            }
        });

        m_listSubscribeRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recommendations carry no match count, so only the policy ID and the title are
                // passed.
                ImsPolicy imsPolicy = (ImsPolicy) m_adapterRecommend.getItem(position);
                Intent intent = new Intent(getActivity(), SubscribeProjectListActivity.class);
                intent.putExtra("policyid", imsPolicy.m_ulPolicyID);
                intent.putExtra("title", "项目关注");
                jumpActivity(intent); // intent to SubscribeProjectListActivity
            }
        });
    }

    /**
     * 项目关注显示适配器
     */
    private class MyPolicyViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_policyList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_policyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_list_item, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                holder.m_textRegion = convertView.findViewById(R.id.text_region);
                holder.m_textClass = convertView.findViewById(R.id.text_class);
                holder.m_textNum = convertView.findViewById(R.id.text_num);
                holder.m_layoutNum = convertView.findViewById(R.id.layout_num);
                holder.m_textStatus = convertView.findViewById(R.id.text_status);
                holder.m_cbDelete = convertView.findViewById(R.id.cb_delete);
                holder.m_layoutDel = convertView.findViewById(R.id.layout_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is reattached on every bind because recycled rows keep the holder. Each
            // new listener captures this row's position, so toggling writes m_bSelected on the
            // right entry.
            holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        m_policyList.get(position).m_bSelected = true;
                    } else {
                        m_policyList.get(position).m_bSelected = false;
                    }

                }
            });

            holder.m_textStatus.setText("取消");
            ImsPolicyAlert itemPolicyAlert = m_policyList.get(position).m_ImsPolicyAlert;

            // Entries with new matches use a different background selector, and the badge below is
            // shown only then. For example, a count of 3 shows the badge with the text formatted
            // from 3, while 0 hides it.
            convertView.setBackgroundDrawable(itemPolicyAlert.m_ulMatchNum == 0 ?
                    getResources().getDrawable(R.drawable.selector_shape_round_sharp_no_border) :
                    getResources().getDrawable(R.drawable.selector_subscribe_new));

            holder.m_textPlace.setText(itemPolicyAlert.m_szTitle);
            holder.m_textRegion.setVisibility(View.GONE);
            // The third text field shows the alert's added time formatted by CMTool, and the
            // region field is hidden.
            holder.m_textClass.setText(CMTool.getFormatedTime(itemPolicyAlert.m_ulAddTime));
            holder.m_layoutNum.setVisibility(itemPolicyAlert.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
            holder.m_textNum.setText(String.format("新增%d条", itemPolicyAlert.m_ulMatchNum));

            holder.m_layoutDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the tapped row position.
                    m_nPositionTemp = position; // 获得位置
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除订阅");
                    builder.setMessage("删除该条关注？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { // 确认删除按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is fetched from the adapter when the dialog is confirmed,
                            // using the position captured when this row was bound.
                            ImsPolicyAlertMark imsPolicyAlertMark = (ImsPolicyAlertMark) m_adapter.getItem(position);
                            DeletePolicyAlert(imsPolicyAlertMark); // 删除
                        }
                    });
                    // A null listener lets the cancel button just close the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.create();// 创建对话框
                    builder.show();// 显示对话框
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
            public TextView m_textRegion;
            public TextView m_textClass;
            public TextView m_textNum;
            public LinearLayout m_layoutNum;
            public TextView m_textStatus;
            public CheckBox m_cbDelete;
            public LinearLayout m_layoutDel;
        }
    }

    /**
     * 推荐关注显示适配器
     */
    private class MyRecommendProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_recommendPolicyList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_recommendPolicyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final int index = position;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_recommend_list_item, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                holder.m_btnAdd = convertView.findViewById(R.id.button_add);
                holder.m_layoutAdd = convertView.findViewById(R.id.layout_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The recommendation object itself is captured, so the add action uses the project
            // shown even if the list changes before the tap.
            final ImsPolicy newsAlert = m_recommendPolicyList.get(index);
            holder.m_textPlace.setText(newsAlert.m_szTitle);
            holder.m_layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks login again at tap time because this list also shows while logged
                    // out.
                    if(m_application.IsLogin()){
                        CheckAndAddPolicyAlert(newsAlert);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        // The extra marks that the login screen was opened to log in. The slide
                        // animation is set on the parent activity, which needs this fragment's
                        // activity to have a parent.
                        intent.putExtra("mark", "login");
                        startActivity(intent);
                        getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
            public ImageView m_btnAdd;
            public LinearLayout m_layoutAdd;
        }
    }

    /**
     * 项目关注
     */
    public void GetMyProjectAlert() {//取用户自己的关注
        // Requests the user's followed alerts from the server with the session ID. The result is
        // handled through PolicyViewModel, which needs the host activity to be a BaseActivity.
        Call<Object> call = UtilHttpRequest.getINewsResource().
                FetchProjectAlert(m_application.m_szSessionId);
        PolicyViewModel.FetchProjectAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                List<ImsPolicyAlert> listTemp = list;
                // Clears and refills the same list object in place, wrapping each server alert in
                // a new mark. The adapter keeps reading this object, so a notify is enough to
                // redraw.
                m_policyList.clear();
                List<ImsPolicyAlertMark> listMarkTemp = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsPolicyAlertMark entity = new ImsPolicyAlertMark();
                    entity.m_ImsPolicyAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                m_policyList.addAll(listMarkTemp);
                m_adapter.notifyDataSetChanged();
                // Recommendations are rebuilt only after this list is filled, so already-followed
                // projects can be filtered out of them.
                GetPolicyRecommend(); // 获取推荐列表
            }

            // Failure is ignored, which leaves the list as it was.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 推荐关注
     */
    public void GetPolicyRecommend() {
        // The cached recommendation list is used when it has at least one entry. Only an empty
        // cache causes a network request.
        if (m_application.m_IMCImpl.GetRecommendPolicyList().size() > 0) {
            FetchProjectAlertRecommend(m_application.m_IMCImpl.GetRecommendPolicyList()); // 获取推荐项目
        } else {
            Call<Object> call = UtilHttpRequest.getINewsResource().FetchProjectAlertRecommend();
            PolicyViewModel.FetchProjectAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    FetchProjectAlertRecommend(list);
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    /**
     * 获取推荐项目
     * @param list
     */
    private void FetchProjectAlertRecommend(List<ImsPolicyAlert> list) {
        // Rebuilds the recommendations from scratch. An item is kept only if no followed entry
        // shares its policy ID. For example, recommended IDs 1, 2 and 3 with ID 2 followed give 1
        // and 3, and an empty or null followed list keeps all three.
        List<ImsPolicyAlert> listTemp = list;
        m_recommendPolicyList.clear();

        for (ImsPolicyAlert item : listTemp) { // 开始过滤
            boolean isAdd = true;
            if (m_policyList != null) { // 未登录时没有已关注列表
                for (ImsPolicyAlertMark policyAlert : m_policyList) {
                    if (item.m_ulPolicyID == policyAlert.m_ImsPolicyAlert.m_ulPolicyID) { // 已关注的项目不再显示在推荐里面
                        isAdd = false;
                    }
                }
            }
            if (isAdd) {
                ImsPolicy imsPolicy = new ImsPolicy();
                imsPolicy.m_szTitle = item.m_szTitle;
                imsPolicy.m_ulPolicyID = item.m_ulPolicyID;
                m_recommendPolicyList.add(imsPolicy);
            }
        }

        m_adapterRecommend.notifyDataSetChanged();

        // Runs after every rebuild, whether the source was the cache or the server.
        updateSuccessView();
    }

    /**
     * 删除项目关注
     *
     * @param imsPolicyAlertMark
     */
    private void DeletePolicyAlert(final ImsPolicyAlertMark imsPolicyAlertMark) {

        // The server call takes the policy ID as a string together with the session ID, which is
        // read from the application again here.
        Call<Object> call = UtilHttpRequest.getINewsResource().
                DeletePolicyAlert(
                        imsPolicyAlertMark.m_ImsPolicyAlert.m_ulPolicyID + "",
                        ((MyApplication) getActivity().getApplication()).m_szSessionId);
        PolicyViewModel.DeleteNewsAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Removes the item passed in rather than a stored index, so the row removed is the
                // one deleted on the server.
                m_policyList.remove(imsPolicyAlertMark); // 删除该条项目关注
                m_adapter.notifyDataSetChanged();
                // Filters the cached recommendations again, so a project that is no longer
                // followed can reappear among them.
                FetchProjectAlertRecommend(m_application.m_IMCImpl.GetRecommendPolicyList()); // 重新获取推荐项目
            }

            // On failure the entry stays in the list and nothing is shown to the user.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 添加项目关注
     *
     * @param imsPolicy
     */

    private void AddPolicyAlert(final ImsPolicy imsPolicy) {
        // Sends the session ID, title and policy ID (as a string) to follow a project. The
        // response is parsed into alerts and command packets.
        String szSSID = m_application.m_szSessionId;

        Call<Object> call = UtilHttpRequest.getINewsResource().AddPolicyAlert(
                szSSID,
                imsPolicy.m_szTitle,
                imsPolicy.m_ulPolicyID + "");
        PolicyViewModel.AddPolicyAlert((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsPolicyAlert> list = ImsPolicyAlert.parse(jsonArray);
                // Expects the response to hold at least one alert, and takes the ID of the first
                // one.
                long ulAlertID = list.get(0).m_ulID; // 获取新订阅的项目ID
                ImsPolicyAlertMark imsPolicyAlert = null; // 存放要存入的项目
                // An entry that already has this alert ID is reused rather than added twice. The
                // loop has no break, so the last match wins.
                for (ImsPolicyAlertMark alert : m_policyList) {
                    if (alert.m_ImsPolicyAlert.m_ulID == ulAlertID) { // 该项目已存在
                        imsPolicyAlert = alert;
                    }
                }

                if (imsPolicyAlert == null) { // 不存在该项目则新建，并存入
                    imsPolicyAlert = new ImsPolicyAlertMark();
                    imsPolicyAlert.m_ImsPolicyAlert = list.get(0);
                    m_policyList.add(imsPolicyAlert);
                }

                // Each command packet in the response is applied to the chosen entry's alert,
                // which may change fields on it after it has been stored.
                List<CmdPacket> listCmd = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for (int i = 0; i < listCmd.size(); i++) // 存数据
                {
                    m_application.m_IMCImpl.PopCmdPacketToImsPolicyAlert(listCmd.get(i), imsPolicyAlert.m_ImsPolicyAlert);
                }
                ImsPolicyAlertComparator comparator = new ImsPolicyAlertComparator(); // 对获得的项目关注进行排序
                // The list is sorted in place with the project's comparator so the new entry takes
                // its ordered place before the lists are redrawn.
                Collections.sort(m_policyList, comparator);
                RefreshSubscribeProjectList();


            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 判断是否有订阅并添加
     *
     * @param imsPolicy
     */
    private void CheckAndAddPolicyAlert(ImsPolicy imsPolicy) {
        // The duplicate check runs against the list from the application's store rather than
        // m_policyList, comparing by policy ID.
        List<ImsPolicyAlertMark> listAlert = m_application.m_IMCImpl.GetPolicyAlertMark();
        for (ImsPolicyAlertMark item : listAlert) {
            if (item.m_ImsPolicyAlert.m_ulPolicyID == imsPolicy.m_ulPolicyID) { // 订阅的策略与要添加的一致则返回
                // Shows a notice and skips the request when the project is already followed.
                UNSubScribeAlertDialog();
                return;
            }
        }
        AddPolicyAlert(imsPolicy); // 添加订阅
    }

    /**
     * 已经订阅了此策略的提示
     */
    public void UNSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("已经关注了该项目");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog cannot be dismissed by back or outside taps, so it closes only through its
        // single button.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * 刷新页面
     */
    private void RefreshSubscribeProjectList() {
        // After clearing, the size check below always holds, so recommendations are always fetched
        // again. With a non-empty cache, FetchProjectAlertRecommend refills the list synchronously
        // before the next step runs. Otherwise the list stays empty until the server replies.
        m_recommendPolicyList.clear();
        if (m_recommendPolicyList.size() == 0) {
            GetPolicyRecommend();
        }

        if (m_recommendPolicyList.size() > 0) {
            for (ImsPolicy imsPolicy : m_recommendPolicyList) {
                for (ImsPolicyAlertMark item : m_application.m_IMCImpl.GetPolicyAlertMark()) {
                    if (item.m_ImsPolicyAlert.m_ulPolicyID == imsPolicy.m_ulPolicyID) {
                        m_recommendPolicyList.remove(item);
                    }
                }
            }
        }
        // Both adapters are notified. This needs m_adapter to have been created by
        // SetSubscribeProject first.
        m_adapter.notifyDataSetChanged();
        m_adapterRecommend.notifyDataSetChanged();
    }
}
