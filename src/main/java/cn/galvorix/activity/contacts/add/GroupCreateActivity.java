/*
 * Collects a new group's name, header image, category, province and city, checks them, and posts
 * them to the contacts service. On success it adds the created group to the application's
 * in-memory group list. The header image comes from GroupHeaderActivity through
 * startActivityForResult under FLAG_CHOOSE_DEFAULT. Category, province and city come from three
 * PopupWindow lists, each built on first use and backed by its own MyAdapter. Choices live in
 * m_szGroupClass, m_szProvince and m_szCity, where an empty string means nothing chosen, and
 * UpdateUI copies them into the labels. Picking a province resets the city, and the city list
 * opens only once a province is set.
 */
package cn.galvorix.activity.contacts.add;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import retrofit2.Call;

public class GroupCreateActivity extends BaseActivity
{
	/**
	 * Set in initVariables; supplies the package name for the header image lookup and is passed
	 * into AddGroup.
	 */
	private MyApplication 		m_application = null;
	
	private ImageView			m_imageGroupHeader = null;
	private RelativeLayout		m_layoutGroupHeader = null;
	private RelativeLayout		m_layoutGroupType = null;
	private RelativeLayout		m_layoutProvince = null;
	private RelativeLayout		m_layoutCity = null;
	
	private EditText			m_editGroupName = null;
	private TextView			m_textGroupType = null;
	private TextView			m_textProvince = null;
	private TextView			m_textCity = null;
	private TextView			m_textGroupAbout = null;
	private TextView			m_textGroupBulletion = null;
	private Button				m_btnOK = null;
	
	private PopupWindow 		m_popupGroupClass = null;
	private PopupWindow 		m_popupProvince = null;
	private PopupWindow 		m_popupCity = null;
	private MyAdapter 			m_adapterGroupClass = null;
	private MyAdapter 			m_adapterProvince = null;
	private MyAdapter 			m_adapterCity = null;
	
	/**
	 * Current selections. An empty string means not chosen: UpdateUI shows it as the placeholder
	 * and the OK handler rejects it.
	 */
	private String 				m_szGroupClass = "";
	private String 				m_szProvince = "";
	private String 				m_szCity = "";
	/**
	 * Index returned by GroupHeaderActivity and sent as the group's header; stays 0 until a header
	 * is picked.
	 */
	private int					m_nGroupHeader = 0;

	/**
	 * Request code for the header picker; onActivityResult acts only on this code.
	 */
	protected final static int FLAG_CHOOSE_DEFAULT 	= 4;
	
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_create_group;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		case FLAG_CHOOSE_DEFAULT:
			if (resultCode == RESULT_OK)
			{		
				if(data != null)
				{
					// The index maps to a mipmap named group plus a two-digit number, the same
					// naming GroupHeaderActivity's grid uses: 7 gives group07 and 12 gives
					// group12.
					m_nGroupHeader = data.getIntExtra("groupheader", 0);
					String szID = "";
					if(m_nGroupHeader > 9)
					{
						szID = "group"+m_nGroupHeader;
					}
					else
					{
						szID = "group0"+m_nGroupHeader;
					}
					int resID = getResources().getIdentifier(szID, "mipmap", m_application.getPackageName());
					m_imageGroupHeader.setImageResource(resID);
				}
	        }
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the creation request asynchronously, turning the type name into an ID with
	 * CMTool.getGroupTypeID. The final parameters are captured by the callback so the local group
	 * record holds the same values the server received.
	 */
	private void AddGroup(	final MyApplication application,
    						long nUserId,
    						final String strGroupName,
    						final String strGroupType,
    						final String strGroupBulletin,
    						final String strGroupTheme,
    						final String strGroupProvince,
    						final String strGroupCity,
    						final int nGroupHeader)
	{
		Call call = UtilHttpRequest.getIContactsResource().AddGroup(
				nUserId, 
				strGroupName,
				CMTool.getGroupTypeID(strGroupType),
				strGroupBulletin,
				strGroupTheme,
				strGroupProvince,
				strGroupCity,
				nGroupHeader);
		call.enqueue(new HttpCallBack(null)
		{
			@Override
			public void onArrayCallBack(ArrayList jsonArray)
			{
				// Each returned packet becomes one ImsGroupInfo. The packet fills it first, then
				// the lines below overwrite it with the submitted values, the local user as
				// creator, zero used file space and an m_szIsShow of "1".
				List<CmdPacket> cmdlist = CmdPacketToModel.onFetchCmdPacket(jsonArray);

				// Only a non-empty reply shows the success toast, dismisses the progress dialog
				// and closes this screen.
				if (cmdlist.size() > 0)
				{
					CMTool.toast("创建成功");

					for (CmdPacket cmdpacket : cmdlist)
					{
						ImsGroupInfo imsGroupInfo = new ImsGroupInfo();
						application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmdpacket, imsGroupInfo);
						imsGroupInfo.m_ulCreatorID = application.GetLocalUserID();
						imsGroupInfo.m_szGroupName = strGroupName;
						imsGroupInfo.m_ulGroupType = CMTool.getGroupTypeID(strGroupType);
						imsGroupInfo.m_ulGroupHeader = nGroupHeader;
						imsGroupInfo.m_szBulletin = strGroupBulletin;
						imsGroupInfo.m_szTheme = strGroupTheme;
						imsGroupInfo.m_szGroupProvince = strGroupProvince;
						imsGroupInfo.m_szGroupCity = strGroupCity;
						imsGroupInfo.m_ulGroupFileSpace = 104857600L;
						imsGroupInfo.m_ulGroupFileUsed = 0L;
						imsGroupInfo.m_szIsShow = "1";
						application.m_GroupMgrImpl.GetGroupItem().add(imsGroupInfo);
					}
					CMTool.progressDialogDismiss();
					GroupCreateActivity.this.finish();
				}
			}

			@Override
			public void onMapCallBack(Map<String, String> map)
			{
				CMTool.progressDialogDismiss();

				// A ret equal to Cmd.HttpResultEmpty is ignored; any other value goes to the
				// callback's two-argument onFailure.
				String strRet = map.get("ret");
				if(!strRet.equals(Cmd.HttpResultEmpty)){onFailure(null, null);}
			}

			@Override
			public void onFailure(String errorMsg)
			{
				CMTool.progressDialogDismiss();
				GroupCreateActivity.this.toast(errorMsg);
			}
		});
	}
	
	@Override
	protected void initVariables()
	{
		// The adapters exist before initViews so the click handlers can fill them; their lists
		// stay empty until a popup is first built.
		m_application = (MyApplication)getApplication();
		
		m_adapterGroupClass = new MyAdapter();
		m_adapterProvince = new MyAdapter();
		m_adapterCity = new MyAdapter();
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_btnOK = (Button)findViewById(R.id.btn_ok);
		m_layoutGroupHeader = (RelativeLayout) findViewById(R.id.layout_group_header);
		m_layoutGroupType = (RelativeLayout) findViewById(R.id.layout_group_type);
		m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
		m_imageGroupHeader = (ImageView) findViewById(R.id.image_group_header);
		m_editGroupName = (EditText) findViewById(R.id.edit_group_name);
		m_textGroupType = (TextView) findViewById(R.id.text_group_type);
		m_textProvince = (TextView) findViewById(R.id.text_province);
		m_textCity = (TextView) findViewById(R.id.text_city);
		m_textGroupAbout = (TextView) findViewById(R.id.edit_group_about);
		m_textGroupBulletion = (TextView) findViewById(R.id.edit_group_bulletin);
		
		setTitle("创建群");
		
		m_btnOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order and stop at the first failure: blank name, name over 10
				// characters after trimming, no category, then a missing province or city.
				if(m_editGroupName.getText().toString().trim().equals(""))
				{
					toast("请选选填写您的群名字");
				}
				else if(m_editGroupName.getText().toString().trim().length() > 10)
				{
					toast("群组长度不能超过10个字");
				}
				else if(m_szGroupClass.equals(""))
				{
					toast("请选选择您的群分类");
				}
				else if(m_szProvince.equals("") || m_szCity.equals(""))
				{
					toast("请选选择您的所在地");
				}
				else
				{
					// The type argument is read from the label rather than the field; after the
					// checks above the label holds m_szGroupClass, because UpdateUI shows the
					// placeholder only when it is empty. The about text is passed as the theme.
					CMTool.progressDialogShow(GroupCreateActivity.this, "正在创建...", true);
					AddGroup(m_application,
							m_application.m_IMCImpl.GetLocalUserID(), 
							m_editGroupName.getText().toString().trim(), 
							m_textGroupType.getText().toString(), 
							m_textGroupBulletion.getText().toString().trim(), 
							m_textGroupAbout.getText().toString().trim(), 
							m_szProvince, 
							m_szCity, 
							m_nGroupHeader);
				}
			}
		});
		
		m_editGroupName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Strips forbidden characters from the whole text. setText calls this method
				// again, but that pass filters nothing, so it goes no deeper. The cursor is then
				// moved to the end.
				String szInput = m_editGroupName.getText().toString();
				String szOutput = stringFilter(szInput);
				
				if(!szInput.equals(szOutput)){m_editGroupName.setText(szOutput);}
				m_editGroupName.setSelection(m_editGroupName.length()); 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				  
			}

			@Override
			public void afterTextChanged(Editable s)
			{		
				  
			}

		}); 
		
		m_layoutGroupHeader.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GroupCreateActivity.this, GroupHeaderActivity.class);
				// The chosen index comes back through onActivityResult under FLAG_CHOOSE_DEFAULT.
				startActivityForResult(intent, FLAG_CHOOSE_DEFAULT);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutGroupType.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup, list and item listener are built once on the first click and reused;
				// later clicks only toggle visibility.
				if (m_popupGroupClass == null)
				{
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
				    
				    m_popupGroupClass = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				    m_popupGroupClass.setBackgroundDrawable(new BitmapDrawable());
				    m_popupGroupClass.setOutsideTouchable(true);
				    m_popupGroupClass.setAnimationStyle(R.style.popup_style);

				    ListView btnGroup = (ListView)view.findViewById(R.id.list_options);
				    // Loads the categories and preselects the current one, or the placeholder row.
				    m_adapterGroupClass.setGroupClass();
				    btnGroup.setAdapter(m_adapterGroupClass);
				    btnGroup.setOnItemClickListener(new OnItemClickListener()
			    	{
				    	@Override
				    	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
				    	{
				    		m_adapterGroupClass.setSelectedPos(position);
				    		
				    		// Position 0 is the placeholder row the adapter inserts, so picking it
				    		// clears the choice.
				    		if(position == 0)
				    		{
				    			m_szGroupClass = "";
				    		}
				    		else if(!m_szGroupClass.equals((String)m_adapterGroupClass.getItem(position)))
				    		{
				    			m_szGroupClass = (String)m_adapterGroupClass.getItem(position);
				    		}
				    		UpdateUI();
				    		m_popupGroupClass.dismiss();
				    	}
			    	});
				}
				if(m_popupGroupClass.isShowing())
				{
					m_popupGroupClass.dismiss();
				}
				else
				{
					m_popupGroupClass.setFocusable(true);
					m_popupGroupClass.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					
				}
			}
		});
		
		m_layoutProvince.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_popupProvince == null)
				{
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
				    
				    m_popupProvince = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
				    m_popupProvince.setOutsideTouchable(true);
				    m_popupProvince.setAnimationStyle(R.style.popup_style);

				    ListView btnProvince = (ListView)view.findViewById(R.id.list_options);
				    m_adapterProvince.setProvince();
				    btnProvince.setAdapter(m_adapterProvince);
				    btnProvince.setOnItemClickListener(new OnItemClickListener()
			    	{
				    	@Override
				    	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
				    	{
				    		m_adapterProvince.setSelectedPos(position);
				    		
				    		// Clearing the province also clears the city and empties the city
				    		// list. A different province resets the city and reloads its cities.
				    		if(position == 0)
				    		{
				    			m_szProvince = "";
				    			m_szCity = "";
				    			m_adapterCity.clearData();
				    		}
				    		else if(!m_szProvince.equals((String)m_adapterProvince.getItem(position)))
				    		{
				    			m_szProvince = (String)m_adapterProvince.getItem(position);
				    			m_szCity = "";
				    			m_adapterCity.setCity(m_szProvince);
				    		}
				    		UpdateUI();
				    		m_popupProvince.dismiss();
				    	}
			    	});
				}
				if(m_popupProvince.isShowing())
				{
					m_popupProvince.dismiss();
				}
				else
				{
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					
				}
			}
		});
		
		m_layoutCity.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a province there is no city list to show, so the click is ignored.
				if(m_szProvince == null || m_szProvince.equals("")){return;}
				
				if (m_popupCity == null)
				{
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
				    
				    m_popupCity = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
				    m_popupCity.setOutsideTouchable(true);
				    m_popupCity.setAnimationStyle(R.style.popup_style);

				    ListView btnCity = (ListView)view.findViewById(R.id.list_options);
				    if(m_szProvince == null || m_szProvince.equals("")){return;}
				    // Filled from the current province here; later province changes refill it from
				    // the province listener.
				    m_adapterCity.setCity(m_szProvince);
				    btnCity.setAdapter(m_adapterCity);
				    btnCity.setOnItemClickListener(new OnItemClickListener()
			    	{
				    	@Override
				    	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
				    	{
				    		m_adapterCity.setSelectedPos(position);
				    		
				    		if(position == 0)
				    		{
				    			m_szCity = "";
				    		}
				    		else if(!m_szCity.equals((String)m_adapterCity.getItem(position)))
				    		{
				    			m_szCity = (String)m_adapterCity.getItem(position);
				    		}
				    		UpdateUI();
				    		m_popupCity.dismiss();
				    	}
			    	});
				}
				if(m_popupCity.isShowing())
				{
					m_popupCity.dismiss();
				}
				else
				{
					m_popupCity.setFocusable(true);
					m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					
				}
			}
		});
		
		// Shows the placeholder in all three labels before anything is chosen.
		UpdateUI();
	}
	
	@Override
	protected void loadData()
	{
		updateSuccessView();
	}
	
	/**
	 * Each empty selection shows as the placeholder text.
	 */
	private void UpdateUI()
	{
		m_textGroupType.setText((m_szGroupClass.equals(""))?"请选择":m_szGroupClass);
		m_textProvince.setText((m_szProvince.equals(""))?"请选择":m_szProvince);
		m_textCity.setText((m_szCity.equals(""))?"请选择":m_szCity);
	}
	
	/**
	 * Removes / : * ? < > and double quotes and spaces. Inside the character class the backslash
	 * only escapes the colon, so backslashes themselves are kept. For example, a b/c becomes abc.
	 */
	private static String stringFilter(String str) throws PatternSyntaxException
	{
		// 去掉 / : * ? < > " 和空格
		String   regEx  =  "[/\\:*?<>\" ]";
	    Pattern   p   =   Pattern.compile(regEx);
	    Matcher   m   =   p.matcher(str);
	    return   m.replaceAll("");
	}
	
	/**
	 * Builds category names for type IDs 1 to 13, skipping 3 and 5. At i=3 the skip makes it 4.
	 * The loop's own increment then reaches 5, which skips to 6. So the IDs are 1, 2, 4 and 6
	 * through 13, eleven names.
	 */
	private static List<String> GetClassList()
	{
		List<String> list = new ArrayList<String>();
		
		for(int i=1; i<14; i++)
		{
			if(i == 3 || i == 5){i++;}
			list.add(CMTool.getGroupType(i));
		}
		
		return list;
	}

	/**
	 * Backs all three popups: a string list whose row 0 is the placeholder, plus the highlighted
	 * row index. Each set method rebuilds the list and preselects the row matching the current
	 * activity field, falling back to 0.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private List<String> list = null;
		private int nSelectedPos = 0;
		
		public void setGroupClass()
		{
			list = GetClassList();
			list.add(0, "请选择");
			if(list.contains(m_szGroupClass))
			{
				nSelectedPos = list.indexOf(m_szGroupClass);
			}
			else
			{
				nSelectedPos = 0;
			}
		}
		
		public void setProvince()
		{
			list = PoliticalMap.getProvinceList(getResources());
			list.add(0, "请选择");
			if(list.contains(m_szProvince))
			{
				nSelectedPos = list.indexOf(m_szProvince);
			}
			else
			{
				nSelectedPos = 0;
			}
		}
		
		public void setCity(String szProvince)
		{
			list = PoliticalMap.getCityList(getResources(), szProvince);
			list.add(0, "请选择");
			if(list.contains(m_szCity))
			{
				nSelectedPos = list.indexOf(m_szCity);
			}
			else
			{
				nSelectedPos = 0;
			}
		}
		
		public void setSelectedPos(int nPos)
		{
			nSelectedPos = nPos;
		}
		
		public void clearData()
		{
			// getCount then returns 0 until setCity refills the list.
			list = null;
			nSelectedPos = 0;
		}

		@Override
		public int getCount()
		{
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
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
			if(convertView == null)
			{      
				holder=new ViewHolder();
				
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				
				holder.textPlace = (TextView) convertView.findViewById(R.id.text_place);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textPlace.setText(list.get(position));
			
			// Highlights the selected row. Every other row is given the normal background so a
			// recycled view does not keep an old highlight.
			if(position == nSelectedPos)
			{
				holder.textPlace.setBackgroundResource(R.drawable.bg_place_liston);
			}
			else
			{
				holder.textPlace.setBackgroundResource(R.drawable.bg_place_list);
			}
			
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView textPlace;
		}
	}
}
