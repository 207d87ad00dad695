/*
 * Drives a form for creating or editing a service listing: an optional parcelable "item" extra
 * switches it from new to edit mode, and an "isGone" extra makes it read-only. Child screens fill
 * the text fields, and onActivityResult writes their replies back into the TextViews. The picture
 * goes through a chain of results. A gallery pick or camera capture yields a file path, crop()
 * writes a cropped copy to a temp file, and uploadImage() compresses and uploads it, keeping the
 * returned URL in m_imsgeUrl. Save and post both gather the form into a ServerListEntity for
 * updateCGPatent, which validates it and sends one AddService request whose reply decides where
 * the screen goes next.
 */
package cn.galvorix.activity.homePage.server;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.FileAccessor;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.dealhead.ModifyAvatarDialog;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyServerIssueServerActivity extends BaseActivity {

    private ImageView m_headerView;
    private RelativeLayout m_layoutHeaderViewSet;
    private RelativeLayout m_layoutType;
    private RelativeLayout m_layoutDescribe;
    private RelativeLayout m_layoutPrice;
    private RelativeLayout m_layoutServerDescribe;
    private TextView m_textType;
    private TextView m_textDescribe;
    private TextView m_textPrice;
    private TextView m_textServerDescribe;
    private LinearLayout m_layoutFoot;
    private LinearLayout m_layoutSave;
    private LinearLayout m_layoutPost;
    private ProgressBar m_progressHead;

    /**
     * Id of the listing being edited, sent as the first AddService argument; it stays empty for a
     * new listing, and onBtnCancel reports a result only when it is non-empty.
     */
    private String m_Id = "";
    /**
     * Category value from ServerListSelectActivity's "type" extra or, when editing, the fetched
     * kindFirst.base_Id; save and post copy it into kindFirst.base_Name for the request.
     */
    private String m_kind1 = "";
    private String m_kind2 = "";
    /**
     * URL of the listing picture: the entity's image when editing, or the NetFile value from a
     * successful upload; while empty, updateCGPatent rejects the form.
     */
    private String m_imsgeUrl = "";
    /**
     * Path that is actually uploaded: the compressed copy, or the cropped file itself when
     * compression throws.
     */
    private String m_filePathStr = "";
    /**
     * Camera output path chosen before capture, so the RESULT_CAMERA_IMAGE reply can be matched to
     * the file to crop.
     */
    private String m_capturePath = null;
    /**
     * Listing passed in "item"; null means a new listing, which also changes the title and what a
     * draft save does afterwards.
     */
    private ServerListEntity m_entity = null;
    /**
     * Set after a successful save or post so that onBtnCancel returns RESULT_OK to the caller; a
     * draft save of an edited listing clears it again after setting its own result.
     */
    private boolean m_isChange = false;

    /**
     * All these request codes share one onActivityResult, and each child screen's reply is routed
     * by the code it was started with.
     */
    private static final int RESULT_CAMERA_IMAGE = 17185; //相机
    private static final int RESULT_LOAD_IMAGE = 4660; //本地相册
    private static final int RESULT_CROP_IMAGE = 1000;//相册截图
    private static final int FLAG_CHOOSE_TYPE = 11;
    private static final int FLAG_CHOOSE_DESCRIBE = 13;
    private static final int FLAG_CHOOSE_PRICE = 15;
    private static final int FLAG_CHOOSE_SERVERDESCRIBE = 17;
    /**
     * Output file of the current crop, set in crop() and read when the crop result arrives.
     */
    private String m_sdcardTempFile = "";
    // "-1" saves a draft, "0" submits for review
    private String m_publishtype = "";
    /**
     * Read-only mode, taken from the "isGone" extra.
     */
    private boolean m_isGone = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_issue_server;
    }

    @Override
    protected void initVariables() {
        // Both extras are optional: without "item" the screen creates a new listing, and without
        // "isGone" it stays editable.
        m_entity = getIntent().getParcelableExtra("item");
        m_isGone = getIntent().getBooleanExtra("isGone", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if(m_entity == null){
            setTitle("发布服务");
        } else {
            setTitle("编辑服务");
        }

        m_layoutHeaderViewSet = (RelativeLayout)findViewById(R.id.userset_headview_layout);
        m_headerView = (ImageView)findViewById(R.id.view_header);
        m_layoutType = (RelativeLayout)findViewById(R.id.layout_type);
        m_textType = (TextView)findViewById(R.id.text_type);
        m_layoutDescribe = (RelativeLayout)findViewById(R.id.layout_describe);
        m_textDescribe = (TextView)findViewById(R.id.text_describe);
        m_layoutPrice = (RelativeLayout)findViewById(R.id.layout_price);
        m_textPrice = (TextView)findViewById(R.id.text_price);
        m_layoutServerDescribe = (RelativeLayout)findViewById(R.id.layout_server_describe);
        m_textServerDescribe = (TextView)findViewById(R.id.text_server_describe);
        m_layoutFoot = (LinearLayout)findViewById(R.id.layout_foot);
        m_layoutSave = (LinearLayout)findViewById(R.id.layout_save);
        m_layoutPost = (LinearLayout)findViewById(R.id.layout_post);
        m_progressHead = (ProgressBar)findViewById(R.id.header_uploading);

        // Read-only mode hides the save/post footer and disables every tappable row, so no child
        // screen, upload or request can start.
        if(m_isGone){
            m_layoutFoot.setVisibility(View.GONE);
            m_layoutHeaderViewSet.setEnabled(false);
            m_layoutType.setEnabled(false);
            m_layoutDescribe.setEnabled(false);
            m_layoutPrice.setEnabled(false);
            m_layoutServerDescribe.setEnabled(false);
            m_layoutSave.setEnabled(false);
            m_layoutPost.setEnabled(false);
        }

        m_layoutHeaderViewSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three overrides choose default (just closes the dialog), gallery, or camera.
                ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(MyServerIssueServerActivity.this, true) {
                    @Override
                    public void doGoToDefault() {
                        dismiss();
                    }

                    @Override
                    public void doGoToImg() {
                        dismiss();
                        PermissionRequest.getPermissionUtil().requestExternalStorge(MyServerIssueServerActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List requestCodes) {
                                // Both callbacks re-check READ_EXTERNAL_STORAGE directly, so the
                                // gallery opens whenever the permission is actually held,
                                // whichever callback the request reports through.
                                if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                                    overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }

                            @Override
                            public void onFailure(List requestCodes) {
                                if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                                    overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }
                        });

                    }

                    @Override
                    public void doGoToPhone() {
                        dismiss();
                        PermissionRequest.getPermissionUtil().requestCamStorge(MyServerIssueServerActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List requestCodes) {
                                // Capture needs both CAMERA and WRITE_EXTERNAL_STORAGE because
                                // getImageFromCamera writes into CMTool.PIC_DIR; on a denial, a
                                // permanently denied request opens the settings dialog instead of
                                // showing a toast.
                                if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.CAMERA) && AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    getImageFromCamera();
                                    overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                } else {
                                    if (AndPermission.hasAlwaysDeniedPermission(MyServerIssueServerActivity.this, requestCodes)) {
                                        AndPermission.defaultSettingDialog(MyServerIssueServerActivity.this).setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!").setPositiveButton("去设置").show();
                                    } else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(List requestCodes) {
                                // These are the same checks as in onSuccessful, so a request
                                // reported as failed still reaches the camera when both
                                // permissions are held.
                                if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.CAMERA) && AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    getImageFromCamera();
                                    overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                } else {
                                    if (AndPermission.hasAlwaysDeniedPermission(MyServerIssueServerActivity.this, requestCodes)) {
                                        AndPermission.defaultSettingDialog(MyServerIssueServerActivity.this).setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!").setPositiveButton("去设置").show();
                                    } else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }
                        });
                    }
                };
                modifyAvatarDialog.show();
                // The title is centred and sized 25 dip (the true flag of AbsoluteSizeSpan selects
                // dip units); both spans cover the whole title, from 0 to dTitle.length().
                AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                AbsoluteSizeSpan  span_size = new AbsoluteSizeSpan (25, true);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String dTitle = "请选择图片";
                spannable.append(dTitle);
                spannable.setSpan(span, 0, dTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(span_size, 0, dTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                modifyAvatarDialog.setTitle(spannable);
                modifyAvatarDialog.show();
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueServerActivity.this, ServerListSelectActivity.class);
                // The current category name is sent so the picker can show it; the reply comes
                // back under FLAG_CHOOSE_TYPE.
                intent.putExtra("GET_INDUSTRY", StringUtils.getEditText(m_textType));
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueServerActivity.this, MyserverSetTextActivity.class);
                // All three text rows reuse MyserverSetTextActivity: the short SET_TYPE value
                // selects its mode, SET_TEXT seeds it with the current text, and the edited text
                // returns in the SET_TEXT extra.
                intent.putExtra("SET_TYPE", (short)12);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textDescribe));
                startActivityForResult(intent, FLAG_CHOOSE_DESCRIBE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueServerActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE", (short)7);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textPrice));
                startActivityForResult(intent, FLAG_CHOOSE_PRICE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutServerDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueServerActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE", (short)6);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textServerDescribe));
                startActivityForResult(intent, FLAG_CHOOSE_SERVERDESCRIBE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_publishtype must be set before updateCGPatent because its success callback
                // reads the field to choose between the draft and review branches.
                m_publishtype = "-1";
                // The model only carries form values into updateCGPatent; it is not kept on the
                // activity.
                ServerListEntity model = new ServerListEntity();
                model.image = m_imsgeUrl;
                model.kindFirst.base_Name = m_kind1;
                model.base_Name = StringUtils.getEditText(m_textDescribe);
                model.content = StringUtils.getEditText(m_textServerDescribe);
                model.m_szPriceStr = StringUtils.getEditText(m_textPrice);
                updateCGPatent(model);
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_publishtype = "0";
                // Filled the same way as the save model apart from the constructor argument; the
                // request reads only the fields set here.
                ServerListEntity model = new ServerListEntity(new CmdPacket());
                model.image = m_imsgeUrl;
                model.kindFirst.base_Name = m_kind1;
                model.base_Name = StringUtils.getEditText(m_textDescribe);
                model.content = StringUtils.getEditText(m_textServerDescribe);
                model.m_szPriceStr = StringUtils.getEditText(m_textPrice);
                updateCGPatent(model);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        if(m_entity != null){
            // Edit mode starts from the passed entity; m_Id goes into AddService and also lets
            // onBtnCancel report a result.
            m_Id = m_entity.base_Id;
            m_imsgeUrl = m_entity.image;
            ImageLoaderUtil.defaultImage(m_headerView, m_entity.image);
            // kindFirst may be null on the passed entity, which leaves the category row empty.
            if(m_entity.kindFirst != null){
                m_textType.setText(m_entity.kindFirst.base_Name);
            } else {
                m_textType.setText("");
            }
            m_textDescribe.setText(m_entity.base_Name);
            // Any exception while formatting the price is swallowed, and the price row keeps its
            // layout text.
            try {
                m_textPrice.setText(""+String.valueOf(m_entity.price));
            } catch (Exception e) {

            }
            // The detailed description and category id are not read from the passed entity; this
            // call fetches them separately.
            FetchFwtserviceId();
        }
    }

    /**
     * Validates the form in a fixed order (image, category, brief, details, price present, price
     * numeric) and toasts only the first failure. For example, with both the image and the price
     * empty, the user sees only the image message. Only a fully valid model reaches the network.
     */
    private void updateCGPatent(final ServerListEntity model){
        if(TextUtils.isEmpty(model.image))
        {
            toast("请选择产品图片！");
        }
        else if (TextUtils.isEmpty(model.kindFirst.base_Name))
        {
            toast("请选择服务分类！");
        }
        else if (TextUtils.isEmpty(model.base_Name))
        {
            toast("请填写服务简述！");
        }
        else if (TextUtils.isEmpty(model.content))
        {
            toast("请填写服务详细信息！");
        }
        else if (TextUtils.isEmpty(model.m_szPriceStr))
        {
            toast("请填写可提供价格！");
        }
        else if (!CMTool.isNumber(model.m_szPriceStr))
        {
            toast("价格应为数字！");
        }
        else
        {
            // Both buttons are disabled for the request to block a second submission. They are
            // re-enabled only on a failed reply or a network error, and stay disabled on success
            // or an auth error because the screen moves on.
            m_layoutPost.setClickable(false);
            m_layoutSave.setClickable(false);
            MyApplication application;
            String strProvince;
            String strCity;
            // Province and city come from the location stored on MyApplication; when either is
            // empty a fixed default is sent, so the request never carries an empty region.
            if(StringUtils.isEmpty(MyApplication.m_szLocationProvince)){
                strProvince = "山东省";
            } else {
                application = (MyApplication) getApplication();
                strProvince = MyApplication.m_szLocationProvince;
            }
            application = (MyApplication) getApplication();
            if(StringUtils.isEmpty(MyApplication.m_szLocationCity)){
                strCity = "济南市";
            } else {
                application = (MyApplication) getApplication();
                strCity = MyApplication.m_szLocationCity;
            }
            final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            application = (MyApplication) getApplication();

            // The category value is sent in two argument positions, and m_publishtype decides
            // between draft and review.
            Call<Object> call = iServerResource.AddService(m_Id,
                    MyApplication.m_szSessionId,
                    model.base_Name,
                    strProvince,
                    strCity,
                    model.content,
                    model.kindFirst.base_Name,
                    model.kindFirst.base_Name,
                    model.m_szPriceStr,
                    model.image,
                    m_publishtype);
            UtilModel.FetchMap(this, call,  new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> resultMap) {
                    // The reply's "ret" decides the outcome: "ok" succeeds, "Error" with an "Auth
                    // Error" error goes to login, and anything else is a plain failure.
                    if (resultMap.get("ret").equals("ok")) {
                        // Draft save: a new listing opens the list screen with type "2" and
                        // CLEAR_TOP, while an edited one returns RESULT_OK with the same extra to
                        // its caller.
                        if(("-1").equals(m_publishtype)){
                            m_isChange = true;
                            toast("保存成功");
                            if(m_entity == null){
                                Intent intent = new Intent(MyServerIssueServerActivity.this, MyServerIssueListActivity.class);
                                intent.putExtra("type", "2");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                jumpActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("type", "2");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                setResult(RESULT_OK, intent);
                                // Cleared so that onBtnCancel does not replace this result with
                                // its own extra-less intent; with m_isChange still true and m_Id
                                // set, the "type" extra would be lost.
                                m_isChange = false;
                            }
                            onBtnCancel();
                        } else {
                            // Review submission: the screen closes only after the user confirms
                            // the dialog, which then marks the change so that an edited listing
                            // returns RESULT_OK.
                            new AlertDialog.Builder(MyServerIssueServerActivity.this)
                                    .setTitle("发布成功")
                                    .setMessage("您提交的服务我们将在1-2个工作日内审核完成，请耐心等待！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            m_isChange = true;
                                            onBtnCancel();
                                        }
                                    })
                                    .show();
                        }


                    } else if (resultMap.get("ret").equals("Error") && resultMap.get("error").equals("Auth Error")){
                        toast("请重新登录");
                        Intent intent = new Intent(MyServerIssueServerActivity.this, LoginActvity.class);
                        intent.putExtra("mark", "login");
                        jumpActivity(intent);
                    } else {
                        toast("提交失败");
                        m_layoutPost.setClickable(true);
                        m_layoutSave.setClickable(true);
                    }
                }
                @Override
                public void onFailure(String msg) {
                    m_layoutPost.setClickable(true);
                    m_layoutSave.setClickable(true);
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 100 from any child screen is checked first, whatever the requestCode,
        // and replaces this screen with login.
        if (resultCode == 100) {
            startActivity(new Intent(this, LoginActvity.class));
            this.finish();
        } else if (requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK) {
            if (data != null) {
                String type = data.getStringExtra("type");
                String name = data.getStringExtra("name");
                // The reply is applied only when the name changed, so picking the same name again
                // keeps the existing m_kind1, such as the id fetched for an edited listing.
                if (!StringUtils.getEditText(m_textType).equals(name)) {
                    m_textType.setText(name);
                    m_kind1 = type;
                    m_kind2 = type;
                }
            }
        } else if (requestCode == FLAG_CHOOSE_DESCRIBE && resultCode == RESULT_OK) {
            if (data != null) {
                m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_PRICE && resultCode == RESULT_OK) {
            if (data != null){
                m_textPrice.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_SERVERDESCRIBE && resultCode == RESULT_OK) {
            if (data != null) {
                m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        }
        // The picture codes are handled by a second, separate chain that runs after the text-field
        // chain above; the camera branch relies on m_capturePath having been stored before
        // capture.
        if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
            if (m_capturePath != null && m_capturePath.length() > 0) {
                crop(m_capturePath);
            }
        }
        else if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data){
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Resolves the picked content URI to a file path through the DATA column. Without a
            // cursor, the URI path is used directly if it ends in .jpg, .jpeg, .png or .gif (a
            // case-sensitive match); otherwise a toast explains the rejection.
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            String picturePath = null;
            if(cursor == null){
                if(selectedImage != null) {
                    String tmpPath = selectedImage.getPath();
                    if(tmpPath != null && (tmpPath.endsWith(".jpg")
                            || tmpPath.endsWith(".jpeg")
                            || tmpPath.endsWith(".png")
                            || tmpPath.endsWith(".gif"))){
                        picturePath = tmpPath;
                    } else {
                        toast("相片格式不支持");
                    }
                } else {
                    toast("相片不能选取");
                }
            } else {
                // An empty cursor yields no path, so nothing is cropped.
                if(cursor.moveToFirst()){
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    picturePath  = cursor.getString(columnIndex);
                } else {
                    toast("云相册相片不能选取");
                }
                cursor.close();
            }
            if(picturePath != null && !picturePath.equals("")){
                crop(picturePath);
            }
        }

        else if(requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK){
            // The crop result must carry an intent, even though the image itself is read from
            // m_sdcardTempFile, the output file that crop() requested.
            if(data == null){
                return;
            }
            if(!StringUtils.isEmpty(m_sdcardTempFile)){
                uploadImage(m_sdcardTempFile);
            }
        }
    }

    /**
     * Starts the system crop action on a local file path, asking for a 227:207 frame scaled to 227
     * by 207 pixels and written to a new timestamped file under CMTool.PIC_DIR. For example, a
     * timestamp of 1234567890123 gives PIC_DIR/1234567890123.jpg in m_sdcardTempFile, which the
     * crop result later uploads.
     */
    private void crop(String url) {
        Uri uri = Uri.parse("file:///"+url);
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        m_sdcardTempFile = CMTool.PIC_DIR + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        intent.putExtra("output", Uri.parse("file:///"+m_sdcardTempFile));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 227); // 裁剪框比例
        intent.putExtra("aspectY", 207);
        intent.putExtra("outputX", 227);
        intent.putExtra("outputY", 207);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_CROP_IMAGE);
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    /**
     * Compresses the cropped file through FileAccessor.getSmallPicture, falling back to the
     * uncompressed path if that throws, then uploads it while the picture row shows progress and
     * ignores taps.
     */
    private void uploadImage(String filePath){
        try {
            m_filePathStr = FileAccessor.getSmallPicture(filePath);
        } catch (Exception e) {
            System.out.println("压缩图片错误："+e.toString());
            m_filePathStr = filePath;
            e.printStackTrace();
        }
        m_headerView.setVisibility(View.INVISIBLE);
        m_progressHead.setVisibility(View.VISIBLE);
        m_layoutHeaderViewSet.setClickable(false);
        UploadFileUtil.UploadDotNetImage(m_filePathStr, "fwt", "images/custom",
                new ResultMapCallBack() {
                    public void onSuccess(Map<String, Object> jobj) {
                        try {
                            // IsSucess is turned into a string before the comparison, so a Boolean
                            // true and the string "true" both count as success; the preview then
                            // loads the local uploaded file rather than the returned URL.
                            if("true".equals(""+jobj.get("IsSucess"))){
                                m_imsgeUrl = ""+jobj.get("NetFile");
                                m_headerView.setVisibility(View.VISIBLE);
                                m_progressHead.setVisibility(View.GONE);
                                m_layoutHeaderViewSet.setClickable(true);
                                ImageLoaderUtil.defaultImage(m_headerView,"file:///" +  m_filePathStr);
                            } else {
                                m_headerView.setVisibility(View.VISIBLE);
                                m_progressHead.setVisibility(View.GONE);
                                m_layoutHeaderViewSet.setClickable(true);
                                // A rejected upload clears the URL, so the form fails the image
                                // check until another upload succeeds.
                                m_imsgeUrl = "";
                                toast(""+jobj.get("ErrorMsg"));
                            }
                            System.out.println("imsgeUrl:"+m_imsgeUrl);
                        } catch (Exception e) {
                            m_headerView.setVisibility(View.VISIBLE);
                            m_progressHead.setVisibility(View.GONE);
                            m_layoutHeaderViewSet.setClickable(true);
                            toast("上传失败");
                        }
                    }
                    // A network failure restores the row but keeps any earlier m_imsgeUrl.
                    public void onFailure(String msg) {
                        m_headerView.setVisibility(View.VISIBLE);
                        m_progressHead.setVisibility(View.INVISIBLE);
                        m_layoutHeaderViewSet.setClickable(true);
                        toast("上传失败");
                    }
                });
    }

    /**
     * Opens the camera only when external storage is mounted. It creates CMTool.PIC_DIR if needed
     * and names the output after the current time in milliseconds, keeping the path in
     * m_capturePath for the RESULT_CAMERA_IMAGE reply.
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path = CMTool.PIC_DIR;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            m_capturePath = CMTool.PIC_DIR + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            getImageByCamera.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(m_capturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                    1);
            startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
        }else{
            toast("请确认已经插入SD卡");
        }
    }

    @Override
    public void onBtnCancel() {
        if (!StringUtils.isEmpty(m_Id) && m_isChange) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.onBtnCancel();
    }

    /**
     * Loads the full listing by m_entity.base_Id, so it must only run in edit mode. On success the
     * category id fills m_kind1 and m_kind2 and the detail text fills its row; a failure shows a
     * toast only when its message equals Cmd.HttpResultEmpty.
     */
    public void FetchFwtserviceId() {
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        Call<ServerListEntity> call = iServerResource.FetchFwtserviceId(m_entity.base_Id, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call,  new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                updateSuccessView();
                ServerListEntity entityDetail = (ServerListEntity) result;
                m_kind1 = entityDetail.kindFirst.base_Id;
                m_kind2 = entityDetail.kindFirst.base_Id;
                m_textServerDescribe.setText(entityDetail.content);
            }
            @Override
            public void onFailure(String result) {
                if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    toast("获取失败");
                }
            }
        });
    }
}
