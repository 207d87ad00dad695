/*
 * Lists car trip plans page by page for one of three states chosen by tab buttons, starting with
 * 待出发. Each fetch runs CarMgr.GetAllCarPlanList on an AsyncTask with the current start row and
 * page size, then advances the start row. Results are appended to m_listData, which backs
 * MyCarListAdapter. Resuming the screen or switching tab clears the list, resets paging and bumps
 * m_nListGen so that late pages from the old list are ignored. Scrolling to the last row while
 * idle requests the next page, and tapping a row opens CarPlanViewActivity for that plan.
 */
package cn.galvorix.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.impl.CarMgr;

import java.util.ArrayList;
import java.util.List;

public class CarAllListActivity extends BaseActivity {

    private Button m_btnOut, m_btnWait, m_btnComplete;

    /**
     * 1-based first row of the next page to request; FetchAllCarList advances it by m_nPageSize
     * right after starting a task.
     */
    private int m_nStartRow;

    private int m_nPageSize;
    private ListView m_carListView;

    private LinearLayout m_linearStatus, m_linearDivider;

    private MyCarListAdapter m_adapter;

    /**
     * Rows shown so far across all fetched pages of the current list; the adapter reads every
     * position from it.
     */
    private List<ImsCar> m_listData;
    /**
     * Latest page handed from the task to the adapter; setList copies it into m_listData.
     */
    private List<ImsCar> m_listResult;

    /**
     * State filter sent with every request and also shown as each row's status text.
     */
    private String m_szPlanState;

    /** Changes whenever the list is reset, so pages fetched earlier are dropped. */
    private int m_nListGen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_car_list;
    }

    @Override
    protected void onResume() {
        // Relies on initVariables having created m_listData and m_adapter. Every return to the
        // screen rebuilds the list from row 1, and the generation bump discards any page still in
        // flight.
        super.onResume();
        // 返回页面时刷新列表
        m_nStartRow = 1;
        m_nListGen++;
        m_listData.clear();
        FetchAllCarList();
    }

    private void FetchAllCarList() {
        // Notifying first makes a just-cleared list show as empty before the new page arrives.
        m_adapter.notifyDataSetChanged();
        // 异步获取车辆计划列表并更新UI
        new GetCarListTask(m_nStartRow, m_nPageSize).execute();
        // The task copied the start row in its constructor, so advancing it now affects only the
        // next request: with a page size of 10 the first call asks for rows 1 to 10 and sets the
        // start to 11.
        m_nStartRow += m_nPageSize;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("车辆管理");
        m_btnOut = (Button) findViewById(R.id.btn_out);
        m_btnWait = (Button) findViewById(R.id.btn_wait);
        m_btnComplete = (Button) findViewById(R.id.btn_complete);
        m_carListView = (ListView) findViewById(R.id.list_car);
        m_linearStatus = (LinearLayout) findViewById(R.id.linear_status);
        m_linearDivider = (LinearLayout) findViewById(R.id.linear_divider);
        m_linearStatus.setVisibility(View.VISIBLE); //状态显示
        m_linearDivider.setVisibility(View.VISIBLE);//分割线显示
        m_carListView.setAdapter(m_adapter);
        m_carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsCar carModel = m_listData.get(position);
                Intent intent = new Intent(CarAllListActivity.this, CarPlanViewActivity.class);
                // CarPlanViewActivity receives the view-mode flag plus the plan ID, plan status
                // and car ID of the tapped row.
                intent.putExtra("FLAG", "planview");
                intent.putExtra("planid", carModel.m_szPlanID);
                intent.putExtra("planstatus", carModel.m_szPlanStatus);
                intent.putExtra("carId", carModel.m_szCarID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_carListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling comes to rest with the final row,
                // index count minus one, visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        FetchAllCarList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        m_btnWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tab changes the filter, restarts paging at row 1, invalidates pages in
                // flight and clears the rows before fetching; the three tab handlers differ only
                // in the state and in which button is drawn pressed.
                m_szPlanState = "待出发"; //待执行
                m_nStartRow = 1;
                m_nListGen++;
                m_listData.clear();
                FetchAllCarList();
                // The chosen button gets its pressed image and white text, and the other two get
                // their normal image and gray text.
                m_btnWait.setBackgroundResource(R.mipmap.left_press);
                m_btnWait.setTextColor(getResources().getColor(R.color.white));
                m_btnOut.setBackgroundResource(R.mipmap.center_normal);
                m_btnOut.setTextColor(getResources().getColor(R.color.gray));
                m_btnComplete.setBackgroundResource(R.mipmap.right_normal);
                m_btnComplete.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        m_btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_szPlanState = "外派中"; //执行中
                m_nStartRow = 1;
                m_nListGen++;
                m_listData.clear();
                FetchAllCarList();
                m_btnWait.setBackgroundResource(R.mipmap.left_normal);
                m_btnWait.setTextColor(getResources().getColor(R.color.gray));
                m_btnOut.setBackgroundResource(R.mipmap.center_press);
                m_btnOut.setTextColor(getResources().getColor(R.color.white));
                m_btnComplete.setBackgroundResource(R.mipmap.right_normal);
                m_btnComplete.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        m_btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_szPlanState = "已完成";//已完成
                m_nStartRow = 1;
                m_nListGen++;
                m_listData.clear();
                FetchAllCarList();
                m_btnWait.setBackgroundResource(R.mipmap.left_normal);
                m_btnWait.setTextColor(getResources().getColor(R.color.gray));
                m_btnOut.setBackgroundResource(R.mipmap.center_normal);
                m_btnOut.setTextColor(getResources().getColor(R.color.gray));
                m_btnComplete.setBackgroundResource(R.mipmap.right_press);
                m_btnComplete.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    protected void initVariables() {
        m_nStartRow = 1;
        m_nPageSize = 10;
        // The list starts on the 待出发 state, the same one the wait button selects.
        m_szPlanState = "待出发";
        m_listData = new ArrayList<ImsCar>();
        m_adapter = new MyCarListAdapter();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private class MyCarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listData.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends rather than replaces, so pages accumulate; it reads m_listResult, which the task
         * must set before calling this.
         */
        public void setList() {
            for (ImsCar carModel : m_listResult) {
                m_listData.add(carModel);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ImsCar carModel = m_listData.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CarAllListActivity.this).inflate(R.layout.car_list_item, null);
                holder.m_textCarNumber = (TextView) convertView.findViewById(R.id.text_carnumber);
                holder.m_textCarStartTime = (TextView) convertView.findViewById(R.id.text_carstarttime);
                holder.m_textCarStatus = (TextView) convertView.findViewById(R.id.text_carstatus);
                holder.m_textCarStartPlace = (TextView) convertView.findViewById(R.id.text_carstartplace);
                holder.m_textCarEndPlace = (TextView) convertView.findViewById(R.id.text_carendplace);
                holder.m_textCarDriver = (TextView) convertView.findViewById(R.id.text_cardriver);
                holder.m_textCarPersons = (TextView) convertView.findViewById(R.id.text_carpersons);
                holder.m_carImage = (ImageView) convertView.findViewById(R.id.car_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //设置图片显示
            holder.m_carImage.setImageDrawable(getResources().getDrawable(R.mipmap.car_bank));
            for (String szDiverInfo : CarMgr.m_driverInfoList) {
                // Each driver entry is split on slashes: field 3 is matched against the trimmed
                // car number and field 2 gives the image name. The loop stops at the first match.
                String[] drvInfoObj = szDiverInfo.trim().split("/");
                if (drvInfoObj[3].equals(carModel.m_szCarNumber.trim())) {
                    // The name becomes a resource name by swapping hyphens for underscores,
                    // deleting every digit run and lowercasing, e.g. AB-12Cd becomes ab_cd.
                    String carimage = drvInfoObj[2].trim().replace("-", "_").replaceAll("\\d+", "").toLowerCase();
                    int imageId = getResources().getIdentifier(carimage, "drawable", getApplication().getPackageName());//这里第一个参数为要显示的图片名称 第二个给定义，第三个包名
                    // getIdentifier returns 0 when no drawable has that name, in which case the
                    // placeholder is kept.
                    if (imageId != 0) {
                        holder.m_carImage.setImageResource(imageId);
                    } else {
                        holder.m_carImage.setImageDrawable(getResources().getDrawable(R.mipmap.car_bank));
                    }
                    break;
                }
            }


            holder.m_textCarNumber.setText(carModel.m_szCarType); //显示车辆类型
            // The status text is the currently selected tab's state, not a field of the row.
            holder.m_textCarStatus.setText(m_szPlanState);
            //用了&&，需清楚，只有第一个条件成立时才会判断后面一个条件
            if (carModel.m_szPlanStartDate != null && carModel.m_szPlanStartDate.contains(":")) {
                // Text from the last colon onward is dropped, e.g. 09:30:00 becomes 09:30; values
                // without a colon, or null, are shown unchanged.
                String szStartTime = carModel.m_szPlanStartDate.substring(0, carModel.m_szPlanStartDate.lastIndexOf(":"));
                holder.m_textCarStartTime.setText(szStartTime);
            } else {
                holder.m_textCarStartTime.setText(carModel.m_szPlanStartDate);
            }
            holder.m_textCarStartPlace.setText(carModel.m_szPlanStartPlace);
            holder.m_textCarEndPlace.setText(carModel.m_szPlanEndPlace);
            holder.m_textCarDriver.setText(carModel.m_szPlanDriver.trim());
            // m_ulPlanPersons and m_ulCarPersons are joined with a slash, e.g. 3 and 5 give 3/5.
            holder.m_textCarPersons.setText(carModel.m_ulPlanPersons + "/" + carModel.m_ulCarPersons);
            return convertView;
        }

        private class ViewHolder {
            public TextView m_textCarNumber;
            public TextView m_textCarStartTime;
            public TextView m_textCarStatus;
            public TextView m_textCarStartPlace;
            public TextView m_textCarEndPlace;
            public TextView m_textCarDriver;
            public TextView m_textCarPersons;
            public ImageView m_carImage;
        }
    }

    private class GetCarListTask extends AsyncTask<String, String, String> {
        protected boolean bError = false;
        int nStartRow, nPageSize;
        /**
         * Captured when the task is constructed on the UI thread, so it records which list
         * generation the page was requested for.
         */
        int nGen = m_nListGen;
        List<ImsCar> listResult;

        public GetCarListTask(int startRow, int pageSize) {
            nStartRow = startRow;
            nPageSize = pageSize;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; a null result is the only error signal, and an empty list
            // counts as success.
            listResult = CarMgr.GetAllCarPlanList(nStartRow, nPageSize, m_szPlanState);
            if (listResult == null) {
                bError = true;
            } else {
                bError = false;
            }
            // The return value is a constant; the outcome travels through bError and listResult
            // instead.
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            // Comparing generations drops pages requested before the last reset, so rows from an
            // old tab or an earlier visit never mix into the current list.
            if (nGen != m_nListGen) {
                // This page belongs to a list that has since been reset.
            } else if (bError) {
                toast("获取计划失败");
            } else {
                // Set before setList, which reads it; the adapter is then told to redraw.
                m_listResult = listResult;
                m_adapter.setList();
                m_adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }
}
