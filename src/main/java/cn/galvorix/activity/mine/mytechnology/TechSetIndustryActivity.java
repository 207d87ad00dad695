/*
 * Lets the user pick up to three industry fields for a technology entry, starting from a
 * comma-separated list passed in by the caller and handing an edited list back. initViews parses
 * the incoming list into three slot strings and wires each slot's row to a PopupWindowRegionSub
 * picker. The picker callbacks overwrite the slot strings and call setVis, which hides empty rows
 * and reveals the next free one. The slot strings are the shared state: setVis reads them to lay
 * out the rows, and OnBtnOK joins them into the result when the title-bar confirm button is
 * pressed.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.popupwindow.PopupWindowRegionSub;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

/**
 * 设置领域
 */
public class TechSetIndustryActivity extends BaseActivity {
    /**
     * Raw list read once from the "GET_INDUSTRY" extra, possibly null; it is only used to seed the
     * three slots.
     */
    private String m_nSetIndustry;

    private RelativeLayout m_layoutIndustry1;
    private TextView m_textIndustry1;
    private RelativeLayout m_layoutIndustry2;
    private TextView m_textIndustry2;
    private RelativeLayout m_layoutIndustry3;
    private TextView m_textIndustry3;
    /**
     * Slot values, each a "title-sub" key or "其他"; an empty string marks a free slot. setVis and
     * OnBtnOK read these, not the TextView labels.
     */
    private String m_szIndustry1 = "";
    private String m_szIndustry2 = "";
    private String m_szIndustry3 = "";
    /**
     * Scratch buffer for the joined result, reset at the start of each OnBtnOK call.
     */
    private String m_szIndustryTmep = "";

    @Override
    public void action_Right1(View view) {
        // The right title button, labelled 确认 in initViews, ends the screen through OnBtnOK.
        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_tech_set_industry;
    }

    @Override
    protected void initVariables() {
        m_nSetIndustry = getIntent().getStringExtra("GET_INDUSTRY");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("行业领域");
        setShowRight1(true);
        setTvRight1("确认");
        m_layoutIndustry1 = (RelativeLayout) findViewById(R.id.layout_industry1);
        m_textIndustry1 = (TextView) findViewById(R.id.text_industry1);
        m_layoutIndustry2 = (RelativeLayout) findViewById(R.id.layout_industry2);
        m_textIndustry2 = (TextView) findViewById(R.id.text_industry2);
        m_layoutIndustry3 = (RelativeLayout) findViewById(R.id.layout_industry3);
        m_textIndustry3 = (TextView) findViewById(R.id.text_industry3);
        // A null or empty list skips parsing and setVis, so the rows keep their layout-defined
        // visibility.
        if (!StringUtils.isEmpty(m_nSetIndustry)) {
            String[] split = m_nSetIndustry.split(",");
            // Entries fill slots in order. A list with more than three entries matches no branch,
            // so all slots stay empty and setVis then shows only the first row.
            if (split.length == 1) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(split[0]);
                m_szIndustry1 = split[0];
            } else if (split.length == 2) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(split[0]);
                m_textIndustry2.setText(split[1]);
                m_szIndustry1 = split[0];
                m_szIndustry2 = split[1];
            } else if (split.length == 3) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_layoutIndustry3.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(split[0]);
                m_textIndustry2.setText(split[1]);
                m_textIndustry3.setText(split[2]);
                m_szIndustry1 = split[0];
                m_szIndustry2 = split[1];
                m_szIndustry3 = split[2];
            }
            // Runs after the slots are filled so that rows for missing entries are hidden and one
            // free row is offered.
            setVis();
        }
        m_layoutIndustry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker is built against the clicked row and sized to its width; a new
                // instance is made on every click.
                PopupWindowRegionSub popupWindowRegionSub = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String szType, String title, String szIndustry2, String szProvince, String szCity, String szDistrinct) {
                        // Rejects a choice whose "title-sub" key already sits in one of the other
                        // two slots. For example, picking "A-B" here while slot 3 holds "A-B" only
                        // shows a toast and changes nothing.
                        if ((title + "-" + szIndustry2).equals(m_szIndustry2) || (title + "-" + szIndustry2).equals(m_szIndustry3)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry1 = title + "-" + szIndustry2;
                            m_textIndustry1.setText(m_szIndustry1);
                            // Choosing "全部" frees the slot and resets the label to the placeholder
                            // 领域.
                            if ("全部".equals(szIndustry2)) {
                                m_szIndustry1 = "";
                                m_textIndustry1.setText("领域");
                            }
                            // An empty title with 其他 is stored as plain "其他" instead of the
                            // composed "-其他".
                            if (title.equals("") && szIndustry2.equals("其他")) {
                                m_szIndustry1 = "其他";
                                m_textIndustry1.setText("其他");
                            }
                            // Re-laid out after every accepted change, so a slot freed by "全部" is
                            // hidden unless it is the one chosen to stay visible.
                            setVis();
                            // The parent callback runs only for accepted selections, after the
                            // slot has been updated.
                            super.SelectType(szType, title, szIndustry2, szProvince, szCity, szDistrinct);
                        }
                    }
                };
                // A background drawable is set on the popup before it is shown.
                popupWindowRegionSub.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowRegionSub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                // The popup is shown through CMTool.showPopupdown, anchored to this slot's row.
                CMTool.showPopupdown(popupWindowRegionSub, m_layoutIndustry1);
            }
        });
        // Same flow as slot 1, but writes slot 2 and checks for duplicates against slots 1 and 3.
        m_layoutIndustry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupWindowRegionSub popupWindowRegionSub = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String szType, String title, String szIndustry2, String szProvince, String szCity, String szDistrinct) {
                        if ((title + "-" + szIndustry2).equals(m_szIndustry1) || (title + "-" + szIndustry2).equals(m_szIndustry3)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry2 = title + "-" + szIndustry2;
                            m_textIndustry2.setText(m_szIndustry2);
                            if ("全部".equals(szIndustry2)) {
                                m_szIndustry2 = "";
                                m_textIndustry2.setText("领域");
                            }
                            if (title.equals("") && szIndustry2.equals("其他")) {
                                m_szIndustry2 = "其他";
                                m_textIndustry2.setText("其他");
                            }
                            setVis();
                            super.SelectType(szType, title, szIndustry2, szProvince, szCity, szDistrinct);
                        }
                    }
                };
                popupWindowRegionSub.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowRegionSub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowRegionSub, m_layoutIndustry2);
            }
        });
        // Same flow as slot 1, but writes slot 3 and checks for duplicates against slots 1 and 2.
        m_layoutIndustry3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupWindowRegionSub popupWindowRegionSub = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String szType, String title, String szIndustry2, String szProvince, String szCity, String szDistrinct) {
                        if ((title + "-" + szIndustry2).equals(m_szIndustry1) || (title + "-" + szIndustry2).equals(m_szIndustry2)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry3 = title + "-" + szIndustry2;
                            m_textIndustry3.setText(m_szIndustry3);
                            if ("全部".equals(szIndustry2)) {
                                m_szIndustry3 = "";
                                m_textIndustry3.setText("领域");
                            }
                            if (title.equals("") && szIndustry2.equals("其他")) {
                                m_szIndustry3 = "其他";
                                m_textIndustry3.setText("其他");
                            }
                            setVis();
                            super.SelectType(szType, title, szIndustry2, szProvince, szCity, szDistrinct);
                        }
                    }
                };
                popupWindowRegionSub.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowRegionSub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowRegionSub, m_layoutIndustry3);
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is fetched; the content view is switched on straight away.
        updateSuccessView();
    }

    /**
     * Joins the non-empty slots in slot order into one comma-separated string, returns it under
     * "SET_INDUSTRY" with RESULT_OK, and closes the screen.
     */
    private void OnBtnOK() {
        m_szIndustryTmep = "";
        if (!StringUtils.isEmpty(m_szIndustry1)) {
            m_szIndustryTmep = m_szIndustryTmep + m_szIndustry1 + ",";
        }
        if (!StringUtils.isEmpty(m_szIndustry2)) {
            m_szIndustryTmep = m_szIndustryTmep + m_szIndustry2 + ",";
        }
        if (!StringUtils.isEmpty(m_szIndustry3)) {
            m_szIndustryTmep = m_szIndustryTmep + m_szIndustry3 + ",";
        }
        // Drops the trailing comma. For example, slots "A-B", "", "C-D" build "A-B,C-D," and
        // become "A-B,C-D". With no slots filled the result is an empty string.
        if (m_szIndustryTmep.length() > 0) {
            m_szIndustryTmep = m_szIndustryTmep.substring(0, m_szIndustryTmep.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra("SET_INDUSTRY", m_szIndustryTmep);
        // The caller receives the edited list through onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Hides every empty row, then makes one empty row visible if fewer than three slots are
     * filled. Filled rows are never touched here, because they are already visible from parsing or
     * from being clicked.
     */
    private void setVis() {
        if (StringUtils.isEmpty(m_szIndustry1)) {
            m_layoutIndustry1.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(m_szIndustry2)) {
            m_layoutIndustry2.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(m_szIndustry3)) {
            m_layoutIndustry3.setVisibility(View.GONE);
        }
        // Counts the filled slots to decide whether a free row should be offered.
        int nCount = 0;
        if (!StringUtils.isEmpty(m_szIndustry1)) {
            nCount++;
        }
        if (!StringUtils.isEmpty(m_szIndustry2)) {
            nCount++;
        }
        if (!StringUtils.isEmpty(m_szIndustry3)) {
            nCount++;
        }
        // With no slots filled, the first row is shown so the user has something to click.
        if (nCount == 0) {
            m_layoutIndustry1.setVisibility(View.VISIBLE);
        } else if (nCount == 1) {
            if (StringUtils.isEmpty(m_szIndustry1)) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
            } else if (StringUtils.isEmpty(m_szIndustry2)) {
                m_layoutIndustry2.setVisibility(View.VISIBLE);
            } else {
                m_layoutIndustry3.setVisibility(View.VISIBLE);
            }
        } else if (nCount == 2) {
            if (StringUtils.isEmpty(m_szIndustry1)) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
            } else if (StringUtils.isEmpty(m_szIndustry2)) {
                m_layoutIndustry2.setVisibility(View.VISIBLE);
            } else {
                m_layoutIndustry3.setVisibility(View.VISIBLE);
            }
        }
    }
}
