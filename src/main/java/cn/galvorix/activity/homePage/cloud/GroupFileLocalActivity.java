/*
 * Shows two swipeable pages: a browser of local storage that starts at /mnt/sdcard, and a list of
 * upload sessions taken from the application's group file manager. Tapping a folder opens it, and
 * tapping a file opens GroupFileDetailActivity with the group id and the file's absolute path.
 * While the activity is resumed, a background task ticks once a second to recompute each session's
 * speed and redraw the upload list, and onPause ends that loop through a shared flag. initViews
 * binds the adapters and session list that initVariables creates, so initVariables has to run
 * first.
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

public class GroupFileLocalActivity extends BaseActivity {
	// 初始变量
	private UpdateUITask m_task;
	/**
	 * Loop condition for UpdateUITask, read on its background thread; onResume sets it true and
	 * onPause sets it false.
	 */
	private boolean m_bUpdateUI;

	/**
	 * Root of the browser. The code tests whether it is at the root by comparing path strings with
	 * this value, so Back and the parent row stop here.
	 */
	private String m_szRoot = "/mnt/sdcard";
	private long m_ulGroupID;
	/**
	 * Directory now listed; it stays null until initViews assigns the root.
	 */
	private File m_fileCurrentPath;
	private TextView m_textCurrentPath;

	/**
	 * Shared by UpdateFileList, which rebuilds it, and MyFileAdapter, which reads it. Below the
	 * root, index 0 holds the parent directory.
	 */
	private List<File> m_listFile;
	private MyFileComparator m_comparator = new MyFileComparator();
	private MyFileAdapter m_adapterLocal;
	private FileUploadAdapter m_adapterUpload;
	private SimpleDateFormat m_sdf;

	/**
	 * Session list obtained from the application's file manager; cancel removes entries from this
	 * same list object.
	 */
	private List<GroupFileUploadSession> m_listUploadSession;

	// 控件的定义
	private ListView m_listLocal;
	private ListView m_listUpload;

	private PagerAdapter m_pagerAdaper;
	private ViewPager m_ViewPager;
	private ArrayList<View> m_arrayViews;
	private Button m_btnLocal;
	private Button m_btnUploading;

	private View m_viewLocal;
	private View m_viewUploading;
	private MyApplication m_app;

	/**
	 * File name of the session picked for cancelling, kept between the tap and the dialog's
	 * confirm callback; the session is found again by this name, not by position.
	 */
	private String removeTmep = "";
	/**
	 * Page shown in the pager (0 local, 1 uploads); Back goes up a folder only on page 0.
	 */
	private int index = 0;

	public GroupFileLocalActivity() {
		// Minute precision, 24-hour clock, used for the modified-time column.
		m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	}

	public int getMainLayout() {
		return R.layout.activity_file_local;
	}

	/**
	 * When an existing instance receives a new intent, a "type" extra of false switches to the
	 * upload page with animation; a missing extra counts as true and selects the local page.
	 */
	protected void onNewIntent(Intent intent) {
		boolean local = intent.getBooleanExtra("type", true);
		if (local)
			m_ViewPager.setCurrentItem(0, true);
		else
			m_ViewPager.setCurrentItem(1, true);

		super.onNewIntent(intent);
	}

	protected void onResume() {
		// type为false时显示上传页
		boolean btype = this.getIntent().getBooleanExtra("type", true);
		// Only switches to the upload page; a true or missing extra leaves the current page as it
		// is.
		if (!btype)
			m_ViewPager.setCurrentItem(1, false);

		// An AsyncTask instance can execute only once, so each resume starts a new one.
		m_task = new UpdateUITask();
		m_bUpdateUI = true;
		m_task.execute();
		super.onResume();
	}

	protected void onPause() {
		m_bUpdateUI = false;
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			// On the upload page, or at the root, Back leaves the activity with a
			// slide-out-to-right animation.
			if (index == 0 && !m_fileCurrentPath.getPath().equals(m_szRoot)) { // 不是根目录
				// 返回上一级目录
				m_fileCurrentPath = m_fileCurrentPath.getParentFile();
				// Rebuilds the shared list for the parent; the adapter must be notified after this
				// so that its count matches the new list.
				UpdateFileList(m_fileCurrentPath);
				m_adapterLocal.notifyDataSetChanged();
				m_textCurrentPath.setText(m_fileCurrentPath.getPath());
			} else {
				this.finish();
				this.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	protected void initVariables() {
		m_app = (MyApplication) getApplication();

		m_app.m_FileGroupMgrImpl.InitAppData();
		m_listUploadSession = m_app.m_FileGroupMgrImpl
				.GetFileUploadSessionList();
		// Defaults to 0 when the extra is missing; the id is passed to the detail screen and to
		// each session's Cancel.
		m_ulGroupID = getIntent().getLongExtra("groupid", 0L);

		m_adapterLocal = new MyFileAdapter();
		m_adapterUpload = new FileUploadAdapter();

		m_arrayViews = new ArrayList<View>();
	}

	protected void initViews(Bundle savedInstanceState) {
		setTitle("文件上传");

		// 更新文件列表
		UpdateFileList(m_fileCurrentPath);

		m_ViewPager = (ViewPager) findViewById(R.id.first_welcome_viewpager);
		m_btnLocal = (Button) findViewById(R.id.btn_done);
		m_btnUploading = (Button) findViewById(R.id.btn_undone);
		m_btnLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(0, true);
			}
		});

		m_btnUploading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(1, true);
			}
		});

		// Inflated without a parent; the pager adapter attaches and detaches these two views
		// itself.
		m_viewLocal = LayoutInflater.from(this).inflate(
				R.layout.view_file_local, null);
		m_viewUploading = LayoutInflater.from(this).inflate(
				R.layout.view_download, null);

		// init listview
		m_listLocal = (ListView) m_viewLocal.findViewById(R.id.list_file);
		m_listUpload = (ListView) m_viewUploading
				.findViewById(R.id.list_download);

		m_listLocal.setAdapter(m_adapterLocal);
		m_listUpload.setAdapter(m_adapterUpload);

		m_textCurrentPath = (TextView) m_viewLocal.findViewById(R.id.text_path);
		// Until this line the path is null, so the earlier UpdateFileList call only creates an
		// empty list, and the call below fills it.
		m_fileCurrentPath = new File(m_szRoot);

		m_textCurrentPath.setText(m_fileCurrentPath.getPath());
		UpdateFileList(m_fileCurrentPath);

		m_listLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Below the root, row 0 is the parent File, which is a directory, so tapping it
				// goes up a level through this branch.
				File fileItem = (File) m_adapterLocal.getItem(position);
				if (fileItem.isDirectory()) {
					// 如果是文件夹，更新列表
					m_fileCurrentPath = fileItem;
					UpdateFileList(m_fileCurrentPath);
					m_adapterLocal.notifyDataSetChanged();
					m_textCurrentPath.setText(m_fileCurrentPath.getPath());
				} else {
					// 启动新的Activity展示本地的文件详细信息
					Intent intent = new Intent(GroupFileLocalActivity.this,
							GroupFileDetailActivity.class);
					// "type" is the string "local" here, and GroupFileDetailActivity receives the
					// path through "filepath".
					intent.putExtra("type", "local");
					intent.putExtra("groupid", m_ulGroupID);
					intent.putExtra("filepath", fileItem.getAbsolutePath());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});

		m_arrayViews.add(m_viewLocal);
		m_arrayViews.add(m_viewUploading);

		// Serves the two fixed page views. instantiateItem adds the view and returns it as its own
		// key, which is why isViewFromObject compares by identity.
		m_pagerAdaper = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			@Override
			public int getCount() {
				return m_arrayViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(m_arrayViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(m_arrayViews.get(position));
				return m_arrayViews.get(position);
			}

		};

		m_ViewPager.setAdapter(m_pagerAdaper);
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Stored for onKeyDown. The selected tab button gets the bg_related background and
				// red text, and the other gets a transparent background and tvc3 text.
				index = i;
				if (i == 0) {
					m_btnLocal.setBackgroundResource(R.drawable.bg_related);
					m_btnUploading.setBackgroundColor(Color.TRANSPARENT);
					m_btnLocal.setTextColor(getResources().getColor(R.color.red));
					m_btnUploading.setTextColor(getResources().getColor(R.color.tvc3));
				} else if (i == 1) {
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

	/**
	 * Clears and refills the shared list: hidden entries are skipped, then folders are sorted
	 * before files and by name ignoring case, and below the root the parent is inserted at index 0
	 * after sorting so it stays first. For /mnt/sdcard/DCIM holding b.jpg, A and .thumbs, the
	 * result is [/mnt/sdcard, A, b.jpg]. A null path, or a folder whose listFiles returns null,
	 * leaves the list empty with no parent row.
	 */
	private void UpdateFileList(File fileCurrent) {
		if (m_listFile == null)
			m_listFile = new ArrayList<File>();
		else
			m_listFile.clear();
		// /////////////////////////////////////
		// 遍历本地目录下的文件列表，将隐藏文件过滤
		// /////////////////////////////////////
		if (fileCurrent != null && fileCurrent.listFiles() != null) {
			for (File file : fileCurrent.listFiles()) {
				if (!file.isHidden())
					m_listFile.add(file);
			}
			Collections.sort(m_listFile, m_comparator);
			// 将返回上一级目录加到第一条记录
			if (!fileCurrent.getPath().equals(m_szRoot)) {
				File fileParent = fileCurrent.getParentFile();
				m_listFile.add(0, fileParent);
			}
		}
	}

	/**
	 * Speed is the number of bytes finished since the previous call, which runs once per UI tick,
	 * so it comes out in bytes per second. For example, done 5000 and last 3000 gives speed 2000,
	 * and last becomes 5000.
	 */
	private void CalUploadSpeed() {
		for (GroupFileUploadSession session : m_listUploadSession) {
			session.m_nSpeed = session.m_nDoneLength
					- session.m_nLastDoneLength;
			session.m_nLastDoneLength = session.m_nDoneLength;
		}
	}

	// 后台定时任务，每秒计算上传速度并刷新列表
	private class UpdateUITask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// publishProgress hands each tick to onProgressUpdate on the UI thread; once the flag
			// clears, the loop ends within about one sleep period.
			while (m_bUpdateUI) {
				publishProgress("");
				try {
					Thread.sleep(1000L);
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
			CalUploadSpeed();
			m_adapterUpload.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	// 上传任务列表适配器
	private class FileUploadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows the shared session list, so the adapter must be notified after any
			// removal from it.
			return m_listUploadSession.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listUploadSession.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView m_image;
			RelativeLayout m_layoutAll;
			TextView m_textFilename;
			TextView m_textSpeed;
			TextView m_textFinishSize;
			TextView m_textTotalSize;
			ProgressBar m_progress;
			Button m_btnPause;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_file_download_undone, null);
				holder.m_image = (ImageView) convertView
						.findViewById(R.id.image_icon);
				holder.m_layoutAll = (RelativeLayout) convertView
						.findViewById(R.id.layout_all);
				holder.m_textFilename = (TextView) convertView
						.findViewById(R.id.text_filename);
				holder.m_textFinishSize = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.m_textTotalSize = (TextView) convertView
						.findViewById(R.id.text_size);
				holder.m_textSpeed = (TextView) convertView
						.findViewById(R.id.text_speed);

				holder.m_progress = (ProgressBar) convertView
						.findViewById(R.id.progress_download);
				holder.m_btnPause = (Button) convertView
						.findViewById(R.id.btn_pause);

				// Created once per inflated row and reused when the row is recycled; it reads the
				// row position from the tag set during binding, so it acts on the session the row
				// shows at that moment.
				holder.m_btnPause.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeTmep = m_listUploadSession.get((Integer) v.getTag()).m_szFileName;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GroupFileLocalActivity.this);
						builder.setMessage("取消该上传任务？");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Searches by name again because the list can change while
										// the dialog is open. With duplicate names the first match
										// is cancelled, and with no match nothing happens.
										int index = -1;
										for (int i = 0; i < m_listUploadSession
												.size(); i++) {
											if (removeTmep.equals(m_listUploadSession
													.get(i).m_szFileName)) {
												index = i;
												break;
											}
										}
										if (-1 != index) {
											GroupFileUploadSession session = m_listUploadSession
													.get(index);
											// The session is cancelled before it is removed, and
											// the list is redrawn afterwards.
											session.Cancel(m_ulGroupID);
											m_listUploadSession.remove(index);
											m_adapterUpload
													.notifyDataSetChanged();
										}
									}
								});
						builder.setNegativeButton("取消", null);
						builder.create();
						builder.show();
					}
				});
				// A long press on the whole row opens the same cancel dialog as the button.
				holder.m_layoutAll
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								removeTmep = m_listUploadSession.get((Integer) v.getTag()).m_szFileName;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										GroupFileLocalActivity.this);
								builder.setMessage("取消该上传任务？");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												int index = -1;
												for (int i = 0; i < m_listUploadSession
														.size(); i++) {
													if (removeTmep.equals(m_listUploadSession
															.get(i).m_szFileName)) {
														index = i;
														break;
													}
												}
												if (-1 != index) {
													GroupFileUploadSession session = m_listUploadSession
															.get(index);
													session.Cancel(m_ulGroupID);
													m_listUploadSession
															.remove(index);
													m_adapterUpload
															.notifyDataSetChanged();
												}
											}
										});
								builder.setNegativeButton("取消", null);
								builder.create();
								builder.show();
								return true;
							}
						});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GroupFileUploadSession session = m_listUploadSession.get(position);
			long fileLength = session.m_ulFileLength;
			int finishsize = session.m_nDoneLength;

			if (session.IsPause()) {
				holder.m_image.setImageResource(R.mipmap.play_btn);
			} else {
				holder.m_image.setImageResource(R.mipmap.pause_btn);
			}
			holder.m_textFilename.setText(session.m_szFileName);
			holder.m_textTotalSize.setText("/" + CMTool.getFileSize(fileLength));
			holder.m_textFinishSize.setText(CMTool.getFileSize(finishsize));
			// Percentage in double arithmetic, for example 512 of 2048 gives 25. A zero file
			// length gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
			int nProgress = (int) ((double) finishsize / fileLength * 100);
			holder.m_progress.setProgress(nProgress);
			holder.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed)
					+ "/s");
			// The button always reads "cancel"; only the icon shows the paused or running state.
			holder.m_btnPause.setText("取消");
			holder.m_btnPause.setTag(position);
			holder.m_layoutAll.setTag(position);
			return convertView;
		}
	}

	// 本地文件列表的适配器
	private class MyFileAdapter extends BaseAdapter {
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_file, null);
				holder.m_layoutfile = (RelativeLayout) convertView
						.findViewById(R.id.layout_file);
				holder.m_imageIcon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				holder.m_textFilename = (TextView) convertView
						.findViewById(R.id.text_filename);
				holder.m_textTime = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.m_textSize = (TextView) convertView
						.findViewById(R.id.text_size);
				holder.m_textGoBack = (TextView) convertView
						.findViewById(R.id.text_goback);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			File fileItem;
			// Below the root, row 0 is the parent entry: it shows only the go-back text and hides
			// the name, time and size.
			if (position == 0 && !m_fileCurrentPath.getPath().equals(m_szRoot)) {
				holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
				holder.m_layoutfile.setVisibility(View.GONE);
				holder.m_textGoBack.setVisibility(View.VISIBLE);
			} else {
				fileItem = m_listFile.get(position);
				holder.m_layoutfile.setVisibility(View.VISIBLE);
				holder.m_textGoBack.setVisibility(View.GONE);
				holder.m_textFilename.setText(fileItem.getName());
				if (fileItem.isDirectory()) {
					holder.m_imageIcon
							.setImageResource(R.mipmap.icon_small_folder);
					// 无读取权限的目录返回null
					String[] children = fileItem.list();
					// Item count of the folder, with 0 when listing fails.
					holder.m_textSize.setText(String.format("共%d项",
							children == null ? 0 : children.length));
				} else {
					holder.m_imageIcon.setImageResource(FileTool
							.getFileSmallIcon(GroupFileLocalActivity.this,
									fileItem.getName()));
					holder.m_textSize.setText(CMTool.getFileSize(fileItem
							.length()));
				}
				holder.m_textTime.setText(m_sdf.format(new Date(fileItem
						.lastModified())));
			}
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout m_layoutfile;
			ImageView m_imageIcon;
			TextView m_textFilename;
			TextView m_textTime;
			TextView m_textSize;
			TextView m_textGoBack;
		}
	}

	/**
	 * Places folders before files; two entries of the same kind, or entries that are neither
	 * folder nor file, are ordered by name ignoring case.
	 */
	private class MyFileComparator implements Comparator<File> {
		public int compare(File lhs, File rhs) {
			if (lhs.isDirectory() && rhs.isFile())
				return -1;
			else if (lhs.isFile() && rhs.isDirectory())
				return 1;
			else
				return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
}
