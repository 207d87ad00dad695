/*
 * Lets the user pick a province, city and district from three cascading popup lists, and saves
 * each level to the server as soon as it is picked. The starting values come from the intent
 * extras. Three strings hold the current choice, with an empty string meaning 全部, and the click
 * handlers, the adapters and UpdateUI all share them. Choosing a higher level resets and reloads
 * the levels below it. The OK button needs all three levels and then copies them into the user
 * info object obtained from the application and closes the screen.
 */
package cn.galvorix.activity.mine.info;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SetRegionActivity extends BaseActivity {

    private MyApplication m_application;

    /**
     * Object returned by the application's GetLocalUserInfo; only the OK button writes the chosen
     * region into it.
     */
    private ImsUserInfo m_userInfo;

    /**
     * Current selection for each level. An empty string stands for 全部 (no choice), and the OK
     * button, UpdateUI and the adapters' highlight lookup all test against these fields.
     */
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";

    private Button m_btnOK;
    private RelativeLayout m_layoutProvince;
    private RelativeLayout m_layoutCity;
    private RelativeLayout m_layoutDistrict;
    private TextView m_textProvince;
    private TextView m_textCity;
    private TextView m_textDistrict;

    /**
     * One adapter per level, created up front so that a province or city pick can reload or clear
     * the lower lists before their popups have been built.
     */
    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;

    /**
     * Each popup is built on the first tap of its row and then reused, keeping the adapter it was
     * built with.
     */
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;
    private PopupWindow m_popupDistrict;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_region;
    }

    @Override
    protected void initVariables() {
        // 获取账户相关信息
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();

        // The extras carry the region on record under the keys province, city and region; without
        // extras the fields stay empty and every level shows 全部.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_szProvince = bundle.getString("province");
            m_szCity = bundle.getString("city");
            m_szDistrict = bundle.getString("region");
        }

        // 获取选择项
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("地区");

        m_btnOK = (Button) findViewById(R.id.btn_ok);
        m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
        m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
        m_layoutDistrict = (RelativeLayout) findViewById(R.id.layout_district);
        m_textProvince = (TextView) findViewById(R.id.text_province);
        m_textCity = (TextView) findViewById(R.id.text_city);
        m_textDistrict = (TextView) findViewById(R.id.text_district);

        // 初始化按钮
        m_btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three levels must be chosen. Picking position 0 in any list sets its field
                // to the empty string, so choosing 全部 anywhere blocks saving.
                if (m_szProvince.equals("") || m_szCity.equals("") || m_szDistrict.equals("")) {
                    toast("请选选择您的所在地");
                    return;
                }

                // Only the local object is updated here; the server already received each level
                // when it was picked in the popups.
                m_userInfo.m_szProvince = m_szProvince;
                m_userInfo.m_szCity = m_szCity;
                m_userInfo.m_szRegion = m_szDistrict;

                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // 初始化省份
        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its list are built once, on the first tap; later taps only toggle
                // it.
                if (m_popupProvince == null) {
                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable together with outside touch lets a tap outside the
                    // popup dismiss it.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);
                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);

                    // Loads the province list with 全部 at index 0 and highlights the province
                    // passed in, if it is in the list.
                    m_adapterProvince.setProvince();
                    listOptions.setAdapter(m_adapterProvince);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            m_adapterProvince.setSelectedPos(position);
                            // Index 0 is the 全部 entry added by the adapter; it clears every level
                            // and empties the city and district lists.
                            if (position == 0) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                m_adapterCity.clearData();
                                m_adapterDistrict.clearData();
                            } else {
                                // Picking the province already chosen keeps the city and district,
                                // while a different one resets them. m_szCity is cleared before
                                // setCity so the new city list highlights 全部, because setCity
                                // matches its highlight against m_szCity rather than its argument.
                                if (!m_szProvince.equals((String) m_adapterProvince.getItem(position))) {
                                    m_szProvince = (String) m_adapterProvince.getItem(position);
                                    m_szCity = "";
                                    m_szDistrict = "";
                                    m_adapterCity.setCity(m_szProvince);
                                    m_adapterDistrict.clearData();
                                }
                            }

                            // Each level is saved as soon as it is chosen, and the city and
                            // district go with the province, so the server never keeps a city
                            // or district of another province.
                            SetUserInfo("province", m_szProvince);
                            SetUserInfo("city", m_szCity);
                            SetUserInfo("region", m_szDistrict);

                            UpdateUI();
                            m_popupProvince.dismiss();
                        }
                    });
                }
                // Tapping the row while the popup is open closes it instead of showing it again.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    // Focus is set before showing so the popup takes input while it is open; it is
                    // shown centred over the whole window, not under the tapped row.
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        // 初始化城市
        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupCity == null) {
                    // The city popup cannot be built before a province is chosen. Once built it
                    // opens whatever the province is, and after a reset to 全部 its adapter has been
                    // cleared and lists nothing.
                    if (m_szProvince == null || m_szProvince.equals("")) {
                        return;
                    }

                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);
                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);

                    // Loads the cities of the province chosen at this moment; later province picks
                    // reload the same adapter through setCity.
                    m_adapterCity.setCity(m_szProvince);
                    listOptions.setAdapter(m_adapterCity);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            m_adapterCity.setSelectedPos(position);
                            // Index 0 clears the city and district but keeps the province.
                            if (position == 0) {
                                m_szCity = "";
                                m_szDistrict = "";
                                m_adapterDistrict.clearData();
                            } else {
                                // As with provinces, re-picking the same city keeps the district,
                                // while a new city clears m_szDistrict first so setDistrict
                                // highlights 全部.
                                if (!m_szCity.equals((String) m_adapterCity.getItem(position))) {
                                    m_szCity = (String) m_adapterCity.getItem(position);
                                    m_szDistrict = "";
                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                }
                            }

                            // The province has not changed, so only the two lower levels are sent.
                            SetUserInfo("city", m_szCity);
                            SetUserInfo("region", m_szDistrict);

                            UpdateUI();
                            m_popupCity.dismiss();
                        }
                    });
                }
                if (m_popupCity.isShowing()) {
                    m_popupCity.dismiss();
                } else {
                    m_popupCity.setFocusable(true);
                    m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        // 初始化城区
        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupDistrict == null) {
                    // The district popup needs a chosen city before it is first built.
                    if (m_szCity == null || m_szCity.equals("")) {
                        return;
                    }

                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);
                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);

                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                    listOptions.setAdapter(m_adapterDistrict);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            m_adapterDistrict.setSelectedPos(position);
                            // Index 0 stores the empty string, shown as 全部. The district is the
                            // last level, so nothing below it is reset.
                            if (position == 0)
                                m_szDistrict = "";
                            else
                                m_szDistrict = (String) m_adapterDistrict.getItem(position);

                            SetUserInfo("region", m_szDistrict);

                            UpdateUI();
                            m_popupDistrict.dismiss();
                        }
                    });
                }
                if (m_popupDistrict.isShowing()) {
                    m_popupDistrict.dismiss();
                } else {
                    m_popupDistrict.setFocusable(true);
                    m_popupDistrict.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        // 初始化窗口
        UpdateUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /********************************* LocalMethod - 本地方法 *************************************/

    // 刷新UI
    private void UpdateUI() {
        // An empty field is shown as 全部, the same text as index 0 of each list.
        m_textProvince.setText(m_szProvince.equals("") ? "全部" : m_szProvince);
        m_textCity.setText(m_szCity.equals("") ? "全部" : m_szCity);
        m_textDistrict.setText(m_szDistrict.equals("") ? "全部" : m_szDistrict);
    }

    // 修改个人信息
    private void SetUserInfo(String key, String value) {
        // Sends one key and value with the session id held by the application. A reply whose ret
        // is not ok, a reply without ret (the equals call then throws and is caught), or a failed
        // request all show the same error toast. The fields and labels already changed are left as
        // they are.
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        Call<Object> call = iUserResource.SetUserInfo(key, value, m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    if (!map.get("ret").equals("ok")) {
                        CMTool.toast("系统异常，请重试！");
                    }
                } catch (Exception e) {
                    CMTool.toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String message) {
                toast("系统异常，请重试！");
            }
        });
    }

    /********************************* RegionAdapter **********************************************/

    private class MyRegionAdapter extends BaseAdapter {

        /**
         * Index of the highlighted row; it falls back to 0, the 全部 entry, when the current field
         * is not in the list.
         */
        private int m_nSelectedPos = 0;

        /**
         * Entries of the current level with 全部 inserted at index 0; null after clearData, in which
         * case getCount reports 0.
         */
        private List<String> m_listRegion;

        /**
         * Example: if PoliticalMap returns provinces A and B, the list becomes 全部, A, B, and a
         * current province B gives m_nSelectedPos 2. An empty m_szProvince is not in the list and
         * gives 0.
         */
        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            m_listRegion.add(0, "全部");

            if (m_listRegion.contains(m_szProvince)) {
                m_nSelectedPos = m_listRegion.indexOf(m_szProvince);
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * The list comes from the szProvince argument, but the highlight is matched against the
         * m_szCity field, so callers set m_szCity before calling.
         */
        public void setCity(String szProvince) {
            m_listRegion = PoliticalMap.getCityList(getResources(), szProvince);
            m_listRegion.add(0, "全部");

            if (m_listRegion.contains(m_szCity)) {
                m_nSelectedPos = m_listRegion.indexOf(m_szCity);
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * Loads the counties for the given province and city pair. The highlight follows
         * m_szDistrict, which callers clear first when the city changes.
         */
        public void setDistrict(String szProvince, String szCity) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), szProvince, szCity);
            m_listRegion.add(0, "全部");

            if (m_listRegion.contains(m_szDistrict)) {
                m_nSelectedPos = m_listRegion.indexOf(m_szDistrict);
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * Set on each click, so the chosen row is still highlighted when the popup is opened
         * again.
         */
        public void setSelectedPos(int nPos) {
            m_nSelectedPos = nPos;
        }

        public void clearData() {
            m_listRegion = null;
            m_nSelectedPos = 0;
        }

        @Override
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder of a recycled row when one is passed in, so the text view is
            // looked up only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);

                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));
            // The selected row gets the highlighted background and every other row is reset to the
            // normal one; the reset matters because a recycled row may still carry the highlight.
            if (position == m_nSelectedPos)
                holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_liston);
            else
                holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_list);

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace = null;
        }
    }
}
