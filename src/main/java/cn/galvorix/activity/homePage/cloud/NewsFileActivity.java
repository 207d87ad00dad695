/*
 * Screen for a file attached to a news item. It takes the name, path, length and IDs from the
 * launching Intent and shows the name and formatted size. Forward calls an HTTP endpoint that
 * copies the file into the user's cloud space and toasts according to the "ret" value. Cloud opens
 * FileCloudActivity. Download asks for storage permission, queues the file with the application's
 * file manager and opens FileDownloadActivity. From initVariables until onDestroy, the activity is
 * also a packet listener and reacts to GET_USER_FILE and FORWARD_REQ.
 */
package cn.galvorix.activity.homePage.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class NewsFileActivity extends BaseActivity implements IPacketNotify {

    private Button m_btnForward;
    private Button m_btnCloud;
    private Button m_btnDownload;
    private TextView m_textFileName;
    private TextView m_textFileLength;

    private MyApplication m_application;
    private String m_szFileName;
    private String m_szFilePath;
    private long m_ulFileLength;
    private long m_ulFileID;
    private long m_ulNewsID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initVariables, so the application stops delivering
        // packets to this destroyed activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        Intent intent = getIntent();
        // A missing extra becomes 0 for the IDs and length, and null for the name and path.
        m_ulNewsID = intent.getLongExtra("newsid", 0);
        m_ulFileID = intent.getLongExtra("fileid", 0);
        m_ulFileLength = intent.getLongExtra("filelength", 0);
        m_szFileName = intent.getStringExtra("filename");
        m_szFilePath = intent.getStringExtra("filepath");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnForward = (Button) findViewById(R.id.button_forward);
        m_btnCloud = (Button) findViewById(R.id.button_cloud);
        m_btnDownload = (Button) findViewById(R.id.button_download);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileLength = (TextView) findViewById(R.id.text_filelength);
        setTitle("附件下载");
        // Reads the Intent again rather than the fields, but the values match those stored in
        // initVariables.
        m_textFileName.setText(getIntent().getStringExtra("filename"));
        long ulFileLength = getIntent().getLongExtra("filelength", 0);
        // A missing length extra is shown as the formatted size of 0.
        m_textFileLength.setText(String.format("( 文件大小：%s )", CMTool.getFileSize(ulFileLength)));
        m_btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDownFile iDownFile = UtilHttpRequest.getIDownFile();
                // The request carries the session ID, the file name and the news ID. The file ID
                // is not part of it.
                Call<Object> call = iDownFile.uploadNewsFile(MyApplication.m_szSessionId, m_szFileName, m_ulNewsID);
                UtilModel.FetchMap(NewsFileActivity.this, call, new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // "ok" means the copy was made; FILE_EXIST and OUT_OF_SAPCE get their own
                        // messages. Any other ret value gets the same generic server-error toast
                        // as a failed call.
                        if (map.get("ret").equals("ok")) {
                            NewsFileActivity.this.toast("已转发到您的云空间，点击云空间查看");
                        } else if (map.get("ret").equals("FILE_EXIST")) {
                            NewsFileActivity.this.toast("该文件已存在网盘中");
                        } else if (map.get("ret").equals("OUT_OF_SAPCE")) {
                            NewsFileActivity.this.toast("您的网盘空间容量不足");
                        } else {
                            NewsFileActivity.this.toast("服务器异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        NewsFileActivity.this.toast("服务器异常，请重试！");
                    }
                });
            }
        });
        m_btnCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsFileActivity.this, FileCloudActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest permissionUtil = PermissionRequest.getPermissionUtil();
                permissionUtil.requestExternalStorge(NewsFileActivity.this, new PermissionRequest.PermissionCallback() {
                    // Both callbacks check WRITE_EXTERNAL_STORAGE again and run identical steps.
                    // The download goes ahead whenever that permission is held, whichever callback
                    // fires.
                    @Override public void onSuccessful(List grantedPermissions) {
                        if (AndPermission.hasPermission(NewsFileActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            ImsNewsFile newsfile = new ImsNewsFile();
                            newsfile.m_strFileName = m_szFileName;
                            newsfile.m_strFilePath = m_szFilePath;;
                            newsfile.m_ulFileLength = m_ulFileLength;

                            newsfile.m_ulNewsID = m_ulNewsID;
                            // The ImsNewsFile carries only the name, path, length and news ID. It
                            // is queued before FileDownloadActivity opens with "type" set to
                            // false.
                            m_application.m_FileMgrImpl.RequestDownloadNew(newsfile);

                            Intent intentgo = new Intent(NewsFileActivity.this, FileDownloadActivity.class);
                            intentgo.putExtra("type", false);
                            startActivity(intentgo);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            CMTool.toast("您拒绝了读取存储的权限");
                        }
                    }

                    @Override
                    public void onFailure(List grantedPermissions) {
                        if (AndPermission.hasPermission(NewsFileActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        ImsNewsFile newsfile = new ImsNewsFile();
                            newsfile.m_strFileName = m_szFileName;
                            newsfile.m_strFilePath = m_szFilePath;;
                            newsfile.m_ulFileLength = m_ulFileLength;

                            newsfile.m_ulNewsID = m_ulNewsID;
                            m_application.m_FileMgrImpl.RequestDownloadNew(newsfile);

                            Intent intentgo = new Intent(NewsFileActivity.this, FileDownloadActivity.class);
                            intentgo.putExtra("type", false);
                            startActivity(intentgo);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            CMTool.toast("您拒绝了读取存储的权限");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; all the data came from the Intent in initVariables.
        updateSuccessView();
    }

    /**
     * Matches by file name only, so any incoming file with the same name triggers this toast.
     */
    private void OnGetUserFile(CmdPacket inCmdPacket) {
        String szFileName = inCmdPacket.GetAttrib("filename");
        if (szFileName.equals(m_szFileName)) {
            toast("已转发到您的云空间，点击云空间查看");
        }
    }

    /**
     * Only "ok" changes state: it adds the file to the manager's user file list and reports a
     * forward for this file ID. Codes other than the three listed are ignored.
     */
    private void OnForwardReq(CmdPacket InCmdPacket) {
        String strErrCode = InCmdPacket.GetAttrib("errcode");
        if (strErrCode.equals("file_exist")) {
            toast("您已转发过该文件");
        } else if (strErrCode.equals("error")) {
            toast("文件错误，暂时无法转发");
        } else if (strErrCode.equals("ok")) {
            m_application.m_FileMgrImpl.AddUserFile(m_szFileName, m_ulFileLength);

            m_application.m_FileMgrImpl.ForwardNewsFileCount(m_ulFileID);
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // The application passes every packet to each listener. Only the two XNS and command pairs
        // below are handled, and the rest are ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM_UF")) {
            if (szCmd.equals("GET_USER_FILE")) {
                OnGetUserFile(InCmdPacket);
            }
        } else if (szXNS.equals("XNS_FS_NF")) {
            if (szCmd.equals("FORWARD_REQ")) {
                OnForwardReq(InCmdPacket);
            }
        }
    }
}
