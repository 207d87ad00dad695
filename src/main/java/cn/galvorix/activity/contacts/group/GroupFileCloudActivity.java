/*
 * Shows one folder level of a group's cloud storage as a pull-to-refresh list, fetching items over
 * HTTP ten at a time and showing the group's storage usage above it. Users can open a file's
 * detail screen, open a subfolder (which starts another instance of this activity), create a
 * folder and delete a folder. The static GroupFileMgrCImpl.ROOT_FILE holds a backslash-separated
 * path that all instances share: initVariables appends this folder's title, and the back key
 * strips the last segment before finishing. setRefresh resets paging and reloads, while pulling to
 * load more continues from m_nIndex.
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.cloud.FileItemComparator;
import cn.galvorix.activity.homePage.cloud.GroupFileDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.impl.GroupFileMgrCImpl;
import cn.galvorix.view.FileTool;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class GroupFileCloudActivity extends BaseActivity implements IPacketNotify {
    /**
     * Total and used storage of the group, as reported by FetchGroupUsed and stored by
     * UpdateUserFile.
     */
    private long m_ulFileSpace;
    private long m_ulFileUsed;
    private MyApplication m_application;
    private String m_szTitle;
    /**
     * Group whose files are listed, taken from the "groupid" extra and sent with every request.
     */
    private long m_ulGroupID;
    /**
     * Folder whose children are listed, taken from the "parentid" extra; it is 0 when the extra is
     * absent.
     */
    private long m_ulParentID;
    private PullRefreshListView m_listView;
    private List<ImsFileItem> m_fileList;
    private MyFileAdapter m_adapter;
    /**
     * Offset of the next page to request. Each page's size is added to it, and setRefresh sets it
     * back to 0.
     */
    private int m_nIndex = 0;
    /**
     * When true, the next successful page replaces the list instead of being appended to it. The
     * success callback clears the flag after consuming the page.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Formats each row's modify time.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private TextView m_textSpace;
    private ProgressBar m_probarSpace;
    @Override
    public int getMainLayout() {
        return R.layout.activity_group_file_cloud;
    }

    /**
     * Removes the last segment from the shared path. split treats "\\\\" as one literal backslash
     * and drops trailing empty strings. Example: "Docs\Sub\" splits into ["Docs","Sub"], amount is
     * 2, and the rebuilt path is "Docs\". "Docs\" splits into ["Docs"], amount is 1, and the path
     * becomes "".
     */
    private void dealRootFile(){
        String [] res = GroupFileMgrCImpl.ROOT_FILE.split("\\\\");
        int amount = res.length;
        if(amount == 1){
            GroupFileMgrCImpl.ROOT_FILE = "";
        }else {
            GroupFileMgrCImpl.ROOT_FILE = "";
            for (int i = 0; i < amount-1; i++) {
                GroupFileMgrCImpl.ROOT_FILE += res[i]+"\\";

            }
        }
      }
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        final String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // 列表数据经由 HTTP 获取，此处不处理推送包
        if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("FETCH_FILE_LIST")) {
            } else if (szCmd.equals("DELETE_FILE_ITEM")) {
            } else if (szCmd.equals("GROUP_FILE_ITEM")) {
            }
        } else if (szXNS.equals("XNS_FS")) {
            if (szCmd.equals("DELETE_FILE_ITEM")) {
            }
        }
    }

    private void onUpdateUI(CmdPacket cmdPacket) {
        OnGetGroupFile(cmdPacket);
    }

    /**
     * Merges one file described by a packet into the list. A packet for another group or another
     * parent folder is ignored. An existing item with the same file id is updated in place,
     * otherwise a new item is appended. The list is then re-sorted with FileItemComparator so that
     * the new or changed item lands in order.
     */
    private void OnGetGroupFile(CmdPacket inCmdPacket){
        long ulFileID = inCmdPacket.GetAttribUL("fileid");
        long ulGroupID = inCmdPacket.GetAttribUL("groupid");
        if (ulGroupID == m_ulGroupID) {
            long ulParentID = inCmdPacket.GetAttribUL("parentid");
            if (m_ulParentID != ulParentID)
                return;

            ImsFileItem ItemFile = GetUserFileItem(m_fileList, ulFileID);
            if (ItemFile == null) {
                ItemFile = new ImsFileItem();
                m_fileList.add(ItemFile);
            }
            ItemFile.m_ulFileID = ulFileID;
            ItemFile.m_szFileName = inCmdPacket.GetAttrib("filename");
            ItemFile.m_ulFileLength = inCmdPacket.GetAttribUL("filelength");
            ItemFile.m_ulMotifyTime = inCmdPacket.GetAttribUL("modifytime");
            ItemFile.m_ulUserID = inCmdPacket.GetAttribUL("userid");
            ItemFile.m_szUserName = inCmdPacket.GetAttrib("username");
            ItemFile.m_ulMemberID = inCmdPacket.GetAttribUL("memberid");
            ItemFile.m_ulParentID = inCmdPacket.GetAttribUL("parentid");
            ItemFile.m_ulFileType = inCmdPacket.GetAttribUL("filetype");
            ItemFile.m_ulGroupID = inCmdPacket.GetAttribUL("groupid");

            FileItemComparator comparator = new FileItemComparator();
            Collections.sort(m_fileList,comparator);
            m_adapter.notifyDataSetChanged();
        }
    }
    /**
     * Linear search that returns the first item with the given id, or null when none matches.
     */
    public ImsFileItem GetUserFileItem(List<ImsFileItem>m_listUserFile, long ulFileID){
        ImsFileItem ItemResult = null;
        for(ImsFileItem Item:m_listUserFile){
            if(Item.m_ulFileID == ulFileID){
                ItemResult = Item;
                break;
            }
        }
        return ItemResult;
    }

    private void OnDeleteUserFile(String ulFileID){
        // The id arrives as a string from DeleteGroupFile; a non-numeric value makes parseLong
        // throw NumberFormatException.
        ImsFileItem ItemFile = GetUserFileItem(m_fileList, Long.parseLong(ulFileID));
        if(ItemFile != null)
            m_fileList.remove(ItemFile);

        // The adapter is notified even when no item matched.
        m_adapter.notifyDataSetChanged();
    }

    private void OnDeleteFileItem(CmdPacket inCmdPacket) {
        String szErrCode = inCmdPacket.GetAttrib("errcode");
        // Only the "noempty" error code produces feedback; any other code is ignored.
        if (szErrCode.equals("noempty"))
            toast("文件夹内有文件，不能直接删除");
    }
    /**
     * Stores the totals, writes a summary of total, used and free space, and fills the progress
     * bar with the used fraction scaled by 1000.
     */
    private void UpdateUserFile(long space,long used){
        m_ulFileSpace = space;
        m_ulFileUsed = used;

        String szVolume = String.format("总空间:%s  已使用:%s  可用:%s",
                CMTool.getFileSize(m_ulFileSpace),
                CMTool.getFileSize(m_ulFileUsed),
                CMTool.getFileSize(m_ulFileSpace - m_ulFileUsed));
        m_textSpace.setText(szVolume);
        // Example: used 250 of space 1000 gives 0.25 * 1000 = 250. The division is done on
        // doubles, so a space of 0 does not throw; with used also 0 the result is NaN, which casts
        // to 0.
        int nProgress = (int) (((double) m_ulFileUsed / (double) m_ulFileSpace) * 1000);
        m_probarSpace.setProgress(nProgress);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the application stops delivering packets to a destroyed activity.
        m_application.RemovePacketNotifyListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back trims this folder's segment from the shared path so the previous instance sees its
        // own path again. The trim runs only when the path holds a backslash. Returning true
        // consumes the event, so super never handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(GroupFileMgrCImpl.ROOT_FILE != null && GroupFileMgrCImpl.ROOT_FILE.contains("\\")) {
                dealRootFile();
            }
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers for packets first, then reads the extras and updates the shared path. The list and
     * adapter are created here because initViews binds m_adapter to the list view.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        m_application.m_FileGroupMgrImpl.InitAppData();
        m_szTitle = getIntent().getStringExtra("titlename");
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_ulParentID = getIntent().getLongExtra("parentid", 0);
        // An empty title marks the top level, so the shared path is reset.
        if (m_szTitle == null||"".equals(m_szTitle)) {
            GroupFileMgrCImpl.ROOT_FILE="";
        }else{
            m_textTitle.setText(m_szTitle);
            // Examples: "" plus title "Docs" becomes "Docs\"; "Docs\" plus "Sub" becomes
            // "Docs\Sub\"; a non-empty path with no backslash, such as "X", gets a separator first
            // and becomes "X\Docs\".
            if(GroupFileMgrCImpl.ROOT_FILE.equals("")){
                GroupFileMgrCImpl.ROOT_FILE+=m_szTitle+"\\";
            }
            else if(GroupFileMgrCImpl.ROOT_FILE.contains("\\")){
                GroupFileMgrCImpl.ROOT_FILE+=m_szTitle+"\\";
            }else
            GroupFileMgrCImpl.ROOT_FILE += "\\"+m_szTitle+"\\";
        }
        m_fileList = new ArrayList<>();
        m_adapter = new MyFileAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = (PullRefreshListView) getViewById(R.id.list_view);
        m_textSpace=(TextView) findViewById(R.id.text_space);
        m_probarSpace=(ProgressBar) findViewById(R.id.progress_space);
        setTitle("群文件");
        setShowRight1(true);
        setTvRight1("新建");
        m_listView.setAdapter(m_adapter);


        // Pulling down restarts from offset 0. Pulling up appends the next page from the current
        // m_nIndex.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchFileList();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//进入详情
                ImsFileItem item = (ImsFileItem) m_adapter.getItem(position);
                if (item.m_ulFileType == 0L) {
                    Intent intent = new Intent(GroupFileCloudActivity.this, GroupFileDetailActivity.class);
                    intent.putExtra("type","cloud");
                    intent.putExtra("filename", item.m_szFileName);
                    intent.putExtra("fileid", item.m_ulFileID);
                    intent.putExtra("filelength", item.m_ulFileLength);
                    intent.putExtra("motifytime", item.m_ulMotifyTime);
                    intent.putExtra("groupid", item.m_ulGroupID);
                    intent.putExtra("memberid",item.m_ulMemberID);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.in_from_right, R.anim.out_to_left);
                } else if (item.m_ulFileType == 1L) {
                    Intent intent = new Intent(GroupFileCloudActivity.this, GroupFileCloudActivity.class);
                    intent.putExtra("titlename", item.m_szFileName);
                    intent.putExtra("groupid", item.m_ulGroupID);
                    intent.putExtra("parentid", item.m_ulFileID);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//删除文件夹
                final ImsFileItem item = (ImsFileItem) m_adapter.getItem(position);
                if (item.m_ulFileType == 1L) {
                    ImsGroupMemberItem	m_pmItem = m_application.GetGroupMemberItem(item.m_ulGroupID,m_application.GetLocalUserID());
                    if (item.m_ulMemberID == m_application.GetLocalUserID() ||
                            m_pmItem.m_szMemberType.equals("creator") ||
                            m_pmItem.m_szMemberType.equals("manager")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileCloudActivity.this);
                        builder.setMessage("确认删除该文件夹？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The server flag m_ulDelete must be 1 for deletion to proceed;
                                // any other value is treated as a non-empty folder.
                                if(item.m_ulDelete != 1)
                                    toast("文件夹内有文件，不能直接删除");
                                else
                                    DeleteGroupFile(""+ item.m_ulFileID,""+ item.m_ulFileType,
                                            GroupFileMgrCImpl.ROOT_FILE,""+item.m_ulGroupID,item.m_szFileName);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileCloudActivity.this);
                        builder.setMessage("只有文件夹创建者、群主、管理员才能删除文件夹!");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                    }
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the folder.
                return true;
            }
        });

        setRefresh();
    }
    /**
     * Resets the offset and sets the refresh flag before fetching, so the request starts at 0 and
     * its response replaces the list. Storage usage is reloaded at the same time.
     */
    private void setRefresh(){
        FetchGroupUsed();
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchFileList();
    }
    @Override
    public void action_Right1(View v) {
        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("文件夹名称").setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String szName = inputServer.getText().toString();
                        if (!szName.equals("")) {
                            for (ImsFileItem item : m_fileList) {
                                if (item.m_ulFileType == 1L) {
                                    if (item.m_szFileName
                                            .equalsIgnoreCase(szName)) {
                                        toast("文件夹已经存在！");
                                        return;
                                    }
                                }
                            }
                            AddGroupFile(szName);
                        } else {
                            toast("文件名不能为空");
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected void loadData() {

    }
    /**
     * Requests 10 items starting at m_nIndex for this group and parent folder. Example: the first
     * page of 10 moves m_nIndex from 0 to 10, and the next pull-up requests from 10.
     */
    public void FetchFileList(){
        IDownFile request = UtilHttpRequest.getIDownFile();
        Call<Object> call = request.FetchGroupFileList(m_application.m_szSessionId,m_nIndex,10,""+m_ulGroupID,""+m_ulParentID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList json_array) {
                List<ImsFileItem> mResult = ImsFileItem.parse(json_array);
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_fileList.clear();
                }
                // The pull indicators are stopped and hasMore is decided before the rows are
                // appended.
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)){
                    m_fileList.addAll(mResult);
                    m_nIndex = m_nIndex+mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String code) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code is handled. The list is cleared when this was a
                // refresh, and pull-up loading is switched off. m_bIsRefresh is not cleared on
                // this path, so the next successful page still replaces the list.
                if(code!=null&&code.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    if (m_bIsRefresh) {
                        m_fileList.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                    m_listView.setHasMoreData(false);
                    m_listView.setPullLoadEnabled(false);
                }
            }
        });
    }
    /**
     * Ends both the pull-down and the pull-up indicators, whichever one started the request.
     */
    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }
    /**
     * A full page of 10 or more implies more may follow, so pull-up stays enabled; a shorter page
     * ends paging. A null result marks more data without touching the pull-up setting.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listView.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listView.setHasMoreData(true);
            m_listView.setPullLoadEnabled(true);
        } else {
            m_listView.setHasMoreData(false);
            m_listView.setPullLoadEnabled(false);
        }
    }

    /**
     * Creates a folder under the current parent, sending the shared path with the request. On "ok"
     * the whole list is reloaded from offset 0 so the new folder appears in sorted position; any
     * other "ret" shows a failure toast.
     */
    public void AddGroupFile(String name){
        IDownFile Request = UtilHttpRequest.getIDownFile();
        Call<Object> call = Request.AddGroupFile(m_application.m_szSessionId, GroupFileMgrCImpl.ROOT_FILE,""+m_ulGroupID,""+m_ulParentID,name);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                if(resultMap!=null) {
                    if (resultMap.get("ret").equals("ok")) {
                        setRefresh();
                    }else {
                        toast("创建失败");
                    }
                }
            }

            @Override
            public void onFailure(String code) {

            }
        });
    }


    /**
     * Id of the latest delete request, which the success callback uses to remove the row locally.
     */
    private String m_fileIdTemp = "";
    public void DeleteGroupFile(String fileID, String filetype, String path,String groupid, String filename){
        m_fileIdTemp = fileID;
        IDownFile Request = UtilHttpRequest.getIDownFile();
        Call<Object> call = Request.DeleteGroupFile(m_application.m_szSessionId, fileID,filetype,path,""+groupid,filename);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                if(resultMap!=null) {
                    // On "ok" the row is removed locally without refetching; any other "ret" shows
                    // a failure toast.
                    if (resultMap.get("ret").equals("ok")) {
                        OnDeleteUserFile(m_fileIdTemp);
                    }else {
                        toast("删除失败");
                    }
                }
            }

            @Override
            public void onFailure(String code) {

            }
        });
    }
    /**
     * EventBus subscriber; a GROUPFILEDELETESUCCESS string triggers a full reload.
     */
    @Subscribe
    public void onEventMainThread(String model) {
        if (EventBusKey.GROUPFILEDELETESUCCESS.equals(model)) {
            setRefresh();
        }
    }


    /**
     * Fetches the group's total and used space. The ""+ concatenation turns a missing value into
     * "null", which parseLong rejects with NumberFormatException.
     */
    public void FetchGroupUsed(){
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchGroupUsed(""+m_ulGroupID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                if(resultMap!=null) {
                    if (resultMap.get("ret").equals("ok")) {
                        long space = Long.parseLong(""+resultMap.get("space"));
                        long used = Long.parseLong(""+resultMap.get("used"));
                        UpdateUserFile(space,used);
                    }else {
                        toast("获取空间大小失败");
                    }
                }
            }

            @Override
            public void onFailure(String code) {

            }
        });
    }
    /**
     * Reads m_fileList directly, so every change to the list must be followed by
     * notifyDataSetChanged. An item's id is its position.
     */
    private class MyFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_file, null);
                holder.m_imageIcon = (ImageView) convertView
                        .findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) convertView
                        .findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) convertView
                        .findViewById(R.id.text_time);
                holder.m_textSize = (TextView) convertView
                        .findViewById(R.id.text_size);
                holder.m_textUserName = (TextView) convertView.findViewById(R.id.text_user_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsFileItem Item = m_fileList.get(position);

            holder.m_textFilename.setText(Item.m_szFileName);
            // Every bound field is set on each call, because a recycled row still shows the values
            // of its previous item.
            holder.m_textUserName.setVisibility(View.VISIBLE);
            holder.m_textUserName.setText(Item.m_szUserName);
            // The modify time is taken as seconds and multiplied by 1000 to get the milliseconds
            // Date expects.
            Date datemotify = new Date(Item.m_ulMotifyTime * 1000);
            holder.m_textTime.setText(m_sdf.format(datemotify));
            if (Item.m_ulFileType == 1L) {// 文件夹
                holder.m_imageIcon
                        .setImageResource(R.mipmap.icon_small_folder);
                // Folders get an empty size so that a recycled row does not keep a file's size.
                holder.m_textSize.setText("");
            } else {// 文件
                holder.m_imageIcon
                        .setImageResource(FileTool.getFileSmallIcon(
                                GroupFileCloudActivity.this,
                                Item.m_szFileName));
                holder.m_textSize.setText(CMTool
                        .getFileSize(Item.m_ulFileLength));
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textUserName;
            TextView m_textSize;
        }
    }
}
