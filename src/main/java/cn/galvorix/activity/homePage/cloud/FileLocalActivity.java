/*
 * Shows a two-page screen: one page browses the device's folders, and the other lists the app's
 * active upload sessions. The page is picked by a boolean "type" extra or by tapping one of the
 * two tab buttons. UpdateFileList fills the shared m_listFile list that MyFileAdapter draws.
 * Tapping a folder or pressing back moves m_fileCurrentPath and refills that list. Tapping a file
 * opens FileDetailActivity. While the activity is resumed, UpdateUITask recomputes each session's
 * speed about once a second and redraws the upload list. Upload sessions can be cancelled from a
 * confirmation dialog.
 */
package cn.galvorix.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.view.FileTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileLocalActivity extends BaseActivity
{

    private ViewPager m_ViewPager;
    private PagerAdapter m_pagerAdaper;
    private Button m_btnLocal;
    private Button m_btnUploading;
    private ArrayList<View> m_arrayViews;

    private View m_viewLocal;
    private View m_viewUploading;
    private ListView m_listLocal;
    private ListView m_listUpload;

    private TextView m_textCurrentPath;
    /**
     * Folder shown on the local page; it never goes above m_szRoot, because the back key stops
     * climbing once the path equals the root.
     */
    private File m_fileCurrentPath;
    /**
     * Top folder for browsing. Path checks against it are plain string equality on getPath(), so a
     * root written another way would not match.
     */
    private String m_szRoot = CMTool.SYSTEM_MEDIA_ROOT;
    /**
     * One list instance, filled by UpdateFileList and read by MyFileAdapter; it is cleared and
     * refilled rather than replaced.
     */
    private List<File> m_listFile;
    private MyFileComparator m_comparator = new MyFileComparator();
    /**
     * Locale.ENGLISH keeps the "yyyy-MM-dd HH:mm" timestamps in Western digits whatever the device
     * locale is.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    private MyFileAdapter m_adapterLocal;
    private FileUploadAdapter m_adapterUpload;

    private MyApplication m_app;
    /**
     * Session list held by the file manager of the application object; the upload adapter, the
     * speed calculation and the cancel dialogs all read or change this same list.
     */
    private List<FileUploadSessionNew> m_listUploadSessionNew;
    /**
     * Loop flag for UpdateUITask: onResume sets it true and onPause sets it false, which ends the
     * background loop after its current sleep.
     */
    private boolean m_bUpdateUI;
    private UpdateUITask m_task;

    /**
     * File name of the session whose cancel dialog was opened last; both dialog paths write and
     * read it.
     */
    private String removeTmep = "";
    /**
     * Index of the selected ViewPager page, set in onPageSelected; the back key only walks up
     * folders while it is 0 (the local page).
     */
    private int index = 0;
    @Override
    public int getMainLayout() {
        return R.layout.activity_file_local;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra counts as true, so the local page (0) is the default; false selects the
        // upload page (1), with animation.
        boolean type = intent.getBooleanExtra("type", true);
        if (type) {
            m_ViewPager.setCurrentItem(0,true);
        } else {
            m_ViewPager.setCurrentItem(1,true);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        // Only the false case moves the pager, here to the upload page without animation; true
        // leaves the current page as it is.
        boolean bMode = getIntent().getBooleanExtra("type", true);
        if(!bMode){
            m_ViewPager.setCurrentItem(1,false);
        }
        // A fresh task is started on every resume, because the previous loop ends once onPause
        // clears m_bUpdateUI.
        m_task = new UpdateUITask();
        m_bUpdateUI = true;
        m_task.execute();
        super.onResume();
    }

    @Override
    protected void onPause() {
        m_bUpdateUI = false;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ans = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // On the local page below the root, back climbs one folder; for example /root/a/b
            // becomes /root/a. At the root, or on the upload page, back closes the activity
            // instead.
            if(index == 0 && (!m_fileCurrentPath.getPath().equals(m_szRoot)))
            {
                m_fileCurrentPath = m_fileCurrentPath.getParentFile();
                UpdateFileList(m_fileCurrentPath);
                m_adapterLocal.notifyDataSetChanged();
                m_textCurrentPath.setText(m_fileCurrentPath.getPath());
            }
            else
            {
                // Closes with a left-to-right slide, the reverse of the slide used to open
                // FileDetailActivity.
                this.finish();
                this.overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right);
            }
        }
        else
            ans = super.onKeyDown(keyCode, event);
        return ans;
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication)this.getApplication();
        // The list reference comes from the file manager, so sessions it holds appear here, and
        // removals made here change the same list.
        m_listUploadSessionNew = m_app.m_FileMgrImpl.GetFileUploadSessionListNew();
        // m_fileCurrentPath is still null at this point unless set elsewhere, and with a null path
        // UpdateFileList only creates an empty list. Either way m_listFile exists before an
        // adapter asks for its size.
        UpdateFileList(m_fileCurrentPath);
        // Both adapters are created here and attached in initViews, so they must exist before
        // initViews runs.
        m_adapterLocal = new MyFileAdapter();
        m_adapterUpload =new FileUploadAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("文件上传");


        m_ViewPager = (ViewPager) findViewById(R.id.first_welcome_viewpager);
        m_btnLocal = (Button) findViewById(R.id.btn_done);
        m_btnUploading = (Button) findViewById(R.id.btn_undone);
        m_btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewPager.setCurrentItem(0,true);
            }
        });
        m_btnUploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_ViewPager.setCurrentItem(1,true);
            }
        });

        m_viewLocal = LayoutInflater.from(this).inflate(R.layout.view_file_local,null);
        m_viewUploading = LayoutInflater.from(this).inflate(R.layout.view_download,null);
        m_listLocal = (ListView)m_viewLocal.findViewById(R.id.list_file);
        m_listUpload = (ListView)m_viewUploading.findViewById(R.id.list_download);

        m_listLocal.setAdapter(m_adapterLocal);
        m_listUpload.setAdapter(m_adapterUpload);

        m_textCurrentPath = (TextView)m_viewLocal.findViewById(R.id.text_path);
        // Browsing starts at the root, so the first listing has no go-back entry.
        m_fileCurrentPath = new File(m_szRoot);
        m_textCurrentPath.setText(m_fileCurrentPath.getPath());

        UpdateFileList(m_fileCurrentPath);

        m_listLocal.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                File fileItem = (File)m_adapterLocal.getItem(position);
                // Position 0 below the root holds the parent folder, so tapping the go-back row
                // also takes this branch and moves up one level.
                if(fileItem.isDirectory())
                {
                    m_fileCurrentPath = fileItem;
                    UpdateFileList(m_fileCurrentPath);
                    m_adapterLocal.notifyDataSetChanged();
                    m_textCurrentPath.setText(m_fileCurrentPath.getPath());
                }
                else
                {
                    // Files open in FileDetailActivity with type "local" and the absolute path,
                    // using the opposite slide to the one played when this activity finishes.
                    Intent intent=new Intent(FileLocalActivity.this,FileDetailActivity.class);
                    intent.putExtra("type", "local");
                    intent.putExtra("filepath", fileItem.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // Both pages are inflated once and kept in this list; the pager adapter only attaches and
        // detaches these same objects.
        m_arrayViews = new ArrayList<View>();

        m_arrayViews.add(m_viewLocal);
        m_arrayViews.add(m_viewUploading);
        m_pagerAdaper = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1){
                // Page keys are the views themselves, since instantiateItem returns the view it
                // added, so identity comparison is enough.
                return arg0==arg1;
            }

            @Override
            public int getCount(){
                return m_arrayViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(m_arrayViews.get(position));
            }

            @Override
            public Object instantiateItem(View container,final int position){

                ((ViewPager)container).addView(m_arrayViews.get(position));
                // The view is returned as the page key, which is what isViewFromObject compares
                // against.
                return m_arrayViews.get(position);
            }
        };

        m_ViewPager.setAdapter(m_pagerAdaper);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is kept for onKeyDown, and the tab styles are swapped so the
                // selected button gets the highlight drawable and red text.
                index = position;
                if (position == 0) {
                    m_btnLocal.setBackgroundResource(R.drawable.bg_related);
                    m_btnUploading.setBackgroundColor(Color.TRANSPARENT);
                    m_btnLocal.setTextColor(getResources().getColor(R.color.red));
                    m_btnUploading.setTextColor(getResources().getColor(R.color.tvc3));
                } else if (position == 1) {
                    m_btnUploading.setBackgroundResource(R.drawable.bg_related);
                    m_btnLocal.setBackgroundColor(Color.TRANSPARENT);
                    m_btnUploading.setTextColor(getResources().getColor(R.color.red));
                    m_btnLocal.setTextColor(getResources().getColor(R.color.tvc3));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void UpdateFileList(File fileCurrent)
    {
        // Reusing the list keeps one instance for the adapter; it is created only on the first
        // call.
        if(m_listFile == null)
        {
            m_listFile = new ArrayList<File>();
        }
        else
        {
            m_listFile.clear();
        }
        // A null folder leaves the list empty, so the local page shows no rows.
        if(fileCurrent != null)
        {
            File[] originFileArray = fileCurrent.listFiles();
            // listFiles() returns null for unreadable directories
            if(originFileArray != null)
            {
                for(File file : originFileArray)
                {
                    // Hidden entries are skipped; only visible files and folders are listed.
                    if(file.isHidden() == false)
                    {
                        m_listFile.add(file);
                    }
                }
            }
            // Folders come first, then names in case-insensitive order. For example, folder z,
            // file b.txt, folder A and file a.txt sort to A, z, a.txt, b.txt.
            Collections.sort(m_listFile, m_comparator);
            // entry 0 is the "go back" item when below the root
            if(!fileCurrent.getPath().equals(m_szRoot)) {
                File fileParent = fileCurrent.getParentFile();
                // The parent is inserted after sorting so it stays at index 0, the slot
                // MyFileAdapter draws as the go-back row.
                m_listFile.add(0, fileParent);
            }
        }
    }

    // Called once per second, so the delta is bytes per second
    private void CalUploadSpeed()
    {
        for(FileUploadSessionNew session : m_listUploadSessionNew)
        {
            // The speed is the bytes done since the previous tick; for example, 5,000,000 done
            // with 4,000,000 last time gives 1,000,000.
            session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
            // The current total becomes the baseline for the next tick's difference.
            session.m_nLastDoneLength = session.m_nDoneLength;
        }
    }

    /**
     * The loop runs on a background thread and repeats while m_bUpdateUI is true; each pass
     * updates the speeds, then asks the UI thread to redraw.
     */
    private class UpdateUITask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            while(m_bUpdateUI)
            {
                CalUploadSpeed();
                // publishProgress leads AsyncTask to call onProgressUpdate on the UI thread, which
                // is where the adapter may be notified.
                publishProgress("");
                try {
                    // One-second pause between ticks, which is what makes the speed difference a
                    // per-second rate.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String...values) {
            // Redraws every upload row with the speeds and progress computed by the last tick.
            m_adapterUpload.notifyDataSetChanged();
            super.onProgressUpdate(values);

        }

    }

    private class FileUploadAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Rows match the shared session list one to one, so cancelling a session removes its
            // row on the next notify.
            return m_listUploadSessionNew.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listUploadSessionNew.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file_download_undone, null);
                holder.m_image = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_layoutAll = (RelativeLayout) convertView.findViewById(R.id.layout_all);
                holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
                holder.m_textFinishSize = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTotalSize = (TextView) convertView.findViewById(R.id.text_size);
                holder.m_textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
                holder.m_progress = (ProgressBar) convertView.findViewById(R.id.progress_download);
                holder.m_btnPause = (Button) convertView.findViewById(R.id.btn_pause);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every bind, because a recycled row must act on its new
            // position and not on the one it was first built for.
            holder.m_btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the file name is kept when the dialog opens; the session is looked up
                    // by that name again when the user confirms.
                    removeTmep =m_listUploadSessionNew.get(position).m_szFileName;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileLocalActivity.this);
                    builder.setMessage("取消该上传任务？");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Searching by name at confirm time finds the session's
                                    // current index even if the list changed while the dialog was
                                    // open. With duplicate names the first match is cancelled, and
                                    // if no match is found nothing happens.
                                    int index = -1;
                                    for (int i = 0; i < m_listUploadSessionNew.size(); i++) {
                                        if (removeTmep.equals(m_listUploadSessionNew.get(i).m_szFileName)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (-1 != index) {
                                        FileUploadSessionNew session = m_listUploadSessionNew.get(index);
                                        // The session is cancelled first and then removed from the
                                        // shared list, after which the list is redrawn.
                                        session.Cancel();
                                        m_listUploadSessionNew.remove(index);
                                        m_adapterUpload.notifyDataSetChanged();
                                    }
                                }
                            });
                    // A null listener on the negative button just closes the dialog, leaving the
                    // upload as it was.
                    builder.setNegativeButton("取消",
                            null);
                    builder.create();
                    builder.show();
                }
            });
            holder.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the row offers the same cancel dialog as the button, with
                    // the same lookup by name.
                    removeTmep =m_listUploadSessionNew.get(position).m_szFileName;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileLocalActivity.this);
                    builder.setMessage("取消该上传任务？");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    int index = -1;
                                    for (int i = 0; i < m_listUploadSessionNew.size(); i++) {
                                        if (removeTmep.equals(m_listUploadSessionNew.get(i).m_szFileName)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (-1 != index) {
                                        FileUploadSessionNew session = m_listUploadSessionNew.get(index);
                                        session.Cancel();
                                        m_listUploadSessionNew.remove(index);
                                        m_adapterUpload.notifyDataSetChanged();
                                    }
                                }
                            });
                    builder.setNegativeButton("取消",
                            null);
                    builder.create();
                    builder.show();
                    return true;
                }
            });
            FileUploadSessionNew session = m_listUploadSessionNew.get(position);
            long fileLength = session.m_ulFileLength;
            int doneLength = session.m_nDoneLength ;
            // The icon shows play while the session is paused and pause while it is running.
            if (session.IsPause()) {
                holder.m_image.setImageResource(R.mipmap.play_btn);
            } else {
                holder.m_image.setImageResource(R.mipmap.pause_btn);
            }
            holder.m_textFilename.setText(session.m_szFileName);
            holder.m_textTotalSize.setText("/" + CMTool.getFileSize(fileLength));
            holder.m_textFinishSize.setText(CMTool.getFileSize(doneLength));
            // Percent done; for example, 250 of 1000 bytes gives 25. A zero file length makes the
            // quotient NaN or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
            int nProgress = (int) ((double) doneLength / fileLength * 100);
            holder.m_progress.setProgress(nProgress);
            // m_nSpeed is the per-tick difference from CalUploadSpeed, shown as a size per second.
            holder.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed) + "/s");
            holder.m_btnPause.setText(session.IsPause() ? "取消" : "取消");

            return convertView;
        }


        private class ViewHolder{
            RelativeLayout m_layoutAll;
            ImageView m_image;
            TextView m_textFilename;
            TextView m_textFinishSize;
            TextView m_textTotalSize;
            TextView m_textSpeed;
            ProgressBar m_progress;
            Button m_btnPause;
        }
    }

    private class MyFileAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_listFile.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_listFile.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
                holder.m_layoutfile = (RelativeLayout)convertView.findViewById(R.id.layout_file);
                holder.m_imageIcon = (ImageView)convertView.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView)convertView.findViewById(R.id.text_filename);
                holder.m_textTime = (TextView)convertView.findViewById(R.id.text_time);
                holder.m_textSize = (TextView)convertView.findViewById(R.id.text_size);
                holder.m_textGoBack = (TextView)convertView.findViewById(R.id.text_goback);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Below the root, row 0 is the parent folder and is drawn as the go-back row: the file
            // details are hidden and the go-back text is shown.
            if(position == 0 && (!m_fileCurrentPath.getPath().equals(m_szRoot)))
            {
                holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
                holder.m_layoutfile.setVisibility(View.GONE);
                holder.m_textGoBack.setVisibility(View.VISIBLE);
            }
            else
            {
                File fileItem = m_listFile.get(position);
                // Visibility is reset on every bind, since a recycled view may last have been used
                // as the go-back row.
                holder.m_layoutfile.setVisibility(View.VISIBLE);
                holder.m_textGoBack.setVisibility(View.GONE);
                holder.m_textFilename.setText(fileItem.getName());
                if(fileItem.isDirectory())
                {
                    holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
                    // A folder shows its child count; list() returns null when the folder cannot
                    // be read, and that is shown as 0.
                    String[] children = fileItem.list();
                    holder.m_textSize.setText(String.format("共%d项", children == null ? 0 : children.length));
                }
                else
                {
                    // A file's icon is chosen from its name, and its size text comes from its
                    // length in bytes.
                    holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileLocalActivity.this, fileItem.getName()));
                    holder.m_textSize.setText(CMTool.getFileSize(fileItem.length()));
                }
                holder.m_textTime.setText(m_sdf.format(new Date(fileItem.lastModified())));
            }


            return convertView;
        }

        private class ViewHolder{
            RelativeLayout m_layoutfile;
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
            TextView m_textGoBack;
        }
    }

    private class MyFileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // A folder sorts before a file and a file after a folder. Any other pair, including
            // two folders or two files, is ordered by name, ignoring case.
            if (lhs.isDirectory() && rhs.isFile()) {
                return -1;
            } else if (lhs.isFile() && rhs.isDirectory()) {
                return 1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
