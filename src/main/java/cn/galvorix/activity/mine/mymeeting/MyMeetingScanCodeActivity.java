/*
 * Shows a meeting's sign-in QR code, lets the user request a new one and save the current image to
 * the gallery. loadData calls FetchCode, and the right-hand button confirms and then calls
 * RefreshCode. Both turn the server's "ret" value into a bitmap via CMTool.Create2DCode, show it
 * and keep it in m_bitmap. Saving runs on a worker thread and reports back through handler, so the
 * toast is shown on the main thread.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;

import java.io.File;
import java.util.Map;

import retrofit2.Call;

public class MyMeetingScanCodeActivity extends BaseActivity {

	private TextView m_textTitle;
	private ImageView m_imageScan;
	private Button m_btnSave;
	private Bitmap m_bitmap;

	/**
	 * Uses the external storage directory when the media is mounted, otherwise the fixed fallback
	 * path; SAVE_REAL_PATH appends a subfolder to it.
	 */
	private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/good/savePic";

	private String m_szMeetingId;
	private ImsMeetingTicket m_entity;

	@Override
	public int getMainLayout() {

		return R.layout.layout_my_meeting_ticket;
	}

	@Override
	protected void initVariables() {
		m_szMeetingId = getIntent().getStringExtra("meetingid");
		m_entity = new ImsMeetingTicket();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("签到二维码");

		setShowRight1(true);
		setTvRight1("刷新");

		m_textTitle = (TextView) getViewById(R.id.text_title);
		m_imageScan = (ImageView) getViewById(R.id.image_scan);
		m_btnSave = (Button) getViewById(R.id.btn_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Writing to the media store runs off the main thread; any exception becomes
				// message 0, success becomes message 1.
				new Thread() {
					public void run() {
						try {

							// This is the bitmap from the latest fetch or refresh. It is null until
							// one of them succeeds.
							Bitmap bitmap = m_bitmap;
							ContentResolver cr = MyMeetingScanCodeActivity.this.getContentResolver();
							// The file name is built from the current Unix time plus ".jpg".
							String szUri = MediaStore.Images.Media.insertImage(cr, bitmap, CMTool.getUnixTime() + ".jpg", "");

							// Asks the media scanner to index the saved image so it appears in the
							// gallery.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(szUri));
							intent.setData(uri);
							sendBroadcast(intent);

							handler.obtainMessage(1).sendToTarget();

						} catch (Exception e) {
							handler.obtainMessage(0).sendToTarget();
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	@Override
	public void action_Right1(final View v) {
		// The confirmation text warns that the old code stops working after an update, so the
		// refresh only runs when the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(MyMeetingScanCodeActivity.this, 5);
		builder.setTitle("您确定要更新吗？");
		builder.setMessage("更新后原二维码将失效，扫描原二维码无法实现签到。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RefreshCode();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}

	@Override
	protected void loadData() {
		FetchCode();
	}

	private void FetchCode() {

		Call<Object> call = UtilHttpRequest.getIMeetingResources().FetchTicketCode(m_szMeetingId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {

				if (map != null) {
					String Result = map.get("ret");
					try {

						// An empty or missing "ret" leaves the current image and m_bitmap
						// unchanged.
						if (!StringUtils.isEmpty(Result)) {

							m_bitmap = CMTool.Create2DCode(MyMeetingScanCodeActivity.this, "http://meeting.example/site_app/edm.aspx?id=87&" + Result);
							m_imageScan.setImageBitmap(m_bitmap);
						}

					} catch (WriterException e) {
						// A failed encode is only logged, and the loading view still finishes
						// below.
						e.printStackTrace();
					}
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String message) {

				// On failure the screen stops loading and keeps whatever image it had.
				updateSuccessView();
			}
		});
	}

	private void RefreshCode() {

		Call<Object> call = UtilHttpRequest.getIMeetingResources().RefreshTicketCode(m_szMeetingId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {

				if (map != null) {

					String Result = map.get("ret");
					try {

						if (!StringUtils.isEmpty(Result)) {

							// The new bitmap is shown here and kept in m_bitmap, which the save
							// button uses.
							Bitmap bitmap = CMTool.Create2DCode(MyMeetingScanCodeActivity.this, "http://meeting.example/site_app/edm.aspx?id=87&" + Result);
							m_bitmap = bitmap;
							m_imageScan.setImageBitmap(bitmap);
							toast("二维码更新成功！");
						}

					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String message) {

				updateSuccessView();
			}
		});
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread: 0 shows the
	 * save-failed toast and 1 the saved-to-gallery toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				CMTool.toast("保存图片失败");
				break;
			case 1:
				CMTool.toast("已保存图片到相册");
				break;
			}
		}
	};
}
