/*
 * Shows a paged, pull-to-refresh list of the files attached to one meeting and opens a tapped file
 * in an image viewer or a web viewer. The meeting ID comes from the "meetingid" extra. The first
 * load and every pull-down go through setRefresh, which resets the offset before calling
 * FetchMeeting; pull-up calls FetchMeeting directly so the new page is appended. FetchMeeting's
 * callback updates the shared m_listData, advances m_nStartRow and tells the list whether more
 * pages exist, then notifies the adapter, which reads that same list instance.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsMeetingFileItem;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.FileTool;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MeetingInfoActivity extends BaseActivity{
	
	private String m_ulMeetingID ;
	
	private PullRefreshListView m_listMeeting;
    private MyAdapter m_adapter ;
    private List<ImsMeetingFileItem> m_listData;
	
	/**
	 * Offset of the next page to request. It grows by the number of rows each successful fetch
	 * returns and goes back to 0 on refresh.
	 */
	private int             m_nStartRow         = 0 ;
	/**
	 * Page size sent to the server; a page shorter than this is treated as the last one.
	 */
	private int             m_nRowCount         = 10;
	/**
	 * True when the next successful result should replace the list rather than be appended to it.
	 * setRefresh sets it and onLoad clears it.
	 */
	private boolean         m_bIsRefresh        = true;
	
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_meeting_info;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("会议资料");
		
		m_listMeeting   = (PullRefreshListView) getViewById(R.id.list_meeting);
		// The adapter keeps a reference to m_listData itself, so the later clear and addAll calls
		// on that list show up once notifyDataSetChanged runs.
		m_adapter = new MyAdapter(this , m_listData);
		m_listMeeting.setAdapter(m_adapter);
		 
		m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				setRefresh();
			}

			@Override
			public void onLoad()
			{
				// Loading more keeps the current offset, so the server returns the rows that
				// follow the ones already shown.
				m_bIsRefresh = false;
				FetchMeeting() ;
			}
		});
		
		m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final int positionTemp = position;

                final ImsMeetingFileItem imsMeetingFileItem = m_listData.get(positionTemp);
                // Files whose small icon resolves to the image icon open in the image viewer,
                // which gets the name and URL. Every other type opens the web viewer, with the URL
                // as the page and the name as the title.
                if(FileTool.getFileSmallIcon(MeetingInfoActivity.this, imsMeetingFileItem.oriName) == R.mipmap.icon_small_image)
                {
                	Intent intent = new Intent(MeetingInfoActivity.this, MeetingImageViewActivity.class);
                	intent.putExtra("filename", imsMeetingFileItem.oriName);
                	intent.putExtra("fileurl", imsMeetingFileItem.fullPath);
                	MeetingInfoActivity.this.jumpActivity(intent);
                }
                else
                {
                	Intent intent = new Intent(MeetingInfoActivity.this, MeetinginfoWebActivity.class);
                	intent.putExtra("weburl", imsMeetingFileItem.fullPath);
                	intent.putExtra("title", imsMeetingFileItem.oriName);
                	MeetingInfoActivity.this.jumpActivity(intent);
                }
            }
        });
	}

	@Override
	protected void initVariables()
	{
		m_ulMeetingID = getIntent().getStringExtra("meetingid");
		m_listData                      = new ArrayList<>();
	}

	@Override
	protected void loadData()
	{
		setRefresh();
	}
	
	private void setRefresh()
    {
        // Starting again from row 0 and setting the refresh flag makes the next result replace the
        // whole list.
        m_nStartRow      = 0;
        m_bIsRefresh = true;

        FetchMeeting() ;
    }
	
	private void FetchMeeting()
    {
        Call<List<ImsMeetingFileItem>> call = UtilHttpRequest.getIMeetingResources().FetchMeetingInfo(m_ulMeetingID + "", m_nStartRow, m_nRowCount);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList jsonArray)
            {

                List<ImsMeetingFileItem> list = jsonArray;

                // On refresh the old rows are dropped only after the new page has arrived, so a
                // failed refresh leaves the current list on screen.
                if(m_bIsRefresh)
                {
                    m_listData.clear();
                }

                m_listData.addAll(list);



                // Example: a refresh that returns 10 rows leaves the offset at 10 and more-data
                // on. A following load that returns 4 rows moves it to 14, and because 4 is less
                // than 10 it turns more-data off.
                m_nStartRow += list.size();

                MeetingInfoActivity.this.updateSuccessView();
                onRefreshComplete();

                if(list.size() >= m_nRowCount)
                {
                    m_listMeeting.setHasMoreData(true);
                }
                else
                {
                    m_listMeeting.setHasMoreData(false);
                }


                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message)
            {
                MeetingInfoActivity.this.updateSuccessView();

                // A message equal to Cmd.HttpResultEmpty means the server returned no rows. If
                // that happens on the first page, the list is emptied; in either case paging
                // stops. Any other failure leaves the list and paging state unchanged and only
                // ends the refresh animation.
                if(message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    if(m_nStartRow == 0)
                    {
                        m_listData.clear();
                    }

                    m_adapter.notifyDataSetChanged();

                    m_listMeeting.setHasMoreData(false);
                }

                onRefreshComplete();
            }
        });
    }
	
	/**
	 * Clears both the pull-down and the pull-up indicators, because it runs after either kind of
	 * fetch.
	 */
	private void onRefreshComplete()
    {
		m_listMeeting.setRefreshing(false);
		m_listMeeting.onRefreshComplete();
		m_listMeeting.onLoadComplete();
    }
	
	public class MyAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;
        private List<ImsMeetingFileItem> mlist;
        private Context mContext;

        public MyAdapter(Context context,  List<ImsMeetingFileItem> list)
        {
            this.mContext = context;
            this.mlist = list;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            return mlist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mlist.get(position);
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

            // Rows are inflated only when there is no recycled view. A recycled row gets its
            // cached child views back from the tag instead of looking them up again.
            if(convertView == null)
            {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_item_meetinginfo_file, null);
            	holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImsMeetingFileItem fileItem = mlist.get(position);

            holder.m_textFilename.setText(fileItem.oriName);
            // Here the row icon is chosen from extendedName, while the click handler chooses the
            // viewer from oriName.
            holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(MeetingInfoActivity.this, fileItem.extendedName));

            return convertView;
        }

        private class ViewHolder
        {
            ImageView m_imageIcon;
            TextView m_textFilename;
        }
    }
	
	
}
