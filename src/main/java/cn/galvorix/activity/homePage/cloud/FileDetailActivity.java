/*
 * Shows one file's details and offers two actions, chosen by the "type" extra. A "download" file
 * is opened or deleted. A "local" file is opened or uploaded to the cloud disk. A "cloud" file is
 * opened if a downloaded copy exists, otherwise queued for download, and can also be deleted.
 * initVariables reads the extras and registers the activity for packets. initViews binds the
 * widgets and calls PrepareUI, which needs those extras already read. onDestroy unregisters the
 * activity. Deleting a cloud file goes through the file manager and an HTTP call. A DEL_USER_FILE
 * packet for the same id shows a confirmation dialog.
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
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.interfaces.IUploadFile;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.FileTool;
import cn.galvorix.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Receives command packets through OnC2SReceivedPacket while registered with the application, from
 * initVariables until onDestroy.
 */
public class FileDetailActivity extends BaseActivity implements IPacketNotify {
    /**
     * Must be present, because PrepareUI calls equals on it. Only "download", "local" and "cloud"
     * give the action rows click handlers.
     */
    private String m_szType;
    private String m_szFileName;
    /**
     * Read only by the download and local branches, which build a File from it.
     */
    private String m_szFilePath;
    /**
     * Compared with the fileid attribute of incoming delete packets, and put into the event posted
     * after a successful delete.
     */
    private long m_ulFileID;
    private long m_ulFileLength;
    private long m_ulMotifyTime;
    private MyApplication m_application;
    private TextView m_textDownload;
    /**
     * The "delete" row is reused for whichever second action the type needs; in local mode it
     * becomes the upload button.
     */
    private TextView m_textDelete;
    private LinearLayout m_layoutDelete;
    private LinearLayout m_layoutDownload;
    private ImageView m_imgDownload;
    private ImageView m_imgDelete;
    private ImageView m_imageIcon;
    private TextView m_textFileName;
    private TextView m_textFileSize;

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_detail;
    }

    @Override
    protected void initVariables(){
        m_application = (MyApplication) getApplication();
        // Registering here lets the application call OnC2SReceivedPacket until onDestroy removes
        // this listener.
        m_application.AddPacketNotifyListener(this);

        // 获取参数
        Intent intent = getIntent();
        m_szType = intent.getStringExtra("type");
        m_szFileName = intent.getStringExtra("filename");
        // Numeric extras fall back to 0 when the caller does not send them.
        m_ulFileID = intent.getLongExtra("fileid", 0);
        m_ulFileLength = intent.getLongExtra("filelength", 0);
        m_ulMotifyTime = intent.getLongExtra("motifytime", 0);
        m_szFilePath = intent.getStringExtra("filepath");
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        setTitle("我的文件");
        //绑定widget
        m_textDownload = (TextView) getViewById(R.id.text_download);
        m_textDelete = (TextView) getViewById(R.id.text_delete);
        m_layoutDelete = (LinearLayout) getViewById(R.id.layout_delete);
        m_layoutDownload = (LinearLayout) getViewById(R.id.layout_download);
        m_imgDownload = (ImageView) getViewById(R.id.img_download);
        m_imgDelete = (ImageView) getViewById(R.id.img_delete);

        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileSize = (TextView) findViewById(R.id.text_size);

        // PrepareUI reads m_szType and touches every bound widget, so it runs only after both are
        // set.
        PrepareUI();
    }

    @Override
    protected void loadData(){
        updateSuccessView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Without this, the application would keep notifying, and keep a reference to, an activity
        // that has been destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    // 准备UI控件
    private void PrepareUI()
    {
        // Download mode works on a file already saved on the device: the left row opens it and the
        // right row deletes it.
        if (m_szType.equals("download"))
        {
            m_textDownload.setText("打开");
            m_textDelete.setText("删除");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);



            // Icon, name and size come from the file on disk; File.length() gives 0 if the path
            // does not exist.
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));


            // 打开
            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If no installed app handles this file type, the toast asks the user to
                        // install one instead of letting the exception escape.
                        FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            // 删除
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The saved copy is removed by file name only, then the screen closes
                            // with a slide that looks like going back.
                            m_application.m_FileMgrImpl.DeleteDownloadFile(file.getName());
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);           //Activity转换动画
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }
        else if (m_szType.equals("local"))
        {
            m_textDownload.setText("打开");
            m_textDelete.setText("上传至网盘");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_upload_cloud);


            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));

            // 打开
            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            // 上传
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FetchFileIsrepeat(file);
                }
            });
        }
        else if (m_szType.equals("cloud"))
        {
            m_textDelete.setText("删除");
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);


            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));

            // 构造云盘文件项
            final ImsFileItem fileItem = new ImsFileItem();
            fileItem.m_szFileName = m_szFileName;
            fileItem.m_ulFileID = m_ulFileID;
            fileItem.m_ulFileLength = m_ulFileLength;
            fileItem.m_ulMotifyTime = m_ulMotifyTime;
            fileItem.m_ulUserID = m_application.GetLocalUserID();

            // A non-null result means a copy with the same name was already downloaded, so the
            // left row opens it rather than downloading again.
            final File file = m_application.m_FileMgrImpl.GetDownloadFile(m_szFileName);
            if (file != null)
            {
                m_textDownload.setText("已下载，点击打开");
                m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
                // 打开
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            toast("无法打开该文件，请安装相关应用");
                        }
                    }
                });

            }
            else
            {
                m_textDownload.setText("下载至手机");
                m_imgDownload.setImageResource(R.mipmap.icon_download_cloud);
                // 下载
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download is queued first; then the download screen opens and this
                        // one finishes, so Back does not return here.
                        m_application.m_FileMgrImpl.RequestDownloadNew(fileItem);
                        Intent intent = new Intent(FileDetailActivity.this, FileDownloadActivity.class);
                        intent.putExtra("type", false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);           //Activity转换动画
                        finish();
                    }
                });
            }

            // 删除
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The file manager is told first, and then the server is asked through
                            // the HTTP call below.
                            m_application.m_FileMgrImpl.DeleteUserFile(fileItem);

                            // The id becomes text by concatenation, for example 42 becomes "42".
                            DeleteUserFile(""+fileItem.m_ulFileID,fileItem.m_szFileName);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }
    }

    /**
     * Sends the session id, the file id string (passed as uid) and the name to the delete
     * endpoint. On success it uses m_ulFileID, not the uid argument, to update state.
     */
    private void DeleteUserFile(String uid,String filename){
        IUploadFile iUploadFile = UtilHttpRequest.getIUploadFile();
        final MyApplication application = (MyApplication)getApplication();

        String id = application.m_szSessionId;
        Call<Object> call = iUploadFile.DeleteUserFile(id,uid,filename);
        UtilModel.FetchMap(this,call,new ResultStringCallBack(){
            @Override
            public void onSuccess(Map<String, String> map){
                // A null map is ignored. The "ret" key must be present, since equals is called on
                // its value.
                if(map!=null){
                    String result = map.get("ret");
                    if(result.equals("ok")){
                        // On "ok", the manager drops the entry by id. An ImsFileItem carrying only
                        // that id is posted on the default EventBus so subscribers can react, and
                        // then the screen closes.
                        m_application.m_FileMgrImpl.OnDeleteUserFileNew(m_ulFileID);
                        ImsFileItem imsFileItem = new ImsFileItem();
                        imsFileItem.m_ulFileID = m_ulFileID;
                        EventBus.getDefault().post(imsFileItem);
                        toast("删除成功");
                        finish();
                    }else if(result.equals("exist")){
                        toast("提交失败");
                    }else{
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String str) {

            }
        });
    }

    /**
     * Filters by namespace and command; only XNS_IM_UF with DEL_USER_FILE is handled, and every
     * other packet is ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // 解析命令码
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        // 处理云盘文件删除
        if (szXNS.equals("XNS_IM_UF") && szCmd.equals("DEL_USER_FILE"))
        {
            OnDelete(InCmdPacket);
        }
    }

    // 删除文件的回调
    private void OnDelete(CmdPacket inCmdPacket)
    {
        // 删除成功的文件是否是当前文件
        long ulFileID = inCmdPacket.GetAttribUL("fileid");
        // Delete packets for other files are ignored. A match shows a dialog, and confirming it
        // closes the screen.
        if (ulFileID == m_ulFileID)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("文件删除");
            builder.setMessage("文件删除成功");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });

            builder.create();
            builder.show();
        }
    }

    /**
     * The return code of RequestUploadNew picks the outcome: 0 started, 1 already in the cloud, 2
     * not enough space. Any other value does nothing.
     */
    private void upLoadFile(File file){
        short retVal = m_application.m_FileMgrImpl.RequestUploadNew(file);
        if (retVal == 0)
        {
            toast("文件开始上传");
            Intent intent = new Intent(FileDetailActivity.this, FileLocalActivity.class);
            // Brings an existing FileLocalActivity in the task to the front instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type", false);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);           //Activity转换动画
            finish();
        }
        else if (retVal == 1)
        {
            toast("该文件已存在网盘中");
        }
        else if (retVal == 2)
        {
            toast("您的网盘空间容量不足");
        }
    }

    /**
     * Asks the server whether this user already has a cloud file with this name. Only an "ok"
     * reply goes on to upLoadFile; "repeat" reports a duplicate, and any other reply or a request
     * failure asks the user to retry.
     */
    public void FetchFileIsrepeat(final File file){


        Call<Object> call = UtilHttpRequest.getIDownFile()
                .FetchFileIsrepeat(m_application.GetLocalUserID(),file.getName());
        UtilModel.FetchMap(this,call,new ResultStringCallBack(){
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");

                // Putting the constant first means a missing "ret" value falls through to the
                // retry toast.
                if("ok".equals(ret)){
                    upLoadFile(file);
                }else if("repeat".equals(ret)){
                    toast("该文件已存在网盘中");
                }else{
                    toast("获取网络数据失败，请重试");
                }
            }

            @Override
            public void onFailure(String str) {
                toast("获取网络数据失败，请重试");
            }
        });

    }
}
