/*
 * Lets the user reorder the home-page grid entries by dragging and saves the order when the screen
 * is left through onBtnCancel. The "isUp" extra picks one of two sets: 0 uses the seven-entry
 * arrays and the key "mainpagesort1", and 1 uses the eight-entry arrays, which add "金融服务", with
 * the key "mainpagesort". A saved order is read as JSON from SetMgr. When it is shorter than the
 * arrays, the missing entries are appended with a false flag, and when nothing is saved the whole
 * set is built with a true flag. On leaving, the list is written back under the same key and
 * posted on EventBus as a GridItemToolEventList.
 */
package cn.galvorix.activity.homePage;

import android.os.Bundle;

import cn.galvorix.R;
import cn.galvorix.adapter.MainPageSortListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.model.GridItemToolEventList;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.dslv.DragSortListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainPageSortActivity extends BaseActivity
{
    private DragSortListView m_listView;

    private List<GridItemTool> m_lists;

    private MainPageSortListAdapter m_adapter;

    /**
     * Chooses the set and storage key; any value other than 0 or 1 matches no case, so nothing is
     * loaded, built or saved.
     */
    private int m_isUp;

    /**
     * Icon names paired by index with m_nameF; both hold eight entries.
     */
    private String[] m_imageF = new String[] { "icon_policy",
            "icon_zc_space", "icon_sc_result", "icon_jr_service",
            "icon_project_fh", "icon_sc_space", "icon_cy_data",
            "icon_fw_market" };

    private String[] m_nameF = new String[] { "双创政策", "众创空间",
            "双创成果", "金融服务", "项目孵化", "双创基地", "产业数据",
            "服务市场" };

    /**
     * Same pairing as m_imageF/m_nameF minus the "icon_jr_service" entry, seven entries each.
     */
    private String[] m_imageF1 = new String[] { "icon_policy",
            "icon_zc_space", "icon_sc_result",
            "icon_project_fh", "icon_sc_space", "icon_cy_data",
            "icon_fw_market" };

    private String[] m_nameF1 = new String[] { "双创政策", "众创空间",
            "双创成果", "项目孵化", "双创基地", "产业数据",
            "服务市场" };

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_main_page_sort;
    }

    @Override
    protected void initVariables()
    {
        m_isUp = getIntent().getIntExtra("isUp", 0);

        switch (m_isUp)
        {
            case 0:
                // Falls back to an empty JSON array when nothing has been saved yet.
                String list = SetMgr.GetString("mainpagesort1",
                        "[]");
                Type type = new TypeToken<List<GridItemTool>>()
                { }.getType();
                m_lists = JsonUtil.convertJsonToList(list,
                        type);

                // 重新选择,将新的元素加进来
                if (!StringUtils.isEmpty(m_lists)
                        && m_imageF1.length > m_lists
                                .size())
                {
                    // Adds entries by position only, for example a saved list of 5 with the
                    // seven-entry arrays appends m_nameF1[5] and m_nameF1[6]; the names already
                    // saved are not compared.
                    for (int i = m_lists.size(); i < m_imageF1.length;
                            i++)
                    {
                        GridItemTool entity = new GridItemTool(
                                m_nameF1[i], m_imageF1[i], false);
                        m_lists.add(entity);
                    }
                }
                break;
            case 1:
                String gridList = SetMgr.GetString("mainpagesort",
                        "[]");
                Type type1 = new TypeToken<List<GridItemTool>>()
                { }.getType();
                m_lists = JsonUtil.convertJsonToList(gridList,
                        type1);

                // 重新选择,将新的元素加进来
                if (!StringUtils.isEmpty(m_lists)
                        && m_imageF.length > m_lists
                                .size())
                {
                    for (int i = m_lists.size(); i < m_imageF.length;
                            i++)
                    {
                        GridItemTool entity = new GridItemTool(
                                m_nameF[i], m_imageF[i], false);
                        m_lists.add(entity);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("更多");

        m_listView = (DragSortListView) findViewById(R.id.list_view);
        // 设置拖动排序监听回调
        m_listView.setDropListener(onDrop);
        // Nothing usable was saved, so the full set for the chosen mode is built in array order
        // with every flag true.
        if (StringUtils.isEmpty(m_lists))
        {
            m_lists = new ArrayList<GridItemTool>();
            switch (m_isUp)
            {
                case 0:
                    for (int i = 0; i < m_imageF1.length; i++)
                    {
                        GridItemTool entity = new GridItemTool(
                                m_nameF1[i], m_imageF1[i], true);

                        m_lists.add(entity);
                    }
                    break;

                case 1:
                    for (int i = 0; i < m_imageF.length; i++)
                    {
                        GridItemTool entity = new GridItemTool(m_nameF[i],
                                m_imageF[i], true);

                        m_lists.add(entity);
                    }
                    break;

                default:
                    break;
            }
        }
        m_adapter = new MainPageSortListAdapter(this, m_lists,
                R.layout.list_item_main_page_sort);

        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void loadData()
    {
        updateSuccessView();
    }

    @Override
    public void onBtnCancel()
    {
        // Saves under the same key initVariables read, so the next visit in that mode restores
        // this order.
        switch (m_isUp)
        {
            case 0:
                SetMgr.PutString("mainpagesort1", JsonUtil
                        .getJson((Object) m_lists));
                break;
            case 1:
                SetMgr.PutString("mainpagesort", JsonUtil
                        .getJson((Object) m_lists));
                break;

            default:
                break;
        }

        // Posted after saving and before the base cancel handling runs, carrying the list in its
        // current order.
        EventBus.getDefault().post(new GridItemToolEventList(m_lists));
        super.onBtnCancel();
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {

        @Override
        public void drop(int from, int to)
        {
            // Moves by removing and then inserting, for example from 0 to 2 takes the first row
            // out and puts it at index 2 of the shortened list, so it ends third and the old rows
            // 1 and 2 move up.
            GridItemTool item = (GridItemTool) m_adapter.getItem(from);
            m_adapter.remove(item);
            m_adapter.insert(item, to);
        }
    };
}
