/*
 * Shows and edits the signed-in user's profile. On every resume it fills text rows from the
 * application's local user record. Each row opens an editor screen, a region picker, a QR card
 * dialog or an avatar chooser. Avatar changes go out through startActivityForResult and come back
 * to onActivityResult. There, gallery and camera images go on to CropImageActivity, and the
 * cropped result is saved, uploaded and sent as a local packet. The activity also registers with
 * MyApplication as a packet listener, so OnC2SReceivedPacket can refresh the view. m_flag,
 * m_szBigPath and the static temp file name carry state from a sub-screen's launch to the handling
 * of its result.
 */
package cn.galvorix.activity.mine.info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.dealhead.CropImageActivity;
import cn.galvorix.view.dealhead.ModifyAvatarDialog;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SetUserInfoActivity extends BaseActivity implements IPacketNotify  {

    /**
     * Set in initVariables. It holds the local user record, the packet listener list and the IM
     * implementation used throughout, so it must be set before onResume calls UpdateUserInfo.
     */
    private MyApplication m_application;
    private RelativeLayout m_layoutNicknameSet,m_layoutRealnameSet,m_layoutGenderSet,
            m_layoutTelephoneSet,m_layoutCellphoneSet,m_layoutEmailSet,m_layoutThemeSet,
            m_layoutAddressSet,m_layoutLocationSet,m_layoutHeaderViewSet,m_layoutScan;
    private TextView m_TextNickname,m_TextRealname,m_TextGender,m_TextAddress,
            m_TextTelephone,m_TextCellphone,m_TextEmail,m_TextLocation, m_textTheme;
    /**
     * Snapshot of the local user taken by UpdateUserInfo. It is null until the first resume, or
     * while the application has no local user, so the click handlers that read it check for null
     * first.
     */
    private ImsUserInfo m_userInfo;
    private ImageView m_headerView;

    /* 拍照的照片存储位置 */
    private static String m_szLocalTempImageFileName = "";  // 照相临时文件名
    public static final String IMAGE_PATH = CMTool.PIC_DIR;

    /**
     * Resolved once when the class loads. Camera shots are written under FILE_PIC_SCREENSHOT,
     * which is the external storage root, then PIC_DIR, then images/screenshots.
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");
    /**
     * Request codes that startActivityForResult passes and onActivityResult matches: 4 is a
     * default picture, 5 a gallery image, 6 a camera shot and 7 a finished crop.
     */
    private static final int FLAG_CHOOSE_DEFAULT = 4;
    private static final int FLAG_CHOOSE_IMG = 5;
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static final int FLAG_MODIFY_FINISH = 7;
    /**
     * Set to true once a cropped avatar comes back. onGetHeaderPhoto writes received image bytes
     * to disk only while it is true.
     */
    private boolean m_flag;
    /**
     * Path of the large cropped image, taken from CropImageActivity's "bigpath" extra. Any
     * non-empty value makes onGetHeaderPhoto upload that file.
     */
    private String m_szBigPath;
    private static final int RESULT_CROP_IMAGE = 1000;
    /**
     * True while the QR card dialog is showing, so repeated taps on the scan row cannot stack
     * dialogs. The dialog's dismiss listener clears it.
     */
    private boolean m_isShowDlg;


    @Override
    public int getMainLayout() {
        return R.layout.activity_set_personal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes edits made in SetTextActivity, SetGenderActivity or
        // SetRegionActivity show up as soon as the user comes back here.
        UpdateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariables, so the application stops calling back into
        // an activity that has been destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registering here lets OnC2SReceivedPacket receive header and profile packets while this
        // screen exists.
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人信息");

        m_layoutNicknameSet = (RelativeLayout)findViewById(R.id.userset_nickname_layout);
        m_layoutRealnameSet = (RelativeLayout)findViewById(R.id.userset_realname_layout);
        m_layoutGenderSet = (RelativeLayout)findViewById(R.id.userset_gender_layout);
        m_layoutLocationSet = (RelativeLayout)findViewById(R.id.userset_location_layout);
        m_layoutAddressSet = (RelativeLayout)findViewById(R.id.userset_address_layout);
        m_layoutTelephoneSet = (RelativeLayout)findViewById(R.id.userset_telephone_layout);
        m_layoutCellphoneSet = (RelativeLayout)findViewById(R.id.userset_cellphone_layout);
        m_layoutEmailSet = (RelativeLayout)findViewById(R.id.userset_email_layout);
        m_layoutThemeSet = (RelativeLayout)findViewById(R.id.userset_theme_layout);
        m_layoutHeaderViewSet = (RelativeLayout)findViewById(R.id.userset_headview_layout);
        m_layoutScan = (RelativeLayout)getViewById(R.id.set_scan_layout);

        m_headerView = (ImageView)findViewById(R.id.view_header);
        m_TextNickname = (TextView)findViewById(R.id.set_nickname_text);
        m_TextRealname = (TextView)findViewById(R.id.set_realname_text);
        m_TextGender = (TextView)findViewById(R.id.set_gender_text);
        m_TextLocation = (TextView)findViewById(R.id.set_location_text);
        m_TextAddress = (TextView)findViewById(R.id.set_address_text);
        m_TextTelephone = (TextView)findViewById(R.id.set_telephone_text);
        m_TextCellphone = (TextView)findViewById(R.id.set_cellphone_text);
        m_TextEmail    = (TextView)findViewById(R.id.set_email_text);
        m_textTheme = findViewById(R.id.set_theme);

        InitListeners();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Copies fields from the application's current local user into the rows. If there is no local
     * user, the rows keep whatever text they already showed.
     */
    private void UpdateUserInfo(){
        m_userInfo = m_application.GetLocalUserInfo();

        if ( m_userInfo != null ){
            m_TextNickname.setText(m_userInfo.m_szNickName);
            m_TextRealname.setText(m_userInfo.m_szRealName);
            // Any gender value other than IMS_USER_GENDER_MAN is shown as 女, so an unset value
            // also reads as female.
            m_TextGender.setText(m_userInfo.m_usGender == Cmd.IMS_USER_GENDER_MAN ? "男" : "女");
            // The three parts are joined with no separator. For example, province "A", city "B"
            // and region "C" show as "ABC".
            m_TextLocation.setText(m_userInfo.m_szProvince + m_userInfo.m_szCity + m_userInfo.m_szRegion);
            m_TextAddress.setText(m_userInfo.m_szAddress);
            m_TextTelephone.setText(m_userInfo.m_szTelephone);
            m_TextCellphone.setText(m_userInfo.m_szMobile);
            m_TextEmail.setText(m_userInfo.m_szEmail);

            m_textTheme.setText(m_userInfo.m_szTheme);


            ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
        }
    }

    /**
     * Opens the shared text editor. sType, sent as the "SET_TYPE" extra, tells it which field to
     * edit, using the codes from InitListeners: 0 theme, 1 nickname, 2 real name, 3 address, 4
     * telephone, 5 cellphone, 6 email.
     */
    private void OnShowSetTextActivity(short sType){
        Intent Intent = new Intent(SetUserInfoActivity.this, SetTextActivity.class);
        Intent.putExtra("SET_TYPE", sType);

        startActivity(Intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    private void OnShowSetGenderActivity(){
        Intent Intent = new Intent(SetUserInfoActivity.this, SetGenderActivity.class);

        startActivity(Intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * Gives every row its click action. The text fields share SetTextActivity, while gender and
     * region have their own screens. The scan row opens a QR card dialog and the header row opens
     * the avatar chooser.
     */
    private void InitListeners() {

        m_layoutNicknameSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)1);
            }
        });

        m_layoutRealnameSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)2);
            }
        });

        m_layoutAddressSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)3);
            }
        });

        m_layoutTelephoneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)4);
            }
        });

        m_layoutCellphoneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)5);
            }
        });

        m_layoutEmailSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)6);
            }
        });

        m_layoutThemeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity((short)0);
            }
        });

        m_layoutGenderSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetGenderActivity();
            }
        });

        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold: no card is already open, and a user record is loaded,
                // because the card text and the QR content both need its fields and ID.
                if ( !m_isShowDlg && m_userInfo != null ){

                    // Inflated with a null parent because this view becomes the dialog window's
                    // content further down.
                    View viewScan = LayoutInflater.from(SetUserInfoActivity.this).inflate(R.layout.scan_dialog, null);
                    ImageView imageView = viewScan.findViewById(R.id.image_scan);
                    ImageView userHeaderView = viewScan.findViewById(R.id.view_header);
                    TextView m_textAccount        = (TextView)getViewById(viewScan,R.id.text_account);
                    TextView m_textNickname     = (TextView)getViewById(viewScan,R.id.text_nickname);
                    TextView m_textRealName        = (TextView)getViewById(viewScan,R.id.text_real_name);

                    if ( m_userInfo != null ){
                        ImageLoaderUtil.setHeader(userHeaderView, m_userInfo);

                        m_textAccount.setText("账号：" + m_userInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_userInfo.m_szNickName);
                        m_textRealName.setText("实名："+m_userInfo.m_szRealName);
                    }

                    // The cached QR image is keyed by user ID, for example
                    // PIC_DIR/user/42-scan.bmp. The outer check ensures m_userInfo is set here.
                    String path =  String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp","user",m_userInfo.m_ulUserID,"scan");
                    File file = new File(path);
                    // A cached bitmap is reused when present. Otherwise a QR code for an address
                    // that carries the user ID is generated, saved through CMTool.saveUserBitmap
                    // under that ID, and shown.
                    if ( file.exists() ){
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        try {
                            Bitmap bitmap = CMTool.Create2DCode(SetUserInfoActivity.this,"http://app.example/site_app/edm.aspx?id=87&userid="+m_userInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap,m_userInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                    }

                    final Dialog cardDLG = new AlertDialog.Builder(SetUserInfoActivity.this).create();
                    cardDLG.show();
                    // Set right after show() so that a second tap before dismissal is ignored by
                    // the check at the top of this handler.
                    m_isShowDlg = true;
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_isShowDlg = false;
                        }
                    });

                    // AlertDialog builds its own layout when it is first shown, so the custom view
                    // goes onto its window only after show(). Setting it before show() would leave
                    // it replaced by the default layout.
                    cardDLG.getWindow().setContentView(viewScan);
                }

            }
        });

        m_layoutLocationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(SetUserInfoActivity.this, SetRegionActivity.class);

                // The current region goes to the picker so it can preselect it. This assumes
                // m_userInfo was loaded in onResume; otherwise no region is passed.
                if ( m_userInfo != null ){
                    Intent.putExtra("province",m_userInfo.m_szProvince);
                    Intent.putExtra("city",m_userInfo.m_szCity);
                    Intent.putExtra("region",m_userInfo.m_szRegion);
                }

                // The region picker saves its result elsewhere. This screen picks up the change
                // through the reload in onResume.
                startActivity(Intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        m_layoutHeaderViewSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous subclass of ModifyAvatarDialog that supplies the three picture
                // sources. Each one dismisses the chooser first, then starts a sub-screen whose
                // result reaches onActivityResult under its own request code.
                ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(SetUserInfoActivity.this) {
                    @Override
                    public void doGoToDefault() {
                        dismiss();
                        Intent Intent = new Intent(SetUserInfoActivity.this, DefaultImageActivity.class);
                        // DefaultImageActivity's result is read as an int "headerphoto" extra in
                        // the FLAG_CHOOSE_DEFAULT branch.
                        startActivityForResult(Intent, FLAG_CHOOSE_DEFAULT);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    }

                    @Override
                    public void doGoToImg() {
                        dismiss();
                        PermissionRequest.getPermissionUtil().requestExternalStorge(SetUserInfoActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List grantedPermissions) {
                                // Both callbacks check the current grant themselves. The gallery
                                // picker therefore opens whenever READ_EXTERNAL_STORAGE is held,
                                // whichever callback the request helper calls.
                                if ( AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ){
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                    startActivityForResult(intent, FLAG_CHOOSE_IMG);
                                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }

                            @Override
                            public void onFailure(List deniedPermissions) {
                                if ( AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ){
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                    startActivityForResult(intent, FLAG_CHOOSE_IMG);
                                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }
                        });

                    }

                    @Override
                    public void doGoToPhone() {
                        dismiss();

                        // Both camera and storage-write permissions are checked, because the shot
                        // is written to a file on external storage.
                        PermissionRequest.getPermissionUtil().requestCamStorge(SetUserInfoActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List grantedPermissions) {
                                if ( AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.CAMERA)
                                        && AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    // If external storage is not mounted, nothing happens and no
                                    // message is shown.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        try {
                                            m_szLocalTempImageFileName = "";
                                            // The name comes from the current time in
                                            // milliseconds, for example 1234.png. It is kept in a
                                            // static field so the FLAG_CHOOSE_PHONE branch can
                                            // rebuild the same path after the camera returns.
                                            m_szLocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                                            File filePath = FILE_PIC_SCREENSHOT;
                                            if (!filePath.exists()) {
                                                // mkdirs also creates any missing parent folders
                                                // above screenshots.
                                                filePath.mkdirs();
                                            }
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File f = new File(filePath, m_szLocalTempImageFileName);
                                            Uri u = Uri.fromFile(f);
                                            intent.putExtra("orientation", 0);
                                            // EXTRA_OUTPUT makes the camera app write the full
                                            // image to this file. That is why the result branch
                                            // reads the file and ignores the returned intent.
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                            startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                                            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                } else {
                                    // When AndPermission reports the permissions as always denied,
                                    // the user gets a dialog that offers to open settings.
                                    // Otherwise only a toast is shown.
                                    if (AndPermission.hasAlwaysDeniedPermission(SetUserInfoActivity.this, grantedPermissions)) {
                                        AndPermission.defaultSettingDialog(SetUserInfoActivity.this)
                                                .setTitle("权限申请失败")
                                                .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                                .setPositiveButton("去设置")
                                                .show();
                                    }else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(List deniedPermissions) {
                                // Same steps as onSuccessful. The outcome depends on the
                                // permissions actually held when this callback runs, not on which
                                // callback fired.
                                if ( AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.CAMERA)
                                        && AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        try {
                                            m_szLocalTempImageFileName = "";
                                            m_szLocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                                            File filePath = FILE_PIC_SCREENSHOT;
                                            if (!filePath.exists()) {
                                                filePath.mkdirs();
                                            }
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File f = new File(filePath, m_szLocalTempImageFileName);
                                            Uri u = Uri.fromFile(f);
                                            intent.putExtra("orientation", 0);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                            startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                                            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                } else {
                                    if (AndPermission.hasAlwaysDeniedPermission(SetUserInfoActivity.this, deniedPermissions)) {
                                        AndPermission.defaultSettingDialog(SetUserInfoActivity.this)
                                                .setTitle("权限申请失败")
                                                .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                                .setPositiveButton("去设置")
                                                .show();
                                    }else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }
                        });
                    }
                };
                modifyAvatarDialog.show();
                // The chooser title is centred and sized 25 with the dip flag set, so it scales
                // with density. Both spans cover the whole title, from 0 to its length of 5.
                AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String dTitle = "请选择图片";
                spannable.append(dTitle);
                spannable.setSpan(span, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(span_size, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                modifyAvatarDialog.setTitle(spannable);
                modifyAvatarDialog.show();
            }
        });
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if ( szXNS.equals("XNS_IM") ){
            if ( szCmd.equals("GET_HEADER_PHOTO") ) {
                onGetHeaderPhoto(InCmdPacket);
            } else if ( szCmd.equals("SET_USERINFO") ){
                OnSetUserInfo(InCmdPacket);
            } else if(szCmd.equals("SET_PICTURE")){
                // SET_PICTURE redraws the header from m_userInfo as it already stands. The record
                // is not reloaded here.
                ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
            }
        }
    }

    /**
     * Reads the sender's ID, a "headerphoto" version number and the packet's data buffer. The
     * bytes are saved only after a crop has set m_flag and a buffer is present. Any non-empty
     * m_szBigPath then triggers an upload of the large image.
     */
    private void onGetHeaderPhoto(CmdPacket inCmdPacket) {
        long ulUserId = inCmdPacket.GetFromUID();
        long ulHeaderPhoto = inCmdPacket.GetAttribUL("headerphoto");
        ByteBuffer bb = inCmdPacket.GetAttribDT();

        if ( m_flag && bb != null){
            RecvData(bb,ulHeaderPhoto,ulUserId);
        }
        if ( m_szBigPath != null && m_szBigPath.length() > 0 ){
            uploadBigHeader();
        }
    }

    /**
     * Uploads the file at m_szBigPath. Callers check that the path is non-empty first. Neither
     * callback acts on the result.
     */
    private void uploadBigHeader(){
        File bmpFile = new File(m_szBigPath);
        UploadFileUtil.UploadBigHeaderImage(bmpFile.getPath(), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {

            }

            @Override
            public void onFailure(String string) {


            }
        });
    }

    /**
     * Saves a received avatar as PIC_DIR/<local user ID>/<sender>-<headerphoto>.bmp. For example,
     * local user 42 receiving its own header version 7 writes PIC_DIR/42/42-7.bmp. array() returns
     * the whole backing array, so all bytes up to capacity are written, and the byte order set
     * here has no effect on them. It needs an array-backed buffer and a loaded m_userInfo.
     */
    public void RecvData(ByteBuffer bb, long ulHeaderPhoto,long ulUserId) {
        bb.flip();
        bb.limit(bb.capacity());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] data = bb.array();
        // 下载头像
        File m_fileDownload = new File( CMTool.PIC_DIR,  ""+ m_userInfo.m_ulUserID );
        if (!m_fileDownload.exists()) {
            m_fileDownload.mkdirs();
        }
        File m_fileDownload1 = new File(m_fileDownload, ulUserId+"-"+ulHeaderPhoto+".bmp");
        // An existing file is left alone, so each sender and version pair is written at most once.
        // Either way, the header view is then refreshed.
        if (!m_fileDownload1.exists()) {
            try {
                BufferedOutputStream m_bufferedOS = new BufferedOutputStream(
                        new FileOutputStream(m_fileDownload1, true));
                m_bufferedOS.write(data);
                m_bufferedOS.close();

                // Only the local user's header is redrawn. Images for other senders are only
                // stored.
                if ( m_application.GetLocalUserID() == ulUserId ){
                    ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if ( m_application.GetLocalUserID() == ulUserId ){
                ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
            }
        }
    }
    /**
     * The packet is parsed into a fresh record only to compare its user ID. On a match,
     * UpdateUserInfo reloads from the application rather than using this parsed copy.
     */
    private void OnSetUserInfo(CmdPacket InCmdPacket){
        ImsUserInfo imsUserInfo = new ImsUserInfo();
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(InCmdPacket, imsUserInfo);

        if ( imsUserInfo.m_ulUserID == m_application.GetLocalUserID() ){
            UpdateUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FLAG_CHOOSE_DEFAULT
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Defaults to 0 when the picker returns no "headerphoto" extra.
                int headerphoto = data.getIntExtra("headerphoto", 0);

                IUserResource iUserResource = UtilHttpRequest.getIUserResource();
                // The chosen default picture index goes to the server together with the current
                // session ID.
                Call<Object> call = iUserResource.updateUserPicture(headerphoto, MyApplication.m_szSessionId);

                UtilModel.FetchMapObject(SetUserInfoActivity.this, call, new ResultMapCallBack() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        try {
                            // A missing "ret" key makes equals throw inside the try, which ends in
                            // the same error toast as a reply other than "ok".
                            if (map.get("ret").equals("ok")) {
                                // The SET_PICTURE packet with the new "userheader" value is handed
                                // to the application's packet entry as if it had been received.
                                // RongIM's current user is then rebuilt from the local record's
                                // nickname and header URL.
                                CmdPacket cmdPacket = new CmdPacket("XNS_IM", "SET_PICTURE", m_application.GetLocalUserID(), 0L);
                                cmdPacket.PutAttribUL("userheader", headerphoto);
                                m_application.OnC2SReceivedPacket(cmdPacket);

                                UserInfo userInfo = new UserInfo(m_application.GetLocalUserID() + "", m_application.GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(m_application.GetLocalUserInfo().m_ulHeaderPhoto, m_application.GetLocalUserInfo().m_ulUserHeader, m_application.GetLocalUserInfo().m_ulUserID)));
                                RongIM.getInstance().setCurrentUserInfo(userInfo);
                            } else {
                                toast("更新异常，请重试！");
                            }
                        } catch (Exception e) {
                            toast("更新异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String string) {
                        toast("更新异常，请重试！");
                    }
                });
            }
        } else if (requestCode == FLAG_CHOOSE_IMG
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // A URI with an authority, such as a content URI, is resolved to a file path
                // through the DATA column. A URI without one is taken as a file path directly.
                // CropImageActivity gets the path and the local user ID as a string.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);
                    // If the query gives no cursor, the user gets a toast and the crop screen is
                    // not started.
                    if (null == cursor) {
                        toast("图片没找到");
                        return;
                    }
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("userid",m_application.GetLocalUserID()+"");
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    intent.putExtra("userid",m_application.GetLocalUserID()+"");
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE
                && resultCode == Activity.RESULT_OK) {
            // The returned intent is not used. The path is rebuilt from the static temp name that
            // was recorded before the camera started.
            File f = new File(FILE_PIC_SCREENSHOT, m_szLocalTempImageFileName);
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            intent.putExtra("userid",m_application.GetLocalUserID()+"");
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH
                && resultCode == Activity.RESULT_OK) {
            // The result carries a small "path" and a large "bigpath". The small file's existence
            // gates the local update below, while the bitmap that is shown and saved is decoded
            // from the large one.
            if (data != null) {
                m_flag = true;
                String path = data.getStringExtra("path");
                m_szBigPath = data.getStringExtra("bigpath");
                File file = new File(path);
                if ( file.exists() ) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(m_szBigPath);
                        m_headerView.setImageBitmap(bitmap);
                        // The current time becomes the header version. The bitmap is saved locally
                        // under it, it is stored in the local user's m_ulHeaderPhoto so that
                        // header URLs built later change, and it is sent in a GET_HEADER_PHOTO
                        // packet.
                        long ulHeaderPhoto = CMTool.getCurrentTime();
                        CMTool.saveUserBitmap(bitmap,m_application.GetLocalUserID(),ulHeaderPhoto);
                        m_application.GetLocalUserInfo().m_ulHeaderPhoto = ulHeaderPhoto;

                        CmdPacket cmdPacket = new CmdPacket("XNS_IM","GET_HEADER_PHOTO",m_application.GetLocalUserID(),0L);
                        cmdPacket.PutAttribUL("headerphoto",ulHeaderPhoto);
                        m_application.OnC2SReceivedPacket(cmdPacket);
                    } catch ( Exception e ){
                    }
                }

                // The upload runs even when the small file was missing. On success it sends
                // another GET_HEADER_PHOTO with a fresh time and updates RongIM using the
                // m_ulHeaderPhoto set above. It then tells the server through updatePhoto, passing
                // a null context and ignoring the reply.
                UploadFileUtil.UploadBigHeaderImage(m_szBigPath, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {


                        CmdPacket cmdPacket = new CmdPacket("XNS_IM","GET_HEADER_PHOTO",m_application.GetLocalUserID(),0L);
                        long ulHeaderPhoto = CMTool.getCurrentTime();
                        cmdPacket.PutAttribUL("headerphoto",ulHeaderPhoto);
                        m_application.OnC2SReceivedPacket(cmdPacket);

                        UserInfo userInfo = new UserInfo(m_application.GetLocalUserID() + "", m_application.GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(m_application.GetLocalUserInfo().m_ulHeaderPhoto, m_application.GetLocalUserInfo().m_ulUserHeader, m_application.GetLocalUserInfo().m_ulUserID)));
                        RongIM.getInstance().setCurrentUserInfo(userInfo);


                        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
                        Call<Object> call = iUserResource.updatePhoto(MyApplication.m_szSessionId);
                        UtilModel.FetchMapObject(null, call, new ResultMapCallBack() {
                            @Override
                            public void onSuccess(Map<String, Object> map) {

                            }

                            @Override
                            public void onFailure(String string) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String string) {
                        toast("更新头像失败");
                    }
                });
            }
        } else if ( resultCode == 100 ){
            startActivity(new Intent(SetUserInfoActivity.this, LoginActvity.class));
            finish();
        } else if ( requestCode == RESULT_CROP_IMAGE && resultCode == Activity.RESULT_OK ){
            if ( data != null ){
                if ( !StringUtils.isEmpty(m_szBigPath) ){
                    uploadBigHeader();
                }
            }
        }
    }

    private void crop(String url) {
        /***
         * 在 intent 添加 putExtra 属性
         * 修改照片尺寸（用 aspectX 和 aspectY 的比例来修改照片尺寸的比例）
         * aspectX aspectY 是宽高的比例
         * outputX outputY 是裁剪图片宽高
         */

        Uri uri = Uri.parse("file:///" + url);
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        m_szBigPath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///"+m_szBigPath));

        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 460);
        intent.putExtra("aspectY", 462);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 230);
        intent.putExtra("outputY", 231);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
}
