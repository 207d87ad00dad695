/*
 * Shows the group space menu for one group, with three rows that each open a separate screen
 * (group cloud files, downloads, local files) and hand that screen the group id this activity was
 * launched with. The id is read once from the launching intent, and each click listener forwards
 * the stored value under the same "groupid" key. The group file manager's data is initialised
 * while the views are set up, before any row can be tapped. Nothing is fetched here, so loadData
 * only switches to the success view.
 */
package cn.galvorix.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.galvorix.activity.homePage.cloud.GroupFileLocalActivity;
import cn.galvorix.common.base.BaseActivity;

public class GroupFileHelperActivity extends BaseActivity {

	private long m_ulGroupID;

	private RelativeLayout m_layoutUser;
	private RelativeLayout m_layoutDownload;
	private RelativeLayout m_layoutLocal;

	private MyApplication m_app = null;

	@Override
	public int getMainLayout() {

		return R.layout.activity_group_file_helper;
	}

	@Override
	protected void initVariables() {

		// A missing "groupid" extra leaves the id at 0, and that 0 is then passed on unchanged to
		// whichever screen is opened.
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_layoutUser = (RelativeLayout) findViewById(R.id.layout_user);
		m_layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		m_layoutLocal = (RelativeLayout) findViewById(R.id.layout_local);

		setTitle("群空间");

		m_app = (MyApplication) getApplication();
		// This runs each time the views are built, so the file manager data is reinitialised every
		// time this screen is created.
		m_app.m_FileGroupMgrImpl.InitAppData();

		m_layoutUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileCloudActivity.class);
				intent.putExtra("groupid", m_ulGroupID);

				jumpActivity(intent);
			}
		});

		m_layoutDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileDownloadActivity.class);
				intent.putExtra("groupid", m_ulGroupID);

				jumpActivity(intent);
			}
		});

		m_layoutLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileLocalActivity.class);
                intent.putExtra("groupid", m_ulGroupID);

                jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {

		updateSuccessView();
	}
}
