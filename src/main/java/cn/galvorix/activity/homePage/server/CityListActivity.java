/*
 * Shows a city picker: a location row and a nationwide row come first, then every city from
 * PoliticalMap grouped under its pinyin initial, with a side letter bar for jumping to a group.
 * getCityNames builds and orders the CityModel list once in initVariables. ListAdapter records
 * where each initial group starts in the shared m_alphaIndexer and m_sections, re-sorts the cities
 * by initial and serves the rows. Touching a letter scrolls the list using those indexes and
 * flashes a floating TextView that a delayed Runnable hides again. Tapping a row returns the
 * chosen name to the caller in the "city" extra with RESULT_OK and closes the screen.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.citylist.CityModel;
import cn.galvorix.view.citylist.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CityListActivity extends BaseActivity {
    private ListView m_CityLit;
    private BaseAdapter m_adapter;

    private ArrayList<CityModel> m_CityNames;
    private MyLetterListView m_letterListView;
    /**
     * Maps each nameSort value to the first position where it occurs in the list as it stood
     * before ListAdapter re-sorted it; filled by the ListAdapter constructor and read by the
     * letter listener.
     */
    private HashMap<String, Integer> m_alphaIndexer;
    /**
     * Same length as the city list; holds a nameSort only at the index where a new group starts
     * and null elsewhere, so the overlay text is looked up by indexer position.
     */
    private String[] m_sections;
    private Handler m_handler;
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private OverlayThread m_overlayThread;
    /**
     * Added straight to the window manager in initOverlay rather than to the layout, and removed
     * again in onDestroy.
     */
    private TextView m_overlay;
    private WindowManager m_windowManager;

    @Override
    public int getMainLayout() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void initVariables() {
        // initViews builds the adapter from this list, so it must be filled here first; the
        // m_alphaIndexer created below is replaced by the ListAdapter constructor.
        m_CityNames = getCityNames();
        m_alphaIndexer = new HashMap<>();
        m_handler = new Handler();
        m_overlayThread = new OverlayThread();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择城市");

        m_CityLit = (ListView) findViewById(R.id.city_list);
        m_letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        m_letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        //初始化覆盖的view
        initOverlay();

        // ListAdapter removes the first two entries of m_CityNames in place and adds fresh copies
        // to its own list, so after this call m_CityNames no longer holds the location and
        // nationwide rows.
        setM_adapter(m_CityNames);
        m_CityLit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //第0个不是城市
                CityModel cityModel = (CityModel) m_CityLit.getAdapter().getItem(position);

                Intent intent = new Intent();
                // The location row carries the located city in currentCity; when none was known
                // the caller gets 全国 instead of the row's label.
                if ("当前定位城市".equals(cityModel.getCityName())) {
                    if (cityModel.getCurrentCity() != null) {
                        intent.putExtra("city", cityModel.getCurrentCity());
                    } else {
                        intent.putExtra("city", "全国");
                    }
                } else {
                    intent.putExtra("city", cityModel.getCityName());
                }

                // The caller receives the choice as the "city" string extra of the result intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 获取城市名称的list
     */
    private ArrayList<CityModel> getCityNames() {
        // Order of the result: location row at index 0, nationwide row at index 1, then the
        // cities; ListAdapter depends on these two leading positions.
        ArrayList<CityModel> names = new ArrayList<>();

        //首先添加定位城市
        CityModel cityModel1 = new CityModel();
        cityModel1.setCityName("当前定位城市");
        cityModel1.setNameSort("定位");
        // currentCity stays unset when no location is known, and the click handler then falls back
        // to 全国.
        if (MyApplication.m_szLocationCity != null) {
            cityModel1.setCurrentCity(MyApplication.m_szLocationCity);
        }

        names.add(cityModel1);

        //添加全国
        CityModel cityModel11 = new CityModel();
        cityModel11.setCityName("全国");
        cityModel11.setNameSort("全部");
        names.add(cityModel11);

        List<String> listCity = PoliticalMap.getCityAllList(getResources());
        // A Collator for Locale.CHINA orders the names by that locale's collation rules rather
        // than by char code.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(listCity, collator);

        // index keeps the position of 常州 once the loop reaches it; until then it is -1 and 长春, 长沙,
        // 长治 and 重庆 stay where the collator put them.
        int index = -1;
        for (int i = 0; i < listCity.size(); i++) {
            // Whenever 深圳 is at i, 沈阳 is taken out and re-inserted at i, placing it next to 深圳;
            // the checks below in this pass then read whatever element now sits at i.
            if ("深圳".equals(listCity.get(i))) {
                int index1 = i;
                listCity.remove("沈阳");
                listCity.add(index1, "沈阳");
            }

            if ("常州".equals(listCity.get(i))) {
                index = i;
            }

            // Each of these names met after 常州 is removed and re-inserted right after 常州. Example:
            // 常州 at 10 and 长春 at 30, so remove(30) then add(11); names 11 to 29 shift up one and i
            // = 31 still holds the next unvisited name. Because each goes to index + 1, a later
            // one lands in front of earlier ones.
            if ("长春".equals(listCity.get(i))) {
                if (index != -1) {
                    listCity.remove(i);
                    listCity.add(index + 1, "长春");
                }
            } else if ("长沙".equals(listCity.get(i))) {
                if (index != -1) {
                    listCity.remove(i);
                    listCity.add(index + 1, "长沙");
                }
            } else if ("长治".equals(listCity.get(i))) {

                if (index != -1) {
                    listCity.remove(i);
                    listCity.add(index + 1, "长治");
                }
            } else if ("重庆".equals(listCity.get(i))) {
                if (index != -1) {
                    listCity.remove(i);
                    listCity.add(index + 1, "重庆");
                }
            }
        }
        // nameSort for a city is its upper-cased pinyin initial, e.g. 北京 gives B; it groups the
        // rows and keys the letter bar.
        for (int i = 0; i < listCity.size(); i++) {
            CityModel cityModel = new CityModel();

            cityModel.setCityName(listCity.get(i));
            cityModel.setNameSort(getPinYinHeadChar(listCity.get(i)).toUpperCase());
            names.add(cityModel);
        }

        return names;

    }

    /**
     * @param str
     * @return char
     * @Title: getPinYinHeadChar
     * @description:得到中文首字母
     */
    public static String getPinYinHeadChar(String str) {

        // Only the first character is used, so str must be non-empty or charAt throws. 重 and 长 are
        // fixed to C; other characters take the first letter of pinyin4j's first reading, e.g. 广
        // gives g (callers upper-case it), and when pinyin4j returns null the character itself is
        // returned.
        String convert = "";
        char word = str.charAt(0);

        if ("重".equals("" + word)) {
            convert = "C";
        } else if ("长".equals("" + word)) {
            convert = "C";
        } else {
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }

        return convert;
    }

    private void setM_adapter(List<CityModel> list) {
        // A null list leaves the ListView without an adapter.
        if (list != null) {
            m_adapter = new ListAdapter(this, list);
            m_CityLit.setAdapter(m_adapter);
        }
    }

    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private void initOverlay() {
        // The overlay is its own application window, so it floats above the list; it starts
        // invisible and takes neither touches nor focus, so the list and letter bar stay usable.
        // Any exception here is swallowed and the screen runs without the overlay window.
        try {
            m_overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_overlay, null);
            m_overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            m_windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            m_windowManager.addView(m_overlay, lp);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a touched letter to a list row. m_alphaIndexer holds positions from before ListAdapter
     * re-sorted the cities, so the row to select is the indexer value with fixed per-letter
     * adjustments, while the overlay text is still read from m_sections at the unadjusted index.
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no group in the indexer are ignored: nothing scrolls and no overlay
            // appears.
            if (m_alphaIndexer.get(s) != null) {
                int position = 0;
                // C ignores the indexer value and always jumps to the fixed row 35.
                if (s.equals("C")) {
                    position = 35;   //长
                    m_overlay.setText("C");
                } else if (s.equals("全部")) {
                    position = 1;   //全部
                    m_overlay.setText(m_sections[position]);
                } else if (s.equals("定位")) {
                    position = 0;   //定位
                    m_overlay.setText(m_sections[position]);
                } else if (s.equals("Z")) {
                    // For Z the selected row is six before the indexer value, and the overlay
                    // reads the unadjusted entry.
                    position = m_alphaIndexer.get(s) - 6;   //Z
                    m_overlay.setText(m_sections[position + 6]);
                } else {
                    int a = Integer.valueOf(s.charAt(0));
                    int b = Integer.valueOf('C');
                    // Letters after C by char code select three rows below their indexer value,
                    // e.g. an indexer value of 40 for D selects row 43 and shows m_sections[40]; A
                    // and B use the value as is.
                    if (a > b) {    //大于C的字母位置偏移+3
                        position = m_alphaIndexer.get(s) + 3;
                        m_overlay.setText(m_sections[position - 3]);
                    } else {
                        position = m_alphaIndexer.get(s);
                        m_overlay.setText(m_sections[position]);
                    }

                }

                m_CityLit.setSelection(position);

                //可以显示一个浮窗的提示
                m_overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide first keeps the overlay up until 1.5 s after the
                // last letter touched.
                m_handler.removeCallbacks(m_overlayThread);
                m_handler.postDelayed(m_overlayThread, 1500);
            }
        }

    }

    /**
     * Posted to m_handler rather than started as a thread, so the hide runs on the handler's
     * thread.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            m_overlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        //当从栈中移除的时候
        if (m_windowManager != null) {
            // The overlay window has to be removed before the activity is destroyed, or the window
            // manager keeps a view tied to a destroyed activity.
            m_windowManager.removeView(m_overlay);
        }
        super.onDestroy();
    }

    /**
     * Rows come from listAll, not the list passed in: position 0 is the location row, 1 the
     * nationwide row, the rest are cities ordered by initial.
     */
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CityModel> list;
        private List<CityModel> listAll;
        /**
         * View type codes returned by getItemViewType, one per row layout.
         */
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        public ListAdapter(Context context, List<CityModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // Replaces the activity's indexer and sections, so they describe the list this adapter
            // was built from.
            m_alphaIndexer = new HashMap<>();
            m_sections = new String[list.size()];

            listAll = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                //当前首字母和前一个首字母做比较
                String currentStr = list.get(i).getNameSort();

                // Index 0 is compared with a single space, which none of the two special nameSort
                // values or an upper-cased pinyin initial equals, so row 0 starts a group.
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    m_alphaIndexer.put(name, i);
                    m_sections[i] = name;
                }
            }

            //首先添加定位城市
            CityModel cityModel1 = new CityModel();
            // Fresh location and nationwide rows go first in listAll; the caller's copies are
            // dropped below.
            cityModel1.setCityName("当前定位城市");
            cityModel1.setNameSort("定位");
            if (MyApplication.m_szLocationCity != null) {
                cityModel1.setCurrentCity(MyApplication.m_szLocationCity);
            }
            listAll.add(cityModel1);

            //添加全国
            CityModel cityModel11 = new CityModel();
            cityModel11.setCityName("全国");
            cityModel11.setNameSort("全部");
            listAll.add(cityModel11);

            //在根据拼音排序一下
            list.remove(1);
            list.remove(0);
            // Compares only the first char of nameSort, so cities with the same initial compare
            // equal; Collections.sort is stable, so within a letter they keep the order built in
            // getCityNames.
            Collections.sort(list, new Comparator<CityModel>() {
                @Override
                public int compare(CityModel o1, CityModel o2) {
                    int a = Integer.valueOf(o1.getNameSort().charAt(0));
                    int b = Integer.valueOf(o2.getNameSort().charAt(0));
                    if (a > b) {
                        return 1;
                    } else if (a == b) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            listAll.addAll(list);
        }

        @Override
        public int getCount() {
            return listAll.size();
        }

        @Override
        public int getItemViewType(int position) {
            CityModel result = listAll.get(position);
            // The type follows nameSort, not position: 定位 gives 0, 全部 gives 1, anything else 2,
            // matching TYPE_1 to TYPE_3.
            return result.getNameSort().equals("定位") ? 0 : (result.getNameSort().equals("全部") ? 1 : 2);
        }

        @Override
        public int getViewTypeCount() {
            // Three types make the ListView hand back recycled views of the same type, so the
            // getTag casts below get the matching holder.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return listAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;

            //如果将转入视图为空
            if (convertView == null) {
                // Only a new view is inflated and given a holder; a recycled convertView already
                // carries the holder for its type in its tag.
                switch (type) {
                    case TYPE_1:
                        convertView = inflater.inflate(R.layout.list_item_city_location, null);

                        holder1 = new ViewHolder1();

                        holder1.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder1.name = (TextView) convertView.findViewById(R.id.name);
                        holder1.m_current_city = (TextView) convertView.findViewById(R.id.m_current_city);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_2:
                        convertView = inflater.inflate(R.layout.list_item_city_hot, null);

                        holder2 = new ViewHolder2();

                        holder2.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder2.name = (TextView) convertView.findViewById(R.id.name);
                        holder2.m_hot_city = (MyGridView) convertView.findViewById(R.id.m_hot_city);
                        convertView.setTag(holder2);
                        break;
                    case TYPE_3:
                        convertView = inflater.inflate(R.layout.list_item_city, null);

                        holder3 = new ViewHolder3();

                        holder3.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder3.name = (TextView) convertView.findViewById(R.id.name);
                        convertView.setTag(holder3);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                    case TYPE_3:
                        holder3 = (ViewHolder3) convertView.getTag();
                        break;
                }
            }

            //得到需要显示的城市
            CityModel result = listAll.get(position);
            //当前首字母
            String currentStr = result.getNameSort();
            //前一个首字母
            String previewStr = (position - 1) >= 0 ? listAll.get(position - 1).getNameSort() : " ";

            // A header shows only where a row's nameSort differs from the row above, i.e. on the
            // first row of each group, and is hidden otherwise so a recycled view does not keep a
            // stale header.
            switch (type) {
                case TYPE_1:
                    holder1.name.setText(result.getCityName());
                    holder1.m_current_city.setText(result.getCurrentCity());

                    String name1 = "当前定位城市";
                    if (!previewStr.equals(currentStr)) {
                        holder1.alpha.setVisibility(View.VISIBLE);
                        holder1.alpha.setText(name1);
                    } else {
                        holder1.alpha.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_2:

                    holder2.name.setText(result.getCityName());
                    // The nationwide row's grid is always hidden.
                    holder2.m_hot_city.setVisibility(View.GONE);

                    String name2 = "全国";
                    if (!previewStr.equals(currentStr)) {
                        holder2.alpha.setVisibility(View.VISIBLE);
                        holder2.alpha.setText(name2);
                    } else {
                        holder2.alpha.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_3:
                    holder3.name.setText(result.getCityName());

                    if (!previewStr.equals(currentStr)) {
                        holder3.alpha.setVisibility(View.VISIBLE);
                        holder3.alpha.setText(currentStr);
                    } else {
                        holder3.alpha.setVisibility(View.GONE);
                    }
                    break;
            }


            return convertView;
        }

        private class ViewHolder1 {
            TextView alpha;
            TextView name;
            TextView m_current_city;
        }

        private class ViewHolder2 {
            TextView alpha;
            TextView name;
            MyGridView m_hot_city;
        }

        private class ViewHolder3 {
            TextView alpha;
            TextView name;
        }

    }
}
