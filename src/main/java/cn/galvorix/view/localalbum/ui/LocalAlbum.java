/*
 * Shows every media-store image in a grid and lets the user tick up to MAX_CHECKED of them.
 * onCreate starts the helper's load, then polls isInited every WAIT_INTERVAL on a main-thread
 * Handler until the data is ready, and copies the image list into the adapter's backing list. Each
 * tap toggles the image in the helper's shared checked list, matched by URI, then refreshes the
 * grid and the Finish label. Because the selection lives in the helper singleton, it is still
 * there after this activity closes.
 */
package cn.galvorix.view.localalbum.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.galvorix.R;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.localalbum.common.LocalImageHelper;

/**
 * 本地相册：多选手机里的图片
 * <br>选中的图片放在LocalImageHelper.getCheckedItems()，点"完成"时setResultOk(true)后返回，
 * 点"返回"时不设置（调用页面据此清空选择）
 */
public class LocalAlbum extends Activity {

    /**
     * With the first check posted at once, a load that ends at 500 ms is picked up by the poll at
     * 600 ms, the fourth run.
     */
    private static final long WAIT_INTERVAL = 200; // 等待相册读取的间隔(ms)

    private final Handler m_handler = new Handler();
    /**
     * Adapter's backing list, filled only by showFiles from a copy of the helper's images.
     */
    private final List<LocalImageHelper.LocalFile> m_listFile = new ArrayList<LocalImageHelper.LocalFile>();
    private LocalImageHelper m_helper;
    private GridView m_gridView;
    private TextView m_textEmpty;
    private TextView m_textFinish;
    private AlbumAdapter m_adapter;

    /**
     * Reposts itself until the helper reports loaded, so showFiles runs once, on the main thread.
     */
    private final Runnable m_waitData = new Runnable() {
        @Override
        public void run() {
            // isInited stays true after the first load, so reopening shows the earlier data at
            // once; fresh media appears only if initData runs again.
            if (m_helper.isInited()) {
                showFiles();
            } else {
                m_handler.postDelayed(this, WAIT_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album);
        m_helper = LocalImageHelper.getInstance();
        // On the first open this starts the background load; on later opens it only replaces the
        // helper's context.
        LocalImageHelper.init(this);

        m_gridView = (GridView) findViewById(R.id.album_grid);
        m_textEmpty = (TextView) findViewById(R.id.album_empty);
        m_textFinish = (TextView) findViewById(R.id.album_finish);
        m_adapter = new AlbumAdapter();
        m_gridView.setAdapter(m_adapter);
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto m_listFile because the grid has no header rows.
                toggle(m_listFile.get(position));
            }
        });

        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves resultOk and the checked list as they are.
                finish();
            }
        });
        m_textFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish with nothing checked sets resultOk to false, which also clears a true
                // left from an earlier visit.
                m_helper.setResultOk(!m_helper.getCheckedItems().isEmpty());
                finish();
            }
        });
        // Shows the current count before any data arrives, since the checked list may still hold
        // earlier picks.
        updateFinish();
        // Posted rather than run directly, so the first check happens after onCreate returns.
        m_handler.post(m_waitData);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling so it cannot reach the views of a destroyed activity.
        m_handler.removeCallbacks(m_waitData);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Back and Finish both end here, so both get the slide-out animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void showFiles() {
        m_listFile.clear();
        m_listFile.addAll(m_helper.getAllFiles());
        m_adapter.notifyDataSetChanged();
        // Exactly one of the empty text and the grid is visible, chosen by whether the load found
        // any images.
        m_textEmpty.setVisibility(m_listFile.isEmpty() ? View.VISIBLE : View.GONE);
        m_gridView.setVisibility(m_listFile.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares by URI rather than identity: after a reload the grid holds new LocalFile objects
     * while the checked list may hold older ones. The linear scan is short because toggle caps the
     * list at MAX_CHECKED.
     */
    private boolean isChecked(LocalImageHelper.LocalFile file) {
        for (LocalImageHelper.LocalFile item : m_helper.getCheckedItems()) {
            if (item.getOriginalUri().equals(file.getOriginalUri())) {
                return true;
            }
        }
        return false;
    }

    private void toggle(LocalImageHelper.LocalFile file) {
        List<LocalImageHelper.LocalFile> checked = m_helper.getCheckedItems();
        if (isChecked(file)) {
            // Removes every entry with this URI, walking backward so each removal does not shift
            // indexes still to be visited.
            for (int i = checked.size() - 1; i >= 0; i--) {
                if (checked.get(i).getOriginalUri().equals(file.getOriginalUri())) {
                    checked.remove(i);
                }
            }
        } else if (checked.size() >= LocalImageHelper.MAX_CHECKED) {
            // Limit reached: with 9 checked, tapping a tenth image only shows this message and
            // changes nothing.
            Toast.makeText(this, getString(R.string.local_album_max, LocalImageHelper.MAX_CHECKED),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            checked.add(file);
        }
        // Skipped on the limit path because of the early return, so currentSize always equals the
        // checked count after a successful toggle.
        m_helper.setCurrentSize(checked.size());
        m_adapter.notifyDataSetChanged();
        updateFinish();
    }

    private void updateFinish() {
        // The label gets the count and the maximum, e.g. 3 and 9 after three taps.
        m_textFinish.setText(getString(R.string.local_album_finish, m_helper.getCheckedItems().size(),
                LocalImageHelper.MAX_CHECKED));
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listFile.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listFile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(LocalAlbum.this).inflate(R.layout.local_album_item, parent, false);
            }
            LocalImageHelper.LocalFile file = m_listFile.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.album_item_image);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.album_item_check);
            // The tag holds the URI already loaded into this recycled cell, so the image load
            // restarts only when the cell shows a different file; the refresh after each toggle
            // does not reload thumbnails.
            if (!file.getOriginalUri().equals(imageView.getTag())) {
                imageView.setTag(file.getOriginalUri());
                ImageLoaderUtil.defaultImage(imageView, file.getOriginalUri());
            }
            // Recomputed on every bind because recycled cells carry the checkbox state of whatever
            // they showed before.
            checkBox.setChecked(isChecked(file));
            return convertView;
        }
    }
}
