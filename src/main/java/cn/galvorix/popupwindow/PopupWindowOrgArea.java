/*
 * Shows a full-width popup for choosing a province, city and district filter, with each level
 * picked from its own nested list popup. The constructor restores the last choice saved under the
 * key passed as type, loads the matching city and district lists into three MyRegionAdapter
 * instances and refreshes the three labels. Taps on the lists update the shared selection strings
 * and reset the lower levels. Submitting dismisses the popup and passes the selection to
 * SelectType. Unless the city and district are both "全部", it also records the province and city in
 * a usage-counted history stored as JSON under "often".
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.PolicyOftenComparator;
import cn.galvorix.model.PolicyOftenListEntity;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

public class PopupWindowOrgArea extends PopupWindow {

    private Activity m_Context;
    private MyApplication m_application;

    /**
     * Current selection at each level; "全部" marks a level with no restriction, and an empty
     * province is replaced by the device location province in UpdateUI.
     */
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_type = "";
    /**
     * First five entries of the saved "often" history, read at the end of the constructor.
     */
    private List<PolicyOftenListEntity> m_listTemp;

    /**
     * Nested list popups, each created on the first tap of its row and reused afterwards.
     */
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;
    private PopupWindow m_popupDistrict;

    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;
    /**
     * Extra value passed through to SelectType; every selection change sets it back to empty.
     */
    private String m_center = "";
    private boolean m_isVisibleCenter;
    private View m_View;

    private TextView m_textAll;
    private TextView m_mClear;

    private RelativeLayout m_layoutProvince;
    private RelativeLayout m_layoutCity;
    private RelativeLayout m_layoutDistrict;

    private TextView m_textProvince;
    private TextView m_textCity;
    private TextView m_textDistrict;
    private TextView m_Submit;

    /**
     * The order of the calls matters. The views must be found before UpdateUI sets their text, and
     * the adapters must exist before getLoacal calls setCity and setDistrict on them.
     */
    public PopupWindowOrgArea(final Activity context, View view, float width, ICustomListener listener, String type, boolean isVisibleCenter) {
        super(context);
        m_application = (MyApplication) context.getApplication();

        m_View = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_org_area, null);
        m_Context = context;
        m_type = type;

        m_isVisibleCenter = isVisibleCenter;
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();

        m_textAll = (TextView) m_View.findViewById(R.id.text_all);
        m_mClear = (TextView) m_View.findViewById(R.id.m_clear);

        m_layoutProvince = (RelativeLayout) m_View.findViewById(R.id.layout_province);
        m_layoutCity = (RelativeLayout) m_View.findViewById(R.id.layout_city);
        m_layoutDistrict = (RelativeLayout) m_View.findViewById(R.id.layout_district);

        m_textProvince = (TextView) m_View.findViewById(R.id.text_province);
        m_textCity = (TextView) m_View.findViewById(R.id.text_city);
        m_textDistrict = (TextView) m_View.findViewById(R.id.text_district);

        m_Submit = (TextView) m_View.findViewById(R.id.m_submit);
        // 设置弹窗的View
        setData();
        //获取选中位置
        getLoacal();
        //更新UI
        UpdateUI();
        // "All" resets every level to "全部" and submits at once, while the clear button below only
        // resets the levels and waits for an explicit submit.
        m_textAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_szProvince = "全部";
                m_szCity = "全部";
                m_szDistrict = "全部";
                m_center = "";
                UpdateUI();
                onSubmit();

            }
        });

        m_mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_szProvince = "全部";
                m_szCity = "全部";
                m_szDistrict = "全部";
                m_center = "";
                UpdateUI();
            }
        });


        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_popupProvince == null) {
                    // This inflated view is local to the if block, so the showAtLocation call
                    // further down anchors on the constructor's view parameter.
                    View view = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(view, -1, -2);
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    // The province list is loaded only once, when the popup is first built, so its
                    // highlighted row reflects the selection at that moment.
                    m_adapterProvince.setProvince();
                    listOptions.setAdapter(m_adapterProvince);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            m_adapterProvince.setSelectedPos(position);
                            m_szProvince = (String) m_adapterProvince.getItem(position);
                            // Picking a concrete province reloads the city list for it and
                            // highlights its first row. Because setCity always inserts "全部" at
                            // index 0, getItem(0) here is that entry, and the district list is
                            // loaded for the province and that entry.
                            if (!"全部".equals(m_szProvince)) {
                                m_adapterCity.setCity(m_szProvince);
                                m_adapterCity.setSelectedPos(0);
                                if (m_adapterCity.getItem(0) != null && !"".equals(m_adapterCity.getItem(0))) {
                                    m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
                                } else {
                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                }
                                m_adapterDistrict.setSelectedPos(0);
                            }

                            // Any province pick, including "全部", resets city and district, so a
                            // lower level never refers to the previous province.
                            m_szCity = "全部";
                            m_szDistrict = "全部";
                            m_center = "";
                            UpdateUI();

                            m_popupProvince.dismiss();
                        }
                    });
                }
                // A second tap on the row while the list is open closes it instead of reopening
                // it.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            }
        });

        // 城市的listview的监听
        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_popupCity == null) {
                    View view = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(view, -1, -2);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    listOptions.setAdapter(m_adapterCity);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            m_adapterCity.setSelectedPos(position);
                            m_szCity = (String) m_adapterCity.getItem(position);

                            if (!"全部".equals(m_szCity)) {
                                m_szDistrict = "";
                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);

                                if (m_adapterDistrict.getItem(0) != null) {
                                    m_szDistrict = m_adapterDistrict.getItem(0).toString();//县区一定要在选择市区之后，这句一定要写在上面那句代码之后
                                }
                            }

                            m_szDistrict = "全部";
                            m_center = "";
                            UpdateUI();
                            m_popupCity.dismiss();
                        }
                    });
                }
                // 对所在位置做判断
                if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
                    if (m_popupCity.isShowing()) {
                        m_popupCity.dismiss();
                    } else {
                        m_popupCity.setFocusable(true);
                        m_popupCity.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_popupDistrict == null) {
                    View view = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(view, -1, -2);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    listOptions.setAdapter(m_adapterDistrict);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            m_adapterDistrict.setSelectedPos(position);
                            m_szDistrict = (String) m_adapterDistrict.getItem(position);
                            m_center = "";
                            UpdateUI();
                            m_popupDistrict.dismiss();
                        }
                    });
                }

                // The district list likewise opens only once a concrete city is selected.
                if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
                    if (m_popupDistrict.isShowing()) {
                        m_popupDistrict.dismiss();
                    } else {
                        m_popupDistrict.setFocusable(true);
                        m_popupDistrict.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        m_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        // The history is read and trimmed to its first five entries with subList, which keeps only
        // a view of the parsed list.
        String json = SetMgr.GetString("often", "[]");
        List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<PolicyOftenListEntity>>() {
        }.getType());
        if (list.size() > 5) {
            list = list.subList(0, 5);
        }
        m_listTemp = list;
    }

    /**
     * Dismisses first, then normalises empty levels to "" before handing all values to SelectType.
     * History is skipped when all levels are empty, when all are "全部", or when only the province
     * is concrete. For example, province "A", city "B", district "C" is stored as (A, B, "") with
     * count 1.
     */
    private void onSubmit() {
        dismiss();
        if (StringUtils.isEmpty(m_szProvince)) {
            m_szProvince = "";
        }
        if (StringUtils.isEmpty(m_szCity)) {
            m_szCity = "";
        }
        if (StringUtils.isEmpty(m_szDistrict)) {
            m_szDistrict = "";
        }
        SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);
        if ((StringUtils.isEmpty(m_szProvince)) && (StringUtils.isEmpty(m_szCity)) && (StringUtils.isEmpty(m_szDistrict))) {
            return;
        } else if ("全部".equals(m_szProvince) && "全部".equals(m_szCity) && "全部".equals(m_szDistrict)) {
            return;
        } else if ("全部".equals(m_szCity) && "全部".equals(m_szDistrict)) {
            return;
        }
        // The district is cleared before saving, so history entries are keyed on province and city
        // only and repeated picks of different districts in one city count together.
        m_szDistrict = "";
        PolicyOftenListEntity policyOftenListEntity = new PolicyOftenListEntity();
        policyOftenListEntity.setM_szProvince(m_szProvince);
        policyOftenListEntity.setM_szCity(m_szCity);
        policyOftenListEntity.setM_szDistrict(m_szDistrict);
        policyOftenListEntity.setM_szCount(1);
        updateList(policyOftenListEntity, false);
    }

    /**
     * Restores the saved selection. With nothing stored, every level becomes "全部"; otherwise the
     * stored string is split on "-" and parts 2, 3 and 4 supply province, city and district, so it
     * needs at least five parts.
     */
    private void getLoacal() {
        String szDeclare = SetMgr.GetString(m_type, "");
        if (szDeclare == null || szDeclare.equals("")) {//第一次进入还没有缓存数据
            m_szProvince = "全部";
            m_szCity = "全部";
            m_szDistrict = "全部";
        } else {
            String[] split = szDeclare.split("-");
            // Part 2 is resolved through PoliticalMap, and the city lookup uses the resolved
            // province name, so the province must be set before the city.
            m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), split[2].trim());
            m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, split[3].trim());
            m_szDistrict = split[4].trim();
            // Any level that resolves to empty becomes "全部", so the later checks only need to
            // compare against that entry.
            m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
            m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
            m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
            // The lower lists are loaded only for concrete parents, which matches the rule that
            // the city and district rows open only in that case.
            if (!m_szProvince.equals("全部")) {//省不是全部
                m_adapterCity.setCity(m_szProvince);
            }
            if (!m_szCity.equals("全部")) {//市不是全部
                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
            }
        }
    }



    /**
     * Refreshes the three labels. An empty province is replaced by the application's location
     * province, and when the province equals the location province, an empty city or district
     * label falls back to the location city or district.
     */
    private void UpdateUI() {
        m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
        m_textProvince.setText(m_szProvince);
        if (m_szProvince.equals("") || m_szProvince.equals(m_application.m_szLocationProvince)) {
            m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
        } else {
            // For any other province, an empty city or district is shown as blank text rather than
            // the location values.
            m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
        }
    }

    /**
     * Sets up this popup itself, separate from the nested lists: full width, content height,
     * focusable, and a solid background colour.
     */
    private void setData() {
        setContentView(m_View);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);

    }

    /**
     * Empty in this class; a subclass overriding it receives the selection on every submit,
     * including "全部" values and an empty type and department.
     */
    public void SelectType(String szType, String szDepartment, String szCenter, String szProvince, String szCity, String szDistrinct) {

    }

    /**
     * Merges one entry into the "often" history, matching on province, city and district. When
     * adding, an existing match is replaced by the new entry with the old count plus one, and an
     * unmatched entry is appended with the count it carries. When del is true, a match is only
     * removed. The list is then sorted with PolicyOftenComparator and written back.
     */
    protected void updateList(PolicyOftenListEntity policyOftenListEntity, boolean del) {
        String json = SetMgr.GetString("often", "[]");
        List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<PolicyOftenListEntity>>() {
        }.getType());
        boolean isExist = false;//查重
        for (PolicyOftenListEntity t : list) {
            if (t.getM_szProvince().equals(policyOftenListEntity.getM_szProvince()) && t.getM_szCity().equals(policyOftenListEntity.getM_szCity())
                        && t.getM_szDistrict().equals(policyOftenListEntity.getM_szDistrict())) {//判重
                // Only the first match is handled. The break right after remove stops the loop
                // from continuing over a list it has just changed structurally.
                list.remove(t);
                if (!del) {//不是删除，是添加
                    policyOftenListEntity.setM_szCount(t.getM_szCount() + 1);
                    list.add(policyOftenListEntity);
                    isExist = true;
                }
                break;
            }
        }
        // isExist is set only in the adding branch, so for a delete nothing is ever appended.
        if (!del) {//不是删除是添加
            if (!isExist) {//不是已经存在之前保存的数据里面
                list.add(policyOftenListEntity);//不存在则新增
            }
        }
        PolicyOftenComparator comparator = new PolicyOftenComparator();
        Collections.sort(list, comparator);//排序
        System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object) list));
        SetMgr.PutString("often", JsonUtil.getJson((Object) list));//存储
    }

    /**
     * Re-reads the history into m_listTemp with the same five-entry cap the constructor uses.
     */
    private void setRefresh() {
        String json = SetMgr.GetString("often", "[]");
        List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<PolicyOftenListEntity>>() {
        }.getType());
        if (list.size() > 5) {
            list = list.subList(0, 5);
        }
        m_listTemp = list;
    }

    /**
     * Backs one level of the region lists. m_nSelectedPos is the row drawn highlighted, and the
     * setters below reload the list and choose that row from the device location recorded on the
     * application.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;
        /**
         * Row index, with row 0 always "全部" after any set method. If indexOf finds no match it
         * becomes -1, and then no row is highlighted.
         */
        private int m_nSelectedPos = 0;

        public void setCalss() {
            m_listRegion = PoliticalMap.getClassList();
            m_nSelectedPos = 0;
        }

        /**
         * Loads all provinces with "全部" prepended. The highlight goes to the location province
         * only when it is the current selection, and otherwise to row 0.
         */
        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
            m_listRegion.add(0, "全部");
            //全部选中
            if (m_listRegion != null) {
                if (m_szProvince.equals(m_application.m_szLocationProvince)) {
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
                    return;
                }
            }
            m_nSelectedPos = 0;

        }

        /**
         * When the province is the location province, the highlight moves to the location city
         * only if that city is the current selection; otherwise the previous position is left as
         * it was. For any other province, row 0 is highlighted.
         */
        public void setCity(String szProvince) {
            m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
            m_listRegion.add(0, "全部");
            //全部选中
            if (m_listRegion != null) {
                if (szProvince.equals(m_application.m_szLocationProvince)) {
                    if (m_szCity.equals(m_application.m_szLocationCity)) {
                        m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
                    }
                    return;
                }
            }
            m_nSelectedPos = 0;
        }

        /**
         * Inside the location province and city, a different non-empty district selection keeps
         * the previous highlight, and an empty or location-matching selection highlights the
         * location district. Everywhere else, row 0 is highlighted.
         */
        public void setDistrict(String szProvince, String szCity) {
            m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
            m_listRegion.add(0, "全部");
            //全部选中
            if (m_listRegion != null) {
                if (szProvince.equals(m_application.m_szLocationProvince)) {
                    if (szCity.equals(m_application.m_szLocationCity)) {
                        if (!m_szDistrict.equals("") && !m_szDistrict.equals(m_application.m_szLocationDistrict)) {
                            return;
                        }
                        m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
                        return;
                    }
                }
            }
            m_nSelectedPos = 0;
        }

        public void setSelectedPos(int nPos) {

            m_nSelectedPos = nPos;

        }

        /**
         * Returns zero until one of the set methods has loaded a list.
         */
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag. Both branches set the background and
         * text colour, so a recycled row never keeps the highlight of the row it showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));
            if (position == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }
}
