/*
 * Shows the user's cloud files in pages of 10, along with total, used and free space. setRefresh
 * fetches the space figures, resets the page offset m_nIndex to 0 and marks the next result as a
 * replacement. A pull-up load asks for the next page starting at m_nIndex and appends it. lists is
 * shared by reference with the adapter, so every change to it is followed by notifyDataSetChanged.
 * EventBus events for a removed file or a finished upload are routed through myHandler to redraw
 * the list or reload it. Tapping a row opens FileDetailActivity, and two buttons open the download
 * list or, once storage permission is held, the local file picker.
 */
package cn.galvorix.activity.homePage.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.FileTool;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class FileCloudActivity extends BaseActivity {

    private MyFileAdapter m_adapter;
    private MyApplication m_application;

    /**
     * The same list object is handed to MyFileAdapter, so it must be changed in place and never
     * reassigned.
     */
    private List<ImsFileItem> lists;

    private TextView m_textSpace;
    private ProgressBar m_probarSpace;
    private LinearLayout m_layoutDown, m_layoutUp;
    private PullRefreshListView m_listview;

    /**
     * Offset sent to the server for the next page; it equals the number of items received since
     * the last refresh.
     */
    private int m_nIndex = 0;
    /**
     * When true, the next successful fetch replaces the list instead of appending to it.
     */
    private boolean m_bIsRefresh = true;

    private long m_ulFileSpace;
    private long m_ulFileUsed;

    /**
     * Used by the adapter to show each file's modification time.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_cloud;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        lists = new ArrayList<>();
        m_adapter = new MyFileAdapter(lists);
        m_application = (MyApplication) getApplication();
        m_application.m_FileMgrImpl.InitAppData(); //执行初始化一些数据
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人空间");

        m_listview = getViewById(R.id.list_view);
        m_textSpace = (TextView) findViewById(R.id.text_space);
        m_probarSpace = (ProgressBar) findViewById(R.id.progress_space);
        m_layoutDown = getViewById(R.id.layout_download);
        m_layoutUp = getViewById(R.id.layout_upload);

        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps both the current items and m_nIndex, so the server returns the
                // page after those already shown.
                m_bIsRefresh = false;
                FetchFileList();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsFileItem fileItem = (ImsFileItem) m_adapter.getItem(position);
                Intent intent = new Intent(FileCloudActivity.this, FileDetailActivity.class);
                intent.putExtra("type", "cloud");
                intent.putExtra("filename", fileItem.m_szFileName);
                intent.putExtra("fileid", fileItem.m_ulFileID);
                intent.putExtra("filelength", fileItem.m_ulFileLength);
                intent.putExtra("motifytime", fileItem.m_ulMotifyTime);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(FileCloudActivity.this, FileDownloadActivity.class));

            }
        });

        m_layoutUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionRequest.getPermissionUtil().requestExternalStorge(FileCloudActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List permissions) {
                        // Both callbacks check the real permission state again, so the picker
                        // opens whenever READ_EXTERNAL_STORAGE is granted, whichever callback
                        // fired.
                        if (AndPermission.hasPermission(FileCloudActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                            jumpActivity(new Intent(FileCloudActivity.this, FileLocalActivity.class));
                        } else {
                            CMTool.toast("您拒绝了读取存储权限");
                        }
                    }

                    @Override
                    public void onFailure(List permissions2) {
                        if (AndPermission.hasPermission(FileCloudActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                            jumpActivity(new Intent(FileCloudActivity.this, FileLocalActivity.class));
                        } else {
                            CMTool.toast("您拒绝了读取存储权限");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * 更新文件大小显示
     *
     * @param fileSpace
     * @param fileUsed
     */
    private void UpdateUserFile(long fileSpace, long fileUsed) {
        m_ulFileSpace = fileSpace;
        m_ulFileUsed = fileUsed;
        // Free space is space minus used.
        String szSpace = String.format("总空间:%s  已使用:%s  可用:%s", CMTool.getFileSize(m_ulFileSpace), CMTool.getFileSize(m_ulFileUsed), CMTool.getFileSize(m_ulFileSpace - m_ulFileUsed));
        m_textSpace.setText(szSpace);
        // Usage is scaled to thousandths. For example, 300 used out of 1200 gives 0.25 × 1000 =
        // 250.
        int used = (int) (((double) m_ulFileUsed / m_ulFileSpace) * 1000);
        m_probarSpace.setProgress(used);
    }

    public void FetchFileList() {

        // Page size 10 here matches the threshold in setMore, which decides whether a further page
        // may exist.
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchFileList(MyApplication.m_szSessionId, m_nIndex, 10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsFileItem> list = ImsFileItem.parse(jsonArray);
                // The old items are cleared only when new data arrives, so they stay visible while
                // a refresh is in flight.
                if (m_bIsRefresh) {  //判断是刷新还是获取更新
                    m_bIsRefresh = false;
                    lists.clear();
                }

                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    lists.addAll(list);
                    // For example, after two full pages m_nIndex is 20, and the next request
                    // starts there.
                    m_nIndex += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                updateSuccessView();
                // The server's empty-result code clears the list only for the first page, since
                // then no files exist. In every case it turns off load-more.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nIndex == 0)
                        lists.clear();
                    m_adapter.notifyDataSetChanged();
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 刷新
     */
    private void setRefresh() {
        FetchUsed();
        // m_nIndex and m_bIsRefresh must be reset before FetchFileList, which reads them to build
        // the request and handle the reply.
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchFileList();
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 判断是否还有更多
     * @param mResult
     */
    private void setMore(List mResult) {
        // A null page leaves the pull-load setting unchanged but still reports that more may
        // exist. A page of 10 or more enables loading more, and one of fewer than 10, such as 7,
        // is treated as the last page.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }


    private class MyFileAdapter extends BaseAdapter {

        private List<ImsFileItem> m_listUserFile;

        public MyFileAdapter(List<ImsFileItem> listUserFile) {
            m_listUserFile = listUserFile;
        }

        @Override
        public int getCount() {
            return m_listUserFile.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listUserFile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
                holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textSize = (TextView) convertView.findViewById(R.id.text_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImsFileItem fileItem = m_listUserFile.get(position);
            holder.m_textFilename.setText(fileItem.m_szFileName);
            holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileCloudActivity.this, fileItem.m_szFileName));
            // The modification time is in seconds and is multiplied by 1000L, in long arithmetic,
            // to get the milliseconds Date expects.
            holder.m_textTime.setText(m_sdf.format(new Date(fileItem.m_ulMotifyTime * 1000L)));
            holder.m_textSize.setText(CMTool.getFileSize(fileItem.m_ulFileLength));

            return convertView;
        }

        private class ViewHolder {
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
        }
    }

    @Subscribe
    public void onEventMainThread(ImsFileItem model) {
        // Removes every entry whose file ID, compared as text, matches the event. Message 1 then
        // redraws the list and fetches the space figures again.
        if (model == null || StringUtils.isEmpty(lists))
            return;
        for (int i = 0; i < lists.size(); i++) {
            if ((lists.get(i).m_ulFileID + "").equals(model.m_ulFileID + "")) {
                lists.remove(i);
            }
        }
        myHandler.sendEmptyMessage(1);
    }

    @Subscribe
    public void onEventMainThread(String model) {
        // Only the upload-success key is acted on; it causes a full reload through message 0.
        if (EventBusKey.FILEUPLOADSUCCESS.equals(model)) {
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * This Handler is bound to the looper of the thread that creates the activity. Message 0
     * triggers a full refresh, and message 1 redraws the list and reloads space usage.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setRefresh();
                    break;
                case 1:
                    m_adapter.notifyDataSetChanged();
                    FetchUsed();
                    break;
            }
        }

    };

    /**
     * 获取空间大小
     */
    public void FetchUsed() {
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchUsed(MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    // The reply must hold ret equal to "ok", plus space and used values that parse
                    // as longs. A failed call is ignored, so the last figures stay on screen.
                    if (map.get("ret").equals("ok")) {
                        long space = Long.parseLong("" + map.get("space"));
                        long used = Long.parseLong("" + map.get("used"));
                        UpdateUserFile(space, used);
                    } else {
                        toast("获取空间大小失败");
                    }
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }
}
