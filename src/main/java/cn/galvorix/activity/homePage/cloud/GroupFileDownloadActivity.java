/*
 * Shows one group's file downloads on a two-page ViewPager: page 0 lists finished files from the
 * manager's download file list, and page 1 lists in-progress sessions whose group id matches the
 * "groupid" intent extra. While the activity is resumed, a background task wakes about once a
 * second and uses publishProgress so the UI thread recomputes each session's speed, rebuilds the
 * filtered session list from the application-wide manager and refreshes both lists. onPause stops
 * that loop by clearing a flag the loop polls. Download rows let the user pause, resume or cancel
 * a session, and the header's right action deletes all finished files.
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

public class GroupFileDownloadActivity extends BaseActivity 
{
	/**
	 * Polled by the background loop: set true before execute in onResume and false in onPause, so
	 * the loop ends on its next check, up to about a second later.
	 */
	private boolean m_bUpdateUI;
	private UpdateUITask m_task;
	private long m_ulGroupID;
	private MyApplication m_app;
	private ViewPager m_ViewPager;
	private ArrayList<View> m_arrayViews;
	/**
	 * Holds what the manager's GetDownloadFileList returned; FileFinishAdapter and the
	 * finished-page click handler both index into it.
	 */
	private List<File> m_listDownloadFile;
	/**
	 * Only the manager's sessions whose m_ulGroupID equals m_ulGroupID; rebuilt every tick, and
	 * the positions stored in row tags index this list.
	 */
	private List<GroupFileDownloadSession> m_listDownloadSession;
	private PagerAdapter m_pagerAdaper;
	private View m_viewDownload;
	private View m_viewFinish;
	private ListView m_listViewUndone;
	private ListView m_listViewDone;
	private Button m_btnDone;
	private Button m_btnUndone;
	private FileDownloadAdapter m_adapterDownload;
	private FileFinishAdapter m_adapterFinish;
	
	@Override
	public void action_Right1(View view)
	{
		// With no finished files the clear action does nothing and no dialog appears.
		if (m_listDownloadFile.size() != 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("删除所有已下载的文件？");
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		    {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		// Removes each file from storage, then empties the list whatever each delete
		    		// returned, so the finished page shows no rows.
		    		for (File file : m_listDownloadFile)
		    		{
		    			file.delete();
		    		}
		    		
		    		m_listDownloadFile.clear();
		    		m_adapterFinish.notifyDataSetChanged();
		    	}
		    });
		    
		    builder.setNegativeButton("取消", null);
		    
		    builder.create();
		    builder.show();
		}
	}

	@Override
	public int getMainLayout() 
	{
		return R.layout.activity_file_download;
	}
	
	@Override
	protected void onResume()
	{
		// A fresh task is made on every resume because an AsyncTask instance can be executed only
		// once; the flag is set before execute so the loop's first check passes.
		m_task = new UpdateUITask();
		m_bUpdateUI = true;
		m_task.execute();
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		m_bUpdateUI = false;
		super.onPause();
	}

	@Override
	protected void initVariables() 
	{
		// A missing extra gives group id 0, and only sessions with group id 0 are then shown.
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
		m_app = (MyApplication) getApplication();
		
		m_listDownloadSession = new ArrayList<GroupFileDownloadSession>();
		// Same filter as onProgressUpdate, run here so the download page has rows before the first
		// tick.
		for (int i = 0; i < m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().size(); i++)
		{
			if (m_ulGroupID == m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i).m_ulGroupID)
			{
				m_listDownloadSession.add(m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i));
			}
		}
		
		m_listDownloadFile = m_app.m_FileGroupMgrImpl.GetDownloadFileList();
		
		m_adapterDownload = new FileDownloadAdapter();
		m_adapterFinish = new FileFinishAdapter();
		
		m_arrayViews = new ArrayList<View>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setTitle("文件下载");
		setShowRight1(true);
		setTvRight1("清空");

		m_ViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		m_btnDone = (Button) findViewById(R.id.btn_done);
		m_btnUndone = (Button) findViewById(R.id.btn_undone);
		
		m_btnDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Page 0 is the finished list, given the order in which m_arrayViews is filled
				// below.
				m_ViewPager.setCurrentItem(0, true);
			}
		});
		
		m_btnUndone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_ViewPager.setCurrentItem(1, true);
			}
		});
		
		m_viewDownload = LayoutInflater.from(this).inflate(R.layout.view_download, null);
		// Both pages inflate the same layout; each inflation has its own list_download ListView.
		m_viewFinish = LayoutInflater.from(this).inflate(R.layout.view_download, null);
		
		m_listViewUndone = (ListView) m_viewDownload.findViewById(R.id.list_download);
		m_listViewDone = (ListView) m_viewFinish.findViewById(R.id.list_download);
		
		m_listViewUndone.setAdapter(m_adapterDownload);
		m_listViewDone.setAdapter(m_adapterFinish);
		
		m_listViewDone.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(GroupFileDownloadActivity.this, GroupFileDetailActivity.class);
				intent.putExtra("type", "download");
				// The position indexes m_listDownloadFile, the same list FileFinishAdapter
				// renders.
				intent.putExtra("filepath", m_listDownloadFile.get(position).getAbsolutePath());
				GroupFileDownloadActivity.this.startActivity(intent);
				GroupFileDownloadActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// This order fixes the page indices (0 finished, 1 downloading) that the buttons,
		// onPageSelected and the "type" extra rely on.
		m_arrayViews.add(m_viewFinish);
		m_arrayViews.add(m_viewDownload);
		
		m_pagerAdaper = new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// Each page object is the page view itself, as instantiateItem returns the view it
				// adds.
				return arg0 == arg1;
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
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The clear action is shown only on the finished page, since it deletes finished
				// files.
				if (position == 0)
				{
					setShowRight1(true);
					m_btnDone.setBackgroundResource(R.drawable.bg_related);
					m_btnUndone.setBackgroundColor(Color.TRANSPARENT);
					m_btnDone.setTextColor(getResources().getColor(R.color.red));
					m_btnUndone.setTextColor(getResources().getColor(R.color.tvc3));
				}
				else if (position == 1)
				{
					setShowRight1(false);
					m_btnUndone.setBackgroundResource(R.drawable.bg_related);
					m_btnDone.setBackgroundColor(Color.TRANSPARENT);
					m_btnUndone.setTextColor(getResources().getColor(R.color.red));
					m_btnDone.setTextColor(getResources().getColor(R.color.tvc3));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
		});
		
		// A boolean "type" extra, defaulting to true, picks the finished page; false opens the
		// download page, without animation.
		if (getIntent().getBooleanExtra("type", true))
		{
			m_ViewPager.setCurrentItem(0, false);
		}
		else
		{
			m_ViewPager.setCurrentItem(1, false);
		}
	}

	@Override
	protected void loadData() 
	{
		updateSuccessView();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent on the running activity switches pages by the same rule, animated.
		if (intent.getBooleanExtra("type", true))
		{
			m_ViewPager.setCurrentItem(0, true);
		}
		else
		{
			m_ViewPager.setCurrentItem(1, true);
		}
		
		super.onNewIntent(intent);
	}

	private void CalDownloadSpeed()
	{
		for (GroupFileDownloadSession session : m_listDownloadSession)
		{
			// Bytes completed since the previous call; called once per roughly one-second tick, so
			// it reads as bytes per second, e.g. done 150000 and last 100000 give speed 50000.
			session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
			session.m_nLastDoneLength = session.m_nDoneLength;
		}
	}
	
	/**
	 * Renders m_listDownloadFile: name, type icon from the file name, size and last-modified time.
	 */
	private class FileFinishAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listDownloadFile.size();
		}

		@Override
		public Object getItem(int index)
		{
			return m_listDownloadFile.get(index);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
				
				holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textSize = (TextView) convertView.findViewById(R.id.text_size);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			File fileItem = m_listDownloadFile.get(position);
			holder.m_textFilename.setText(fileItem.getName());
			holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(GroupFileDownloadActivity.this, fileItem.getName()));
			holder.m_textSize.setText(CMTool.getFileSize(fileItem.length()));
			// m_sdf is a field initializer, so it is set when the activity is constructed, before
			// any row is drawn.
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
	
	/**
	 * Renders m_listDownloadSession rows with progress, speed and a pause/resume button;
	 * long-press offers cancellation.
	 */
	private class FileDownloadAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listDownloadSession.size();
		}

		@Override
		public Object getItem(int index)
		{
			return m_listDownloadSession.get(index);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			
			if (convertView == null)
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
				
				holder.m_btnPause.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The tag holds the position set by the latest getView for this recycled
						// row.
						GroupFileDownloadSession session = m_listDownloadSession.get((Integer) v.getTag());
						
						if (session.IsPause())
						{
							// Resume is given the session's own group id.
							session.Resume(session.m_ulGroupID);
						}
						else
						{
							session.Pause();
						}
						
						// Refreshes at once so the icon and button text flip without waiting for
						// the next tick.
						m_adapterDownload.notifyDataSetChanged();
					}
				});
				
				// Long-press on the row asks for confirmation before cancelling the session.
				holder.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// The session is captured when the dialog opens, so rebuilding the list
						// before confirmation does not change which download is cancelled.
						final GroupFileDownloadSession sessionTarget = m_listDownloadSession.get((Integer) v.getTag());
						AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDownloadActivity.this);
						builder.setMessage("取消该下载任务？");
					    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
					    {
					    	@Override
					    	public void onClick(DialogInterface dialog, int which)
					    	{
					    		// The list is not changed here; the row stays until a later tick
					    		// rebuilds the list from the manager.
					    		sessionTarget.Cancel();
					    	}
					    });
					    
					    builder.setNegativeButton("取消", null);
					    
					    builder.create();
					    builder.show();
						return true;
					}
				});
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the listeners read the row's current position from the tag
			holder.m_btnPause.setTag(position);
			holder.m_layoutAll.setTag(position);

			GroupFileDownloadSession session = null;
			
			try
			{
				// If a rebuild shrank the list below this position, the recycled row is returned
				// with its old content.
				session = m_listDownloadSession.get(position);				
			}
			catch (Exception e)
			{
				return convertView;
			}
			
			long fileLength = session.m_ulFileLength;
			int doneLength = session.m_nDoneLength;
			
			if (session.IsPause())
			{
				holder.m_image.setImageResource(R.mipmap.play_btn);
			}
			else
			{
				holder.m_image.setImageResource(R.mipmap.pause_btn);
			}
			
			String szFilename = session.m_szFileName;
			
			// Keeps only the text after the last backslash, e.g. "docs\a.txt" becomes "a.txt";
			// names without one are shown whole.
			if (szFilename != null && szFilename.contains("\\"))
			{
				szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
			}
			
			holder.m_textFilename.setText(szFilename);
			holder.m_textTotalSize.setText("/" + CMTool.getFileSize(fileLength));
			holder.m_textFinishSize.setText(CMTool.getFileSize(doneLength));
			
			// The double cast avoids integer division truncating to 0, e.g. 512 of 2048 bytes
			// gives 0.25 * 100 = 25.
			int nProgress = (int) (((double) doneLength / fileLength) * 100);
			holder.m_progress.setProgress(nProgress);
			holder.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed) + "/s");
			// Paused sessions show the resume label, running ones the pause label, matching the
			// play/pause icon above.
			holder.m_btnPause.setText(session.IsPause() ? "继续" : "暂停");
			
			return convertView;
		}
		
		private class ViewHolder
		{
			ImageView m_image;
			RelativeLayout m_layoutAll;
			TextView m_textFilename;
			TextView m_textFinishSize;
			TextView m_textTotalSize;
			TextView m_textSpeed;
			Button m_btnPause;
			ProgressBar m_progress;
		}
	}
	
	/**
	 * Drives the periodic refresh; only onProgressUpdate touches views, because it runs on the UI
	 * thread.
	 */
	private class UpdateUITask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			while (m_bUpdateUI)
			{
				// The speed calculation and the list refresh happen in onProgressUpdate on the UI
				// thread.
				publishProgress("");
				
				try
				{
					// This sleep sets the tick length, which CalDownloadSpeed assumes is one
					// second.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt is only logged; the loop keeps running while the flag stays
					// true.
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String szResult)
		{
			super.onPostExecute(szResult);
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			// Speed is computed before the rebuild, so it updates the sessions listed on the
			// previous tick.
			CalDownloadSpeed();
			// Rebuilding from the manager each tick makes added or removed sessions for this group
			// appear.
			m_listDownloadSession.clear();
			
			for (int i = 0; i < m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().size(); i++)
			{
				if (m_ulGroupID == m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i).m_ulGroupID)
				{
					m_listDownloadSession.add(m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i));
				}
			}
			
			m_adapterDownload.notifyDataSetChanged();
			// The finished page is redrawn too, picking up changes to the file list it reads.
			m_adapterFinish.notifyDataSetChanged();
			
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Minute precision; the English locale keeps the digits ASCII whatever the device language.
	 */
	private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
}
