/*
 * Shows the details of a single group file and offers two actions on it. The "type" extra picks
 * one of three modes: a copy already downloaded to the device, a local file that can be uploaded,
 * or a file stored in the group cloud. initVariables copies the intent extras into fields.
 * PrepareUI then sets the labels, icons and click handlers of the two action buttons for the
 * chosen mode. Deleting a cloud file goes through a role check, a confirmation dialog, a server
 * call and a success dialog that posts an EventBus event. Uploading a local file first asks the
 * server whether the name already exists.
 */
package cn.galvorix.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.impl.GroupFileMgrCImpl;
import cn.galvorix.view.FileTool;
import cn.galvorix.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class GroupFileDetailActivity extends BaseActivity {
    /**
     * Application object holding the shared file and group managers that every action in this
     * screen calls into.
     */
    private MyApplication m_app;

    /**
     * Selects the mode built by PrepareUI: "download", "local" or "cloud"; any other value leaves
     * both buttons without click handlers.
     */
    private String m_szType;
    private String m_szFileName;
    /**
     * Cloud-mode metadata copied into the ImsFileItem; each falls back to 0 when its extra is
     * absent.
     */
    private long m_ulFileID;
    private long m_ulFileLength;
    private long m_ulMotifyTime;

    private long m_ulGroupID;
    /**
     * Compared against the local user id to decide whether deleting a cloud file needs a creator
     * or manager role.
     */
    private long m_ulMemberID;
    /**
     * Read only in the download and local modes, where the file is on the device.
     */
    private String m_szFilePath;

    /**
     * The two action buttons: "Up" opens or downloads the file, and "Delete" deletes or uploads
     * it, depending on the mode.
     */
    private LinearLayout m_layoutDelete;
    private LinearLayout m_layoutUp;
    private TextView m_textDe;
    private TextView m_textUp;
    private ImageView m_imgDe;
    private ImageView m_imgUp;

    private ImageView m_imageIcon;
    private TextView m_textFileName;
    private TextView m_textFileSize;

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_detail;
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication) getApplication();
        Intent intent = getIntent();
        m_szType = intent.getStringExtra("type");
        m_szFileName = intent.getStringExtra("filename");
        m_ulFileID = intent.getLongExtra("fileid", 0);
        m_ulFileLength = intent.getLongExtra("filelength", 0);
        m_ulMotifyTime = intent.getLongExtra("motifytime", 0);
        m_szFilePath = intent.getStringExtra("filepath");

        m_ulGroupID = intent.getLongExtra("groupid", 0);
        m_ulMemberID = intent.getLongExtra("memberid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Title text meaning "My files".
        setTitle("我的文件");
        m_layoutDelete = getViewById(R.id.layout_delete);
        m_layoutUp = getViewById(R.id.layout_download);
        m_textDe = getViewById(R.id.text_delete);
        m_textUp = getViewById(R.id.text_download);
        m_imgDe = getViewById(R.id.img_delete);
        m_imgUp = getViewById(R.id.img_download);
        m_layoutDelete = getViewById(R.id.layout_delete);

        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileSize = (TextView) findViewById(R.id.text_size);
        // PrepareUI reads the fields filled from the intent extras, so those must already be set
        // when the views are initialised.
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void PrepareUI() {
        // The type extra must be present, because equals is called on it directly.
        if (m_szType.equals("download")) {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);

            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);

            // File.length() returns 0 for a missing path, so a vanished file shows a zero size
            // instead of failing.
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));

            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The catch turns "no installed app can open this file" into a toast
                        // instead of a crash.
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Only the local downloaded copy, looked up by file name, is removed;
                            // no server request is made. The screen then closes with the backward
                            // slide animation.
                            m_app.m_FileGroupMgrImpl.DeleteDownloadFile(file.getName());
                            GroupFileDetailActivity.this.finish();
                            GroupFileDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    // A null listener means the cancel button only dismisses the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();

                }
            });

        } else if (m_szType.equals("local")) {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
            // In local mode the second button becomes an upload action rather than a delete
            // action.
            m_textDe.setText("上传至网盘");
            m_imgDe.setImageResource(R.mipmap.icon_upload_cloud);
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));

            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The duplicate-name check runs first; the upload itself starts only if the
                    // server answers "ok".
                    FetchFileIsrepeat(file);
                }
            });
        } else if (m_szType.equals("cloud")) {
            // In cloud mode the name and size come from the extras rather than from disk, because
            // the file may not exist locally.
            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);

            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this, m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));

            // Describes the cloud file for the download and delete requests. m_ulUserID is set to
            // the local user, not to the uploader.
            final ImsFileItem fileItem = new ImsFileItem();
            fileItem.m_szFileName = m_szFileName;
            fileItem.m_ulFileID = m_ulFileID;
            fileItem.m_ulFileLength = m_ulFileLength;
            fileItem.m_ulMotifyTime = m_ulMotifyTime;
            fileItem.m_ulUserID = m_app.GetLocalUserID();
            fileItem.m_ulGroupID = m_ulGroupID;
            fileItem.m_szPath = GroupFileMgrCImpl.ROOT_FILE;
            String szFilename = m_szFileName;
            // Keeps only the part after the last backslash. For example, "docs\\2023\\report.pdf"
            // becomes "report.pdf", which is the name the download store is keyed by.
            if (szFilename != null && szFilename.contains("\\")) {
                int istart = szFilename.lastIndexOf("\\");
                szFilename = szFilename.substring(istart + 1, szFilename.length());
            }
            // A non-null result means a downloaded copy exists, so the button opens it instead of
            // downloading again.
            final File file = m_app.m_FileGroupMgrImpl.GetDownloadFile(szFilename);
            if (file != null) {
                m_textUp.setText("已下载，点击打开");
                m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FileIntentBuilder.viewFile(GroupFileDetailActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            toast("无法打开该文件，请安装相关应用");
                        }
                    }
                });
            } else {
                m_textUp.setText("下载至手机");
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues the download, then opens the download list for this group.
                        // finish() keeps Back from returning to this screen.
                        m_app.m_FileGroupMgrImpl.RequestDownload(fileItem);
                        Intent intent = new Intent(GroupFileDetailActivity.this, GroupFileDownloadActivity.class);
                        intent.putExtra("groupid", m_ulGroupID);
                        intent.putExtra("type", false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                });
            }

            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: if the local user is 7 and memberid is 7, the delete goes ahead
                    // directly. If memberid is 9, the local user's role in the group decides.
                    if (fileItem.m_ulUserID != m_ulMemberID) {
                        ImsGroupMemberItem item = m_app.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID, m_app.GetLocalUserID());
                        // Only the "creator" and "manager" roles may delete another member's file.
                        if (item.m_szMemberType.equals("creator") || item.m_szMemberType.equals("manager")) {
                            deleteFile(fileItem);
                        } else {
                            NotDeleteFile();
                        }
                    } else {
                        deleteFile(fileItem);
                    }
                }
            });
        }
    }

    /**
     * Informational dialog stating that only the uploader, the group owner or a manager can
     * delete; both buttons only dismiss it.
     */
    private void NotDeleteFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("只有文件上传者、群主、管理员才能删除文件!");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    /**
     * Asks for confirmation; the server request is sent only after the positive button is pressed.
     */
    private void deleteFile(final ImsFileItem fileItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除该文件？");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The numeric fields are sent as strings. For example, a file id of 42 becomes
                // "42", and the path is always the root folder constant.
                DeleteGroupFile("" + fileItem.m_ulFileID, "" + fileItem.m_ulFileType, GroupFileMgrCImpl.ROOT_FILE, "" + fileItem.m_ulGroupID,
                        fileItem.m_szFileName);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    /**
     * Shown only after the server returns "ok". Confirming it notifies other screens and closes
     * this one.
     */
    private void OnDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("文件删除");
        builder.setMessage("文件删除成功");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Posted on the default bus so that subscribed screens, such as the file list, can
                // react to the deletion.
                EventBus.getDefault().post(EventBusKey.GROUPFILEDELETESUCCESS);
                GroupFileDetailActivity.this.finish();
                GroupFileDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sends the delete request with the current session id and routes the reply through
     * UtilModel.FetchMap.
     */
    public void DeleteGroupFile(final String fileId, final String type, final String path, final String groupid, final String filename) {
        IDownFile iDownFile = UtilHttpRequest.getIDownFile();
        Call<Object> call = iDownFile.DeleteGroupFile(MyApplication.m_szSessionId, fileId, type, path, "" + groupid, filename);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map produces no message at all.
                if (map != null) {
                    String szResult = map.get("ret");
                    // Writing the constant first means a missing "ret" key is treated as a failure
                    // rather than throwing.
                    if ("ok".equals(szResult)) {
                        OnDelete();
                    } else {
                        toast("删除失败");
                    }
                }
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * Result codes of RequestUpload: 0 means started, 1 means already in the cloud, 2 means not
     * enough quota; any other value shows nothing.
     */
    private void upLoadFile(final File file) {
        short res = m_app.m_FileGroupMgrImpl.RequestUpload(this, file, m_ulGroupID);
        if (res == 0) {
            toast("文件开始上传");
            Intent intent = new Intent(this, GroupFileLocalActivity.class);
            // Brings an existing GroupFileLocalActivity to the front instead of stacking a new
            // copy, then this screen finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type", false);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        } else if (res == 1) {
            toast("该文件已存在网盘中");
        } else if (res == 2) {
            toast("您的网盘空间容量不足");
        }
    }

    /**
     * Asks the server whether this group already holds a file with the same name before the upload
     * is requested.
     */
    public void FetchFileIsrepeat(final File file) {
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchGroupFileIsrepeat(m_ulGroupID, file.getName());
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String res = map.get("ret");
                // "ok" starts the upload, "repeat" reports a duplicate, and any other reply is
                // shown as a network error.
                if ("ok".equals(res)) {
                    upLoadFile(file);
                } else if ("repeat".equals(res)) {
                    toast("该文件已存在网盘中");
                } else {
                    toast("获取网络数据失败，请重试");
                }
            }

            @Override
            public void onFailure(String string) {
                // Transport failures show the same retry message as an unexpected reply.
                toast("获取网络数据失败，请重试");
            }
        });
    }
}
