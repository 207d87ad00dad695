/*
 * Shows service organizations for the city and category chosen in the hosting ServerActivity, lets
 * the user tick some, and sends the ticked ones on to SendNoticeServerOrgActivity. loadData calls
 * FetchFwtagency. Its success callback refills m_lists and builds one row plus one divider per
 * entity in a plain LinearLayout. Selection lives only in each entity's isCheck flag, which the
 * row's check image flips; setSendVis then shows the activity's shared m_imageSend button only
 * while at least one entity is ticked. Tapping that button collects the ticked entities, asks for
 * confirmation and launches the send screen, and a SENDMSGSUCCESS string event clears every tick
 * and rebuilds the rows.
 */
package cn.galvorix.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.toDo.SendNoticeServerOrgActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 服务页 服务机构列表
 */
public class ServerHomeOrgListFragment extends BaseFragment {

    /**
     * Entities from the last successful fetch, in server order; their isCheck flags are the only
     * record of the selection, and the rows are always rebuilt from this list.
     */
    private ArrayList<ServerOrgEntity> m_lists = new ArrayList<ServerOrgEntity>();

    /**
     * 已选择的服务机构
     */
    private ArrayList<ServerOrgEntity> m_listSel;

    /**
     * Parallel lists rebuilt on every send-button tap: index i of each holds the id and name of
     * the same ticked entity, which the confirm handler relies on when pairing them into JSON.
     */
    private ArrayList<String> m_listSelectID, m_listSelectName;

    /**
     * Hosting activity, cast once in initVariables, so the cast throws if the fragment sits in any
     * other activity; the fragment uses its send button and its setHeaderHeight.
     */
    private ServerActivity m_Context;
    /**
     * m_listview holds the generated rows; m_listNodata is shown in its place when there is
     * nothing to list.
     */
    private LinearLayout m_listview, m_listNodata;

    @Override
    protected void initVariables() {
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);

        // m_imageSend belongs to the hosting activity, so this fragment installs the click handler
        // on it; any exception raised while doing so is caught and ignored, letting view setup
        // finish.
        try {
            m_Context.m_imageSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A user who is not logged in is sent to the login screen and no selection is
                    // collected.
                    if (!((MyApplication) m_Context.getApplication()).IsLogin()) {
                        jumpActivity(new Intent(m_Context, LoginActvity.class));
                    } else {
                        // The three selection lists are recreated on each tap so they reflect the
                        // ticks at this moment; ticking entities 1 and 3 of 5 yields two entities,
                        // two ids and two names, all in list order.
                        m_listSel = new ArrayList<ServerOrgEntity>();
                        m_listSelectID = new ArrayList<String>();
                        m_listSelectName = new ArrayList<String>();
                        for (int i = 0; i < m_lists.size(); i++) {
                            if (m_lists.get(i).isCheck) {
                                // 已选中
                                m_listSel.add(m_lists.get(i));
                                m_listSelectID.add(m_lists.get(i).base_Id);
                                m_listSelectName.add(m_lists.get(i).base_Name);
                            }
                        }
                        // setSendVis hides the button when nothing is ticked, but this check still
                        // stops an empty send with a prompt to choose.
                        if (StringUtils.isEmpty(m_listSelectID)) {
                            toast("请选择要发送的服务机构");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
                            builder.setTitle("选择服务机构");
                            // The message reports the count, so two ticked entities give
                            // 您选择了2个服务机构.
                            builder.setMessage("您选择了" + m_listSelectID.size() + "个服务机构");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Each selected id and name becomes a userid/username object
                                    // in the member array; a JSONException on one entry only drops
                                    // that entry.
                                    JSONArray jsonArray = new JSONArray();
                                    if (m_listSelectID != null) {
                                        for (int i = 0; i < m_listSelectID.size(); i++) {
                                            try {
                                                JSONObject person = new JSONObject();
                                                person.put("userid", m_listSelectID.get(i));
                                                person.put("username", m_listSelectName.get(i));
                                                jsonArray.put(person);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The send screen receives the selected entities under list,
                                    // the JSON text under member, empty title, intro and url
                                    // strings, and isPost set to true.
                                    Intent intent = new Intent(m_Context, SendNoticeServerOrgActivity.class);
                                    intent.putExtra("list", m_listSel);
                                    intent.putExtra("member", jsonArray.toString());
                                    intent.putExtra("msgtitle", "");
                                    intent.putExtra("msgintro", "");
                                    intent.putExtra("url", "");
                                    intent.putExtra("isPost", true);
                                    jumpActivity(intent);
                                }
                            });
                            // A null listener makes Cancel simply close the dialog.
                            builder.setNegativeButton("取消", null);
                            builder.create();
                            builder.show();
                        }
                    }
                }
            });
        } catch (Exception e1) {

        }
    }

    /**
     * Inflates and binds one organization row; the check image toggles result.isCheck directly, so
     * the tick is kept in m_lists, and tapping the row elsewhere opens the organization screen.
     */
    private View getData(final ServerOrgEntity result) {
        View convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_org, null);
        final ImageView m_imageCheck = ViewHolder.get(convertView, R.id.image_check);
        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);

        // The flag and the image's selected state are flipped together so data and look stay in
        // step; setSendVis then shows the send button on the first tick and hides it after the
        // last untick.
        m_imageCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (result.isCheck) {
                    result.isCheck = false;
                    m_imageCheck.setSelected(false);
                } else {
                    result.isCheck = true;
                    m_imageCheck.setSelected(true);
                }
                setSendVis();
            }
        });

        m_textName.setText(result.base_Name);
        // An empty business scope still shows the label prefix alone; otherwise the scope is shown
        // followed by 等.
        if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
            m_textType.setText("主营：");
        } else {
            m_textType.setText("主营：" + result.org_ScopeBussiness + "等");
        }

        // The reputation fraction is scaled to a percent and cast to int, which truncates: 0.956
        // becomes 95, shown as 好评率：95%.
        m_textCompany.setText("好评率：" + (int) (result.rate_Reputation * 100) + "%");
        // Organization rows show no price, so that field is hidden.
        m_textPrice.setVisibility(View.GONE);
        ImageLoaderUtil.defaultImage(m_image, result.image);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The detail screen gets the name, the id turned into a string by concatenation,
                // and isCollect true only when m_nIsCollection equals "1".
                Intent intent = new Intent(m_Context, ServerOrgActivity.class);
                intent.putExtra("orgname", result.base_Name);
                intent.putExtra("uid", "" + result.base_Id);
                intent.putExtra("isCollect", "1".equals(result.m_nIsCollection));
                jumpActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    protected void loadData() {
        FetchFwtagency();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * 服务机构列表
     */
    public void FetchFwtagency() {
        // Nothing is fetched while the fragment has no activity, since the request and callback
        // need it. The city filter comes from ServerActivity.m_City: an empty value falls back to
        // 济南市, 全国 (nationwide) becomes an empty string, and any other value is passed as is;
        // m_kind1 supplies the category.
        if (getActivity() != null) {
            String cityTemp;
            if (StringUtils.isEmpty(ServerActivity.m_City)) {
                cityTemp = "济南市";
            } else {
                if ("全国".equals(ServerActivity.m_City)) {
                    cityTemp = "";
                } else {
                    cityTemp = ServerActivity.m_City;
                }
            }
            Call<List<ServerOrgEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtagency(0, 10, "8", "", cityTemp, "", ServerActivity.m_kind1, "");
            UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
                @Override
                public void onSuccess(ArrayList jsonArray) {
                    // The list and the rows are both cleared before refilling, so repeated loads
                    // never duplicate entries.
                    updateSuccessView();
                    m_lists.clear();
                    m_listview.removeAllViews();

                    List<ServerOrgEntity> list = jsonArray;

                    // A null or empty result leaves m_lists empty and ends in the no-data view
                    // below.
                    if (!StringUtils.isEmpty(list)) {
                        m_lists.addAll(list);
                    }

                    for (int i = 0; i < m_lists.size(); i++) {
                        m_listview.addView(getData(m_lists.get(i)));

                        // Each row is followed by a full-width divider one pixel high.
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                1));
                        imageView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                        m_listview.addView(imageView);
                    }
                    // The send button is re-evaluated for the new entities before the activity's
                    // setHeaderHeight runs.
                    setSendVis();
                    m_Context.setHeaderHeight();
                    if (StringUtils.isEmpty(m_lists)) {
                        m_listview.setVisibility(View.GONE);
                        m_listNodata.setVisibility(View.VISIBLE);
                    } else {
                        m_listview.setVisibility(View.VISIBLE);
                        m_listNodata.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String string) {
                    m_Context.setHeaderHeight();
                    updateSuccessView();
                    // Only a failure string equal to Cmd.HttpResultEmpty is treated as an empty
                    // result that clears the list and shows the no-data view; other failures keep
                    // the previous rows on screen and only recheck the send button.
                    if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        m_lists.clear();
                        m_listview.removeAllViews();
                        m_listview.setVisibility(View.GONE);
                        m_listNodata.setVisibility(View.VISIBLE);
                        setSendVis();
                        m_Context.setHeaderHeight();
                    }
                    setSendVis();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the send button's visibility from the isCheck flags; the loop stops at the first tick,
     * so count only ever ends as 0 or 1.
     */
    private void setSendVis() {
        int count = 0;
        for (int i = 0; i < m_lists.size(); i++) {
            if (m_lists.get(i).isCheck) {
                // 已选中
                count++;
                break;
            }
        }
        if (count > 0) {
            m_Context.m_imageSend.setVisibility(View.VISIBLE);
        } else {
            m_Context.m_imageSend.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEventMainThread(String model) {
        if (EventBusKey.SENDMSGSUCCESS.equals(model)) {
            if (!StringUtils.isEmpty(m_lists)) {
                for (int i = 0; i < m_lists.size(); i++) {
                    // Every tick is cleared after a successful send. getData never sets a row's
                    // selected state from the flag, so the rows are rebuilt to drop the old tick
                    // marks along with the flags.
                    m_lists.get(i).isCheck = false;
                }
                m_listview.removeAllViews();
                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));

                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            1));
                    imageView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(imageView);
                }

                setSendVis();
            }
        }
    }

}
