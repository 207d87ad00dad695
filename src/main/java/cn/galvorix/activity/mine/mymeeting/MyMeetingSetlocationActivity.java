/*
 * Lets the user choose a meeting location as a province, city and district from three popup lists,
 * then returns the choice to the calling screen as one comma-joined string. initVariables reads
 * the incoming "SET_TEXT" extra and creates the three adapters. initViews parses that extra with
 * getLoacal, fills the labels with UpdateUI, and wires each row to a popup that is built on first
 * tap. Choosing a higher level reloads the lower adapters and resets the lower selections. The
 * confirm button checks that all three levels are set, then finishes with RESULT_OK. The selection
 * fields and the application's stored m_szLocation* values are shared by every handler.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.StringUtils;

import java.util.List;

public class MyMeetingSetlocationActivity extends BaseActivity{
    /**
     * Holds the incoming "SET_TEXT" extra, which is null when the extra is absent, and is later
     * rebuilt as the outgoing "province,city,district" value.
     */
    private String m_szLocation = "";
    private MyApplication m_application;

    // 选择省市区的弹窗
    private PopupWindow m_popupProvince, m_popupCity, m_popupDistrict;

    private RelativeLayout m_layoutProvince, m_layoutCity, m_layoutDistrict;
    private TextView m_textProvince, m_textCity, m_textDistrict;
    /**
     * "全部" means no choice at that level, while "" lets UpdateUI fall back to the location stored
     * on the application object.
     */
    private String m_szProvince = "", m_szCity = "", m_szDistrict = "";

    /**
     * Each adapter backs one popup list; the city and district adapters are refilled whenever the
     * level above them changes.
     */
    private MyRegionAdapter m_adapterProvince, m_adapterCity, m_adapterDistrict;
    @Override
    public void action_Right1(View view) {
        // The right title button confirms the selection.
        OnBtnOK();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_mymeeting_set_location;
    }

    @Override
    protected void initVariables() {
        m_szLocation = getIntent().getStringExtra("SET_TEXT");
        m_application = (MyApplication) getApplication();
        // The adapters must exist before initViews runs, because getLoacal fills the city and
        // district adapters.
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
    }

    @Override
    protected void initViews(Bundle state) {
        setTitle("会议地点");
        setShowRight1(true);
        setTvRight1("确认");
        m_layoutProvince = findViewById(R.id.layout_province);
        m_layoutCity = findViewById(R.id.layout_city);
        m_layoutDistrict = findViewById(R.id.layout_district);

        m_textProvince = findViewById(R.id.text_province);
        m_textCity = findViewById(R.id.text_city);
        m_textDistrict = findViewById(R.id.text_district);

        // getLoacal must run before UpdateUI, since UpdateUI shows the fields that getLoacal
        // parses.
        getLoacal();
        UpdateUI();

        // 选择省
        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vAnchor) {
                // The popup is inflated once and then reused, so the province list is loaded only
                // on the first tap.
                if (m_popupProvince == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Together with setOutsideTouchable, a background drawable lets a tap outside
                    // the popup dismiss it.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = popupView.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    listOptions.setAdapter(m_adapterProvince);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            m_adapterProvince.setSelectedPos(position);
                            m_szProvince = (String) m_adapterProvince.getItem(position);
                            // Picking "全部" leaves the city and district adapters as they were, but
                            // the city popup stays locked until a real province is chosen.
                            if (!"全部".equals(m_szProvince)) {
                                m_adapterCity.setCity(m_szProvince);
                                m_adapterCity.setSelectedPos(0);

                                // The district list is loaded for the city list's first entry, or
                                // for the current m_szCity when that entry is null or empty.
                                if (m_adapterCity.getItem(0) == null || "".equals(m_adapterCity.getItem(0))) {
                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                } else {
                                    m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
                                }
                                m_adapterDistrict.setSelectedPos(0);
                            }

                            // Any province pick resets both lower levels to "全部", so OnBtnOK
                            // rejects the location until a city and a district are chosen again.
                            m_szCity = "全部";
                            m_szDistrict = "全部";
                            UpdateUI();

                            m_popupProvince.dismiss();
                        }
                    });
                }

                // Tapping the row while the popup is open closes it; setting focusable before
                // showing lets the popup take key and touch focus.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(vAnchor, Gravity.CENTER, 0, 0);
                }
            }
        });

        // 选择市
        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vAnchor) {
                if (m_popupCity == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = popupView.findViewById(R.id.list_options);
                    // The city adapter is not loaded here; a province pick or getLoacal must
                    // already have filled it.
                    listOptions.setAdapter(m_adapterCity);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            m_adapterCity.setSelectedPos(position);
                            m_szCity = (String) m_adapterCity.getItem(position);
                            // A real city reloads the district list for the current province and
                            // that city.
                            if (!"全部".equals(m_szCity)) {
                                m_szDistrict = "";
                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                if (m_adapterDistrict.getItem(0) != null) {
                                    m_szDistrict = m_adapterDistrict.getItem(0).toString();
                                }
                            }

                            // After each city pick the district goes back to "全部", so the user
                            // must choose the district explicitly.
                            m_szDistrict = "全部";
                            UpdateUI();

                            m_popupCity.dismiss();
                        }
                    });
                }

                // The popup is built even when the province is unset or "全部", but it is shown only
                // once a real province exists, so the tap does nothing in that case.
                if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
                    if (m_popupCity.isShowing()) {
                        m_popupCity.dismiss();
                    } else {
                        m_popupCity.setFocusable(true);
                        m_popupCity.showAtLocation(vAnchor, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });


        // 选择县级
        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vAnchor) {
                if (m_popupDistrict == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = popupView.findViewById(R.id.list_options);
                    listOptions.setAdapter(m_adapterDistrict);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            m_adapterDistrict.setSelectedPos(position);
                            // The district is the last level, so nothing below it needs resetting.
                            m_szDistrict = (String) m_adapterDistrict.getItem(position);

                            UpdateUI();
                            m_popupDistrict.dismiss();
                        }
                    });
                }

                // The district popup opens only after a real city is chosen, in the same way the
                // city popup depends on the province.
                if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
                    if (m_popupDistrict.isShowing()) {
                        m_popupDistrict.dismiss();
                    } else {
                        m_popupDistrict.setFocusable(true);
                        m_popupDistrict.showAtLocation(vAnchor, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // No remote data is needed, so the base class is told straight away that loading
        // succeeded.
        updateSuccessView();
    }

    /***
     * 读取传值
     */
    private void getLoacal() {
        // An empty or missing value sets all three levels to "全部". Any other value must have at
        // least three comma-separated parts.
        String szDeclare = m_szLocation;
        if (szDeclare == null || szDeclare.equals("")) {
            m_szProvince = "全部";
            m_szCity = "全部";
            m_szDistrict = "全部";
        } else {
            // For example, " A , B , C " splits into three parts; "A" and "B" are trimmed and
            // looked up through PoliticalMap, while "C" is kept as the district name unchanged.
            String arryStr[] = szDeclare.split(",");
            m_szProvince = PoliticalMap.getProvinceName(this.getResources(), arryStr[0].trim());
            m_szCity = PoliticalMap.getCityName(this.getResources(), m_szProvince, arryStr[1].trim());
            m_szDistrict = arryStr[2].trim();

            // A lookup or part that comes back empty becomes "全部", which means no choice at that
            // level.
            m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
            m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
            m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;

            // The lower adapters are filled now so that, when the city and district popups are
            // first opened, they list the entries for the parsed location.
            if(!m_szProvince.equals("全部")){
                m_adapterCity.setCity(m_szProvince);
            }
            if(!m_szCity.equals("全部")){
                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
            }
        }

    }

    /***
     * 刷新控件
     */
    private void UpdateUI() {
        // A null or empty application province is normalized to "" so that the equals checks below
        // are safe.
        m_application.m_szLocationProvince = StringUtils.isEmpty(m_application.m_szLocationProvince) ? "" : m_application.m_szLocationProvince;
        // With no chosen province, the application's stored province is shown instead.
        m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
        m_textProvince.setText(m_szProvince);

        // If the province differs from the stored one, the city and district are shown exactly as
        // held. Otherwise an empty city or district shows the stored value; for example, province
        // "" becomes the stored province, so an empty m_szCity displays m_szLocationCity.
        if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince)) {
            m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
        } else {
            m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
        }
    }

    /***
     * 点击确认
     */
    private void OnBtnOK() {
        // The value is reset first, so any validation failure below leaves it as "".
        m_szLocation = "";

        // Each level is checked in order, and the first one that is empty or "全部" stops with a
        // toast and no result.
        if (StringUtils.isEmpty(m_szProvince) || "全部".equals(m_szProvince)) {
            toast("请输入会议地点");
            return;
        } else {
            m_szLocation += m_szProvince + ",";
        }

        if (StringUtils.isEmpty(m_szCity) || "全部".equals(m_szCity)) {
            toast("请输入会议地点");
            return;
        } else {
            m_szLocation += m_szCity + ",";
        }

        if (StringUtils.isEmpty(m_szDistrict) || "全部".equals(m_szDistrict)) {
            toast("请输入会议地点");
            return;
        } else{
            m_szLocation += m_szDistrict + ",";
        }

        // This drops the trailing comma; for example, "P,C,D," becomes "P,C,D".
        if(m_szLocation.length()>0){
            m_szLocation = m_szLocation.substring(0,m_szLocation.length()-1);
        }

        Intent intent = new Intent();
        intent.putExtra("SET_TEXT", m_szLocation);
        setResult(Activity.RESULT_OK, intent);// 关闭本窗口，向上一个窗口传值
        finish();
        // The slide animation plays as the screen closes and control returns to the previous
        // screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /***
     * 行政选区Adapter
     */
    private class MyRegionAdapter extends BaseAdapter {
        /**
         * Holds the region names for one level, with "全部" added at index 0 so that real entries
         * start at 1.
         */
        private List<String> m_listRegion;
        /**
         * Index of the highlighted row. It is -1 when indexOf does not find the name, and then no
         * row is highlighted.
         */
        private int m_nSelectedPos = 0;

        public MyRegionAdapter() {
        }

        public void setProvince(){
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            // Because "全部" is prepended, the indexOf results below already include the one-place
            // shift.
            m_listRegion.add(0,"全部");

            // The stored province is highlighted only when the current province equals it;
            // otherwise the "全部" row at index 0 is highlighted.
            if (m_listRegion != null && m_szProvince.equals(m_application.m_szLocationProvince)) {
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
            } else {
                m_nSelectedPos = 0;
            }
        }

        public void setCity(String szProvince) {
            m_listRegion = PoliticalMap.getCityList(getResources(), szProvince);
            m_listRegion.add(0,"全部");

            // If the province matches the stored one but the city does not, the earlier selected
            // index is left unchanged.
            if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince)) {
                if (m_szCity.equals(m_application.m_szLocationCity)) {
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
                }
            } else {
                m_nSelectedPos = 0;
            }
        }

        public void setDistrict(String szProvince, String szCity) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), szProvince,szCity);
            m_listRegion.add(0,"全部");

            // The stored district is highlighted only when both the province and the city match
            // the stored ones, and the current district is empty or also matches.
            if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince) && szCity.equals(m_application.m_szLocationCity)) {
                if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict)) {
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
                }
            } else {
                m_nSelectedPos = 0;
            }
        }

        public void setSelectedPos(int nPos) {
            m_nSelectedPos = nPos;
        }

        @Override
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            // There is no null or bounds check, so one of the set methods must have loaded the
            // list before this is called.
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row views are recycled through the ViewHolder tag, so only a new row pays for
            // inflation and findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                vh.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.m_textPlace.setText(m_listRegion.get(position));
            // Every row's colors are set both ways, because a recycled view may carry the
            // highlight from another position.
            if (position == m_nSelectedPos) {
                vh.m_textPlace.setBackgroundResource(R.color.red);
                vh.m_textPlace.setTextColor(MyMeetingSetlocationActivity.this.getResources().getColor(R.color.white));
            } else {
                vh.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                vh.m_textPlace.setTextColor(MyMeetingSetlocationActivity.this.getResources().getColor(R.color.tvc6));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }
}
