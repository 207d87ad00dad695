/*
 * Shows one image full screen and lets the user save it to the device gallery. initVariables takes
 * a file name and URL from the intent. initViews prefers a local copy under CMTool.PIC_DIR and
 * otherwise uses the URL, loading it through ImageLoaderUtil behind a progress dialog. A plain tap
 * closes the screen. The long-press and menu-button handlers are attached only after a successful
 * load, and they open a popup whose save row starts CountingTask. The background save reports its
 * outcome through the shared m_saved flag, which is read once the task finishes.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.ImageLoadingDialog;
import cn.galvorix.view.localalbum.common.LocalImageHelper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 会议资料查看
 */
public class MeetingImageViewActivity extends BaseActivity {
    private ImageView m_imageView;
    private ImageView m_imageMenu;
    private PopupWindow m_popupMore;
    /**
     * Set only by a successful load. The save row does nothing while this is null.
     */
    private Bitmap m_bitmap;
    private String m_fileName;//本地图片name
    private String m_szUrl;
    private ImageLoadingDialog m_dialog;//加载条
    /**
     * Written by saveImageToGallery on the worker thread and read in onPostExecute on the UI
     * thread.
     */
    private boolean m_saved;

    @Override
    public int getMainLayout() {
        return R.layout.big_image;
    }

    @Override
    protected void initVariables() {
        m_dialog = new ImageLoadingDialog(this);
        m_fileName = getIntent().getStringExtra("filename");
        m_szUrl = getIntent().getStringExtra("fileurl");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        setBackgroundColor(R.color.black);
        m_imageView = (ImageView) findViewById(R.id.div_main);
        m_imageMenu = (ImageView) findViewById(R.id.image_menu);
        String picPath = m_szUrl;
        if (m_fileName != null && m_fileName.length() > 0) {
            File picFile = new File(CMTool.PIC_DIR + "/" + m_fileName);
            if (picFile.exists())
                picPath = "file://" + CMTool.PIC_DIR + "/" + m_fileName;
        }
        if(picPath.length() == 0)
            picPath = String.format(m_szUrl);

        // The dialog is dismissed in the failed, completed and cancelled callbacks alike.
        m_dialog.show();
        // The tap-to-close handler is set immediately, while the menu handlers wait for the image
        // to load.
        imageClick();
        ImageLoaderUtil.defaultImage(m_imageView, picPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                m_dialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                m_dialog.dismiss();
                m_bitmap = loadedImage;
                // Attaching the menu handlers only here means the save menu cannot open until a
                // bitmap exists.
                imageLongClick();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                m_dialog.dismiss();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void imageClick() {
        m_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 长按图片
     */
    private void imageLongClick() {
        m_imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InitMenuPopWindow();
                // Returning true consumes the long press, so the tap listener's finish() does not
                // also fire.
                return true;
            }
        });

        m_imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitMenuPopWindow();
            }
        });
    }

    /**
     * Builds a new popup on every call and replaces m_popupMore. Only the save and cancel rows
     * remain visible.
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(getApplication()).inflate(R.layout.view_big_image_menu, null);
        LinearLayout layoutSave = (LinearLayout) popView.findViewById(R.id.layout_save_image);//保存
        LinearLayout layoutForwarding = (LinearLayout) popView.findViewById(R.id.layout_forwarding);//转发
        LinearLayout layoutCancel = (LinearLayout) popView.findViewById(R.id.layout_cancel);//取消
        LinearLayout devider = (LinearLayout) popView.findViewById(R.id.divider);

        // The popup fills the screen, so tapping its own background outside the rows also closes
        // it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the save, and the save itself runs off the UI thread in
                // CountingTask.
                m_popupMore.dismiss();
                if (m_bitmap != null) {
                    CountingTask task = new CountingTask();
                    task.execute();
                }
            }
        });

        layoutForwarding.setVisibility(View.GONE);
        devider.setVisibility(View.GONE);

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000); //back drawable
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) findViewById(R.id.div_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        //make popvindow can be canceled
        m_popupMore.setFocusable(true);
        // With focus set just above, a non-null background plus outside-touchable, applied through
        // update(), lets the popup close on outside touches and the Back key.
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    /**
     * 保存相册
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // Saves into a fixed folder directly under external storage. mkdir creates only that last
        // folder, not missing parents.
        File appDir = new File(Environment.getExternalStorageDirectory(), "张掖双创");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds. For example, 123456789 gives
        // "123456789.jpg", so separate saves get distinct files unless they happen in the same
        // millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // m_saved is reset first, so a failed write is not reported as success because of an
        // earlier save.
        m_saved = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Compresses to JPEG at quality 100, the top of the 0 to 100 range the compressor
            // accepts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On a write failure the method returns before any gallery steps run, leaving m_saved
            // false.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        m_saved = true;
        try {
            // Inserts the image into MediaStore and broadcasts a scan so gallery apps pick it up.
            // Both steps run only after the file was written.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        // Called last, after the file exists and the scan broadcast has been sent.
        LocalImageHelper.getInstance().initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loaded bitmap is owned by the image loader's cache, so it is not recycled here.
        m_dialog.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event that reaches the activity without being handled by a view.
        return true;
    }

    /**
     * Runs saveImageToGallery off the UI thread. The success toast is shown in onPostExecute only
     * when the write succeeded.
     */
    private class CountingTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // This runs on a worker thread and always returns null, so success is signalled
            // through m_saved rather than the result value.
            saveImageToGallery(MeetingImageViewActivity.this, m_bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (m_saved)
                toast("保存成功");
        }
    }
}
