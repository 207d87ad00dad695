/*
 * Shows file downloads on two swipeable pages: page 0 lists finished files and page 1 lists
 * running download sessions, both read from lists obtained from the application's file manager.
 * initVariables fetches those lists and builds the adapters, and initViews wires up the pager, the
 * tab buttons and the item handlers. The boolean intent extra "type" picks the starting page, and
 * true or absent means the finished page. While the activity is resumed, a background task
 * recomputes each session's speed once a second and refreshes both lists. The clear action deletes
 * every finished file and is shown only on the finished page.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileDownloadActivity extends BaseActivity{

	private MyApplication m_app;

	private List<FileDownloadSessionNew> m_listDownloadSessionNew; //下载任务列表
	private List<File> m_listDownloadFile; //已下载完成文件列表
	private FileDownloadAdapter m_adapterDownload; //下载适配器
	private FileFinishAdapter m_adapterFinish; //已下载适配器

	private ViewPager m_ViewPager;
	private PagerAdapter m_pagerAdaper;
	private ArrayList<View> m_arrayViews;
	private View m_viewDownload;
	private View m_viewFinish;
	private Button m_btnDone;
	private Button m_btnUndone;
	private ListView m_listViewUndone;
	private ListView m_listViewDone;

	private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

	/**
	 * m_bUpdateUI is the loop flag that UpdateUITask reads on its worker thread, and clearing it
	 * ends that loop after the current sleep.
	 */
	private UpdateUITask m_task;
	private boolean m_bUpdateUI;

	@Override
	public int getMainLayout() {
		return R.layout.activity_file_download;
	}

	@Override
	public void action_Right1(View v) {
		// With no finished files nothing happens, so no empty confirmation dialog appears.
		if(m_listDownloadFile.size() != 0)
		{
			AlertDialog.Builder d = new AlertDialog.Builder(FileDownloadActivity.this);
			d.setMessage("删除所有已下载的文件？");
			d.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Files are deleted from disk first, then the list is cleared whatever each
					// delete() returned, so the finished page empties in any case.
					for(File file : m_listDownloadFile)
					{
						file.delete();
					}
					m_listDownloadFile.clear();
					m_adapterFinish.notifyDataSetChanged();
				}
			});
			d.setNegativeButton("取消", null);
			d.create();
			d.show();
		}
	}

	@Override
	protected void onResume() {
		// A fresh task is created on every resume because an AsyncTask can execute only once, and
		// onPause clears the flag so the previous task's loop ends.
		m_task= new UpdateUITask();
		m_bUpdateUI = true;
		m_task.execute();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the update loop; the running task returns after its current one-second sleep.
		m_bUpdateUI = false;
		super.onPause();
	}

	@Override
	protected void initVariables() {
		m_app = (MyApplication) getApplication();
		// The adapters read these lists by position, so the lists must be fetched before initViews
		// attaches the adapters.
		m_listDownloadSessionNew = m_app.m_FileMgrImpl.GetFileDownloadSessionListNew();
		m_listDownloadFile = m_app.m_FileMgrImpl.GetDownloadFileList();

		m_adapterDownload= new FileDownloadAdapter();
		m_adapterFinish= new FileFinishAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("文件下载");
		setShowRight1(true);
		setTvRight1("清空");

		m_ViewPager = (ViewPager) findViewById(R.id.viewpager);
		m_btnDone = (Button) findViewById(R.id.btn_done);
		m_btnUndone = (Button) findViewById(R.id.btn_undone);
		m_btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(0, true);
			}
		});
		m_btnUndone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(1, true);
			}
		});

		// Both pages inflate the same layout, so each page holds its own list_download ListView.
		m_viewDownload = LayoutInflater.from(this).inflate(R.layout.view_download, null);
		m_viewFinish = LayoutInflater.from(this).inflate(R.layout.view_download, null);;

		m_listViewUndone = (ListView)m_viewDownload.findViewById(R.id.list_download);
		m_listViewDone= (ListView)m_viewFinish.findViewById(R.id.list_download);

		m_listViewUndone.setAdapter(m_adapterDownload);
		m_listViewDone.setAdapter(m_adapterFinish);

		// Only finished files open a detail screen, and the clicked position indexes
		// m_listDownloadFile directly, matching FileFinishAdapter's order.
		m_listViewDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FileDownloadActivity.this, FileDetailActivity.class);
				intent.putExtra("type", "download");
				intent.putExtra("filepath", m_listDownloadFile.get(position).getAbsolutePath());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		// Insertion order fixes the page indexes, 0 for finished and 1 for downloading, and the
		// tab buttons, onPageSelected and the "type" extra all depend on it.
		m_arrayViews = new ArrayList<View>();
		m_arrayViews.add(m_viewFinish);
		m_arrayViews.add(m_viewDownload);

		// Pages are built once and kept in m_arrayViews, and instantiateItem attaches and returns
		// the view itself, which is why isViewFromObject can compare by identity.
		m_pagerAdaper = new PagerAdapter()
        {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

            @Override
            public int getCount()
            {
                return m_arrayViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object)
            {

                ((ViewPager) container).removeView(m_arrayViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager) container).addView(m_arrayViews.get(position));
                return m_arrayViews.get(position);
            }
        };
        m_ViewPager.setAdapter(m_pagerAdaper);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// The clear action is shown only on the finished page, and the tab button of the
				// selected page is highlighted while the other is reset.
				if (arg0 == 0) {
					setShowRight1(true);
					m_btnDone.setBackgroundResource(R.drawable.bg_related);
					m_btnUndone.setBackgroundColor(Color.TRANSPARENT);
					m_btnDone.setTextColor(getResources().getColor(R.color.red));
					m_btnUndone.setTextColor(getResources().getColor(R.color.tvc3));
				}
				else if (arg0 == 1) {
					setShowRight1(false);
					m_btnUndone.setBackgroundResource(R.drawable.bg_related);
					m_btnDone.setBackgroundColor(Color.TRANSPARENT);
					m_btnUndone.setTextColor(getResources().getColor(R.color.red));
					m_btnDone.setTextColor(getResources().getColor(R.color.tvc3));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
        // A missing extra defaults to true, so the finished page opens unless the caller passes
        // false; there is no scroll animation on first display.
        if(getIntent().getBooleanExtra("type", true)) // 已下载
        {
        	m_ViewPager.setCurrentItem(0, false);
        }
        else // 待下载
        {
        	m_ViewPager.setCurrentItem(1, false);
        }
	}

	@Override
	protected void loadData() {

		updateSuccessView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The page is chosen the same way for a re-delivered intent, but with animation because
		// the activity is already visible.
		if(intent.getBooleanExtra("type", true)) // 已下载
        {
			m_ViewPager.setCurrentItem(0, true);
        }
        else // 待下载
        {
			m_ViewPager.setCurrentItem(1, true);
        }
		super.onNewIntent(intent);
	}

	/**
	 * Binds each download session to a row with its name, done and total size, percent progress
	 * and speed, plus a pause/resume button; a long press offers to cancel the task.
	 */
	private class FileDownloadAdapter extends BaseAdapter
	{
		private class ViewHolder
		{
			RelativeLayout m_layoutAll;
			ImageView m_image;
			ProgressBar m_progress;
			TextView m_textFilename;
			TextView m_textFinishSize;
			TextView m_textTotalSize;
			TextView m_textSpeed;
			Button m_btnPause;
		}

		@Override
		public int getCount() {
			return m_listDownloadSessionNew.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listDownloadSessionNew.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView )
			{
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
				// Listeners are attached once per inflated row and read the row position from the
				// view tag, which getView resets on every bind, so a recycled row acts on the
				// session it currently shows.
				holder.m_btnPause.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The session is toggled and the list redrawn at once, so the icon and the
						// button label follow the new state.
						FileDownloadSessionNew session = m_listDownloadSessionNew.get((Integer) v.getTag());
						if(session.IsPause()) // 继续
						{
							session.Resume();
						}
						else // 暂停
						{
							session.Pause();
						}
						m_adapterDownload.notifyDataSetChanged();
					}
				});
				holder.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// The position is captured when the dialog opens, and confirming looks the
						// session up again at that index.
						final int nPos = (Integer) v.getTag();
						AlertDialog.Builder d = new AlertDialog.Builder(FileDownloadActivity.this);
						d.setMessage("取消该下载任务？");
						d.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								FileDownloadSessionNew session = m_listDownloadSessionNew.get(nPos);
								session.Cancel();
							}
						});
						d.setNegativeButton("取消", null);
						d.create();
						d.show();
						return true;
					}
				});
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			FileDownloadSessionNew session = null;
			// If the list shrank between getCount and this call, get throws and the row is
			// returned with its old contents instead.
			try
			{
				session = m_listDownloadSessionNew.get(position);
			}
			catch(Exception e)
			{
				return convertView;
			}
			long fileLength = session.m_ulFileLength;
			int doneLength = session.m_nDoneLength;
			if(session.IsPause()) // 继续
			{
				holder.m_image.setImageResource(R.mipmap.play_btn);
			}
			else// 暂停
			{
				holder.m_image.setImageResource(R.mipmap.pause_btn);
			}
			holder.m_textFilename.setText(session.m_szFileName);
			holder.m_textTotalSize.setText("/" + CMTool.getFileSize(fileLength));
			holder.m_textFinishSize.setText(CMTool.getFileSize(doneLength));
			// Integer percent, truncated: 1536 of 4096 bytes gives 0.375 × 100, which becomes 37.
			int nProgress = (int)(((double)doneLength / (double)fileLength) * 100);
			holder.m_progress.setProgress(nProgress);
			// m_nSpeed is the bytes added since the previous CalDownloadSpeed tick, shown as a
			// per-second rate.
			holder.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed) + "/s");
			holder.m_btnPause.setText(session.IsPause()?"继续":"暂停");
			holder.m_btnPause.setTag(position);
			holder.m_layoutAll.setTag(position);

			return convertView;
		}

	}

	/**
	 * Lists finished files with an icon chosen from the file name, and re-reads the size and
	 * modified time from disk on each bind, so every refresh shows current values.
	 */
	private class FileFinishAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return m_listDownloadFile.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listDownloadFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView )
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
				holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.m_textFilename= (TextView) convertView.findViewById(R.id.text_filename);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textSize = (TextView) convertView.findViewById(R.id.text_size);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			File fileItem = m_listDownloadFile.get(position);
			holder.m_textFilename.setText(fileItem.getName());
			holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileDownloadActivity.this, fileItem.getName()));
			holder.m_textSize.setText(CMTool.getFileSize(fileItem.length()));
			holder.m_textTime.setText(m_sdf.format(new Date(fileItem.lastModified())));

			return convertView;
		}

		private class ViewHolder
		{
			ImageView m_imageIcon;
			TextView m_textFilename;
			TextView m_textTime;
			TextView m_textSize;
		}
	}

	// 每秒调用一次，速度即为上一秒内新增的下载量
	private void CalDownloadSpeed()
	{
		// Example: a session with 8192 bytes at the last tick and 12288 now gets m_nSpeed 4096,
		// and its baseline moves to 12288; this runs on the task's worker thread.
		for(FileDownloadSessionNew session : m_listDownloadSessionNew)
		{
			session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
			session.m_nLastDoneLength = session.m_nDoneLength;
		}
	}

    /**
     * Loops while m_bUpdateUI is set: speeds are computed in the background, and publishProgress
     * hands the refresh of both adapters to the UI thread, where onProgressUpdate runs.
     */
    private class UpdateUITask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) {
			while(m_bUpdateUI)
			{
				CalDownloadSpeed();
				publishProgress("");
				try {
					// The one-second sleep is what makes each speed value a per-second figure; an
					// interrupt is only logged, and the loop goes on while the flag is set.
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
		protected void onProgressUpdate(String... values) {
			m_adapterDownload.notifyDataSetChanged();
			m_adapterFinish.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}


	}

}
