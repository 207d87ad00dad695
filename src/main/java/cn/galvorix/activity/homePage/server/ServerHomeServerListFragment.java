/*
 * Shows the services for the city and category chosen in the hosting ServerActivity as a plain
 * list of rows. loadData calls FetchFwtservice. Its success callback refills m_lists and builds
 * one row and one divider per entity in a LinearLayout, switching to the no-data layout when
 * nothing came back. Rows reuse the organization row layout with the check image hidden and a
 * price shown, and tapping a row opens ServerDetailActivity with that entity.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务页 服务列表
 */
public class ServerHomeServerListFragment extends BaseFragment {

    /**
     * Entities from the last successful fetch, in server order.
     */
    private ArrayList<ServerListEntity> m_lists = new ArrayList<ServerListEntity>();

    /**
     * Hosting activity, cast in initVariables; used as the inflater and intent context and for
     * setHeaderHeight.
     */
    private ServerActivity m_Context;
    private LinearLayout m_listview, m_listNodata;

    @Override
    protected void initVariables() {
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);
    }

    /**
     * The check image of the shared row layout is hidden, because services cannot be selected
     * here.
     */
    private View getData(final ServerListEntity result) {
        View convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_org, null);
        ImageView image_check = ViewHolder.get(convertView, R.id.image_check);
        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
        image_check.setVisibility(View.GONE);

        // A missing category object leaves the type text empty, and a missing certification object
        // shows 暂无 in its place.
        m_textName.setText(result.base_Name);
        //服务分类
        if (result.kindFirst != null) {
            m_textType.setText(result.kindFirst.base_Name);
        } else {
            m_textType.setText("");
        }

        //认证
        if (result.sysAuthentication != null) {
            m_textCompany.setText(result.sysAuthentication.base_Name);
        } else {
            m_textCompany.setText("暂无");
        }
        // The price gets a currency sign in front and 起 after it, so a price of 200 shows as
        // ￥200起.
        m_textPrice.setText("￥" + result.price + "起");
        ImageLoaderUtil.defaultImage(m_image, result.image);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The whole entity is passed to the detail screen under the key item.
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                intent.putExtra("item", result);
                jumpActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    protected void loadData() {
        FetchFwtservice();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * 服务列表
     */
    public void FetchFwtservice() {
        // Same city rule as the organization list: an empty city means 济南市, 全国 becomes an empty
        // string, and any other value is used as is; m_kind1 gives the category.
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
            Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservice(0, 10, "8", "", cityTemp, "", ServerActivity.m_kind1, "", "", "", "");
            UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
                @Override
                public void onSuccess(ArrayList jsonArray) {
                    updateSuccessView();
                    // The list and the rows are both cleared before refilling, so repeated loads
                    // never duplicate rows.
                    m_lists.clear();
                    m_listview.removeAllViews();

                    List<ServerListEntity> list = jsonArray;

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
                    // An empty result hides the row container and shows the no-data layout
                    // instead.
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
                    updateSuccessView();
                    // Only the Cmd.HttpResultEmpty failure clears the list and shows the no-data
                    // view; other failures leave the last rows in place. Unlike the organization
                    // list, the success path here does not call setHeaderHeight.
                    if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        m_lists.clear();
                        m_listview.removeAllViews();
                        m_listview.setVisibility(View.GONE);
                        m_listNodata.setVisibility(View.VISIBLE);
                        m_Context.setHeaderHeight();
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
