/*
 * Collects a feedback text, a phone number and a product choice, checks them locally, and submits
 * them through the home HTTP resource. A popup list, built on first use and kept afterwards, lets
 * the user pick the product. The adapter's selected position and the product label are always set
 * together, so the highlighted row matches the text that is sent. On an "OK" reply a dialog that
 * cannot be cancelled confirms the submission, and tapping it closes the screen.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class FeedbackActivity extends BaseActivity
{
	private EditText m_editFeedback;
	private EditText m_editEmail;
	private TextView m_textProduct;
	private RelativeLayout m_layoutProduct;	
	private Button m_btnSubmit;
	private PopupWindow m_popupProduct;
	private MyOptionsAdapter m_adapterProduct;
	
	/**
	 * The product names shown in the picker; list positions index straight into this array.
	 */
	private String[] m_szProducts = new String[]{"网站平台", "PC客户端", "Android客户端", "IPhone客户端"};
	
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_feedback;
	}

	@Override
	protected void initVariables()
	{
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("意见反馈");
		
		m_btnSubmit = (Button)this.findViewById(R.id.btn_submit);
		m_editFeedback = (EditText)this.findViewById(R.id.edit_feedback);
		m_editEmail = (EditText)this.findViewById(R.id.edit_email);
		m_layoutProduct = (RelativeLayout)this.findViewById(R.id.layout_product);
		m_textProduct = (TextView)this.findViewById(R.id.text_product);
		
		m_adapterProduct = new MyOptionsAdapter(m_szProducts);
		
		// Index 2 is preselected in both the adapter highlight and the label, so a user who never
		// opens the picker still sends a product value.
		m_adapterProduct.setSelectedPos(2);
		m_textProduct.setText(m_szProducts[2]);
		
		m_btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String szFeedback = FeedbackActivity.this.m_editFeedback.getText().toString();
				String szEmail = FeedbackActivity.this.m_editEmail.getText().toString();
				String szProduct = FeedbackActivity.this.m_textProduct.getText().toString();
				
				// Checks run in order and stop at the first failure: empty text, text shorter than
				// 11 characters (10 is rejected, 11 passes), empty phone field, then the
				// CMTool.getIsMobile format check. The email field holds the phone number.
				if(StringUtils.isEmpty(szFeedback))
					toast("请正确填写您的反馈意见");
				else if(szFeedback.length() < 11)
					toast("反馈意见不能少于11个字");
				else if(StringUtils.isEmpty(szEmail))
					toast("请填写您的手机号");
				else if(!CMTool.getIsMobile(szEmail))
					toast("请填写正确格式的手机号");
				else
				{
					MyApplication myApplication = (MyApplication)getApplication();
					// The product sent is the label text rather than an index, and the platform
					// argument is fixed to "android".
					Call<Object> call = UtilHttpRequest.getIHomeResource().AddFeedback(MyApplication.m_szSessionId, szProduct, szFeedback, szEmail, "android");
					UtilModel.FetchMap(FeedbackActivity.this, call, new ResultStringCallBack() {
						@Override
						public void onSuccess(Map<String, String> result)
						{						
							try
							{
								// A reply without a "ret" key raises an exception when equals is
								// called on null. The catch below turns that into the same failure
								// toast as a non-OK reply.
								if(result.get("ret").equals("OK"))
								{
									Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
									builder.setMessage("您的反馈意见已提交\n谢谢！");		
									builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
									{				
										@Override
										public void onClick(DialogInterface arg0, int arg1)
										{
											FeedbackActivity.this.finish();
											FeedbackActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
										}
									});
									// The dialog cannot be cancelled, so the user can leave it
									// only with the button, which finishes the activity with the
									// left-to-right transition.
									builder.setCancelable(false);
									builder.create();
									builder.show();
								}
								else
									toast("提交失败，请稍候重试！");
							}
							catch(Exception e)
							{
								toast("提交失败，请稍候重试！");
							}
						}
						@Override
						public void onFailure(String string)
						{
						}
					});
				}
			}});
		
		m_layoutProduct.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v)
			{
				// The popup and its list are built once and reused. Later taps only toggle whether
				// it is showing.
				if(m_popupProduct == null)
				{
					View viewPlace = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProduct = new PopupWindow(viewPlace, ViewGroup.LayoutParams.MATCH_PARENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT);
					// A background drawable is set so that, together with outside-touchable,
					// touches outside the popup can dismiss it.
					m_popupProduct.setBackgroundDrawable(new BitmapDrawable());
					m_popupProduct.setOutsideTouchable(true);
					m_popupProduct.setAnimationStyle(R.style.popup_style);
					
					ListView listOptions = (ListView)viewPlace.findViewById(R.id.list_options);			
					listOptions.setAdapter(m_adapterProduct);
					listOptions.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						{
							// The clicked position updates the highlight and the label from the
							// same array, then closes the picker.
							m_adapterProduct.setSelectedPos(arg2);
							m_textProduct.setText(m_szProducts[arg2]);
							m_popupProduct.dismiss();
						}
					});
				}
				if(m_popupProduct.isShowing())
					m_popupProduct.dismiss();
				else
				{
					m_popupProduct.setFocusable(true);
					m_popupProduct.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}

	/**
	 * Adapter for the product picker, with one text row per array entry. The row at m_nSelectedPos
	 * is highlighted.
	 */
	private class MyOptionsAdapter extends BaseAdapter
	{
		private int m_nSelectedPos = 0;
		private String[] m_array;
		public MyOptionsAdapter(String[] array)
		{
			m_array = array;
		}		
		
		public void setSelectedPos(int nPos)
		{
			m_nSelectedPos = nPos;
		}
		@Override
		public int getCount()
		{
			return m_array.length;
		}

		@Override
		public Object getItem(int position)
		{
			return m_array[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holderView;
			// Recycled rows keep their ViewHolder in the tag, so the inflate and findViewById
			// calls happen only for new rows.
			if(convertView == null)
			{
				holderView = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holderView.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
				convertView.setTag(holderView);
			}
			else
				holderView = (ViewHolder)convertView.getTag();
			holderView.m_textPlace.setText(m_array[position]);
			// Both colours are set explicitly because a recycled row may still carry the highlight
			// from its previous position.
			if(position == m_nSelectedPos)
				holderView.m_textPlace.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				holderView.m_textPlace.setBackgroundColor(getResources().getColor(R.color.white));
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView m_textPlace;
		}
	}
}
