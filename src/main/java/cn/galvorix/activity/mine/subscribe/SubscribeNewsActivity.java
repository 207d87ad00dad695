/*
 * Builds a news subscription from three choices, place and department, subscription type, and
 * province, city and district, and then sends it to the server. The current choices live in the
 * m_sz* string fields. Each popup handler changes those fields and the shared MyRegionAdapter
 * lists, then calls UpdateUI. UpdateUI shows or hides the region rows for the chosen type and
 * fills empty region fields from the located position kept in MyApplication. The subscribe button
 * checks the application's mark list for the 10-item cap and for an identical entry, then calls
 * AddNewsAlert. On success, the returned alert is added to that list, the list is sorted, and a
 * dialog closes the screen. Each popup is built on its first tap and reused after that.
 */
package cn.galvorix.activity.mine.subscribe;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyNewsDepartmentAdapter;
import cn.galvorix.adapter.MyNewsPlaceAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsNewsSubscribeComparator;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class SubscribeNewsActivity extends BaseActivity {
    private RelativeLayout m_layoutPlace;
    private RelativeLayout m_layoutProvince;
    private RelativeLayout m_layoutCity;
    private RelativeLayout m_layoutDistrict;
    private RelativeLayout m_layoutClass;
    private LinearLayout   m_layoutLinearProvince;    //省份
    private LinearLayout m_layoutLinearCity;          //地市
    private LinearLayout m_layoutLinearTown;          //区县
    private LinearLayout m_layoutLinearClass;          //资讯分类
    private LinearLayout m_layoutLinearRegion;          //省行政区域
    private LinearLayout m_layoutLinearDivider1;
    private LinearLayout m_layoutLinearDivider2;
    private TextView      m_btnSubscribe;        //订阅
    private TextView m_btnReset;                  //重置
    /**
     * These views show the current choices. m_textType is also read back by the subscribe handler,
     * so the type that gets sent is whatever UpdateUI last wrote there, not m_szType itself.
     */
    private TextView m_textPlace,m_textProvince,m_textCity,m_textDistrict,m_textType;
    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;
    private MyRegionAdapter m_adapterClass;
    private PopupWindow m_popupPlace;
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;
    private PopupWindow m_popupDistrict;
    private PopupWindow m_popupClass;
    private MyApplication m_application;
    /**
     * An empty string means nothing is chosen. The code calls equals on these fields directly, so
     * they start as empty strings rather than null.
     */
    private String m_szPlace="",m_szDepartment="",m_szProvince="",m_szCity="",m_szType="",m_szDistrict="";
    /**
     * Set to true once a request has been sent. From then on, taps on the subscribe button do
     * nothing for the rest of this screen's life.
     */
    private boolean  m_bClick=false;
    /**
     * UpdateUI recomputes this value from m_szType whenever it is not -1. Only picking the central
     * place sets -1, and only picking the local place sets it back to 0, so while it is -1 the
     * type-to-row mapping in UpdateUI is skipped.
     */
    private int m_nTypeFlag;                      //记录资讯分类界面(-1:中央,0:订阅省级及中央资讯,1:订阅市级及省级、中央资讯,2:订阅区县级及市级、省级、中央资讯)
    /**
     * Raised just before the request is sent. The success callback acts only while it is true and
     * clears it first, so one response is handled at most once.
     */
    private boolean m_bSubscribe;
    
    /**
     * 设置页面布局ID
     *
     * @return
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_subscibe_news;
    }

    @Override
    protected void initVariables() {
    	m_application=(MyApplication)this.getApplication();
    	// The class, province, city and district popups each bind one of these adapters. The city
    	// and district adapters are also refilled by the type and province handlers before their
    	// own popups exist, so the lists are already prepared when those popups open.
    	m_adapterProvince=new MyRegionAdapter();
    	m_adapterCity=new MyRegionAdapter();
    	m_adapterDistrict=new MyRegionAdapter();
    	m_adapterClass=new MyRegionAdapter();
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState) {
    	setTitle("政策订阅");
    	m_layoutPlace=(RelativeLayout)findViewById(R.id.layout_place);
    	m_layoutProvince=(RelativeLayout)findViewById(R.id.layout_province);
    	m_layoutCity=(RelativeLayout)findViewById(R.id.layout_city);
    	m_layoutDistrict=(RelativeLayout)findViewById(R.id.layout_district);
    	m_layoutClass=(RelativeLayout)findViewById(R.id.layout_class);
    	m_layoutLinearRegion=(LinearLayout)findViewById(R.id.layout_region);
    	m_layoutLinearProvince=(LinearLayout)findViewById(R.id.linear_province);
    	m_layoutLinearCity=(LinearLayout)findViewById(R.id.linear_city);
    	m_layoutLinearClass=(LinearLayout)findViewById(R.id.linear_class);
    	m_layoutLinearDivider1=(LinearLayout)findViewById(R.id.layout_divider1);
    	m_layoutLinearDivider2=(LinearLayout)findViewById(R.id.layout_divider2);
    	m_layoutLinearTown=(LinearLayout)findViewById(R.id.layout_town);
    	m_textPlace=(TextView)findViewById(R.id.text_place);
    	m_textProvince=(TextView)findViewById(R.id.text_province);
    	m_textCity=(TextView)findViewById(R.id.text_city);
    	m_textDistrict=(TextView)findViewById(R.id.text_district);
    	m_textType=(TextView)findViewById(R.id.text_class);
        m_btnSubscribe = (TextView) getViewById(R.id.btn_subsrcibe);
        m_btnReset = (TextView) getViewById(R.id.btn_reset);
        // Reset clears every choice and drops the cached popups, so the next taps rebuild them
        // from scratch.
        m_btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset();
            }
        });

    	// Listeners are attached before the first UpdateUI call. Trace with every field empty and
    	// m_nTypeFlag at its default of 0: place is not local, so the region and class rows are
    	// hidden. The empty type matches the province branch, so the province row shows, the type
    	// text gets the default province-level label, the province is filled from the located
    	// province if there is one, and the place text shows the "any" label.
    	InitListeners();
    	UpdateUI();
    }

    @Override
    protected void loadData() {
        // No request is made on open. The only network call on this screen is the one in
        // AddNewsAlert.
        updateSuccessView();
    }
    
 // 收到包处理
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only packets whose namespace and command both match are forwarded. All others fall
        // through with no effect.
        if( szXNS.equals("XNS_IM") && szCmd.equals("NEWS_ALERT") ) {
            OnNewsAlert( InCmdPacket );
        }
    }

	private void OnNewsAlert(CmdPacket inCmdPacket) {
	}
	
	// 发包处理
    private void PopCmdPacket(CmdPacket InCmdPacket) {

    }
	
	//订阅提示
	public void SubScribeAlertDialog(){
    	//实例化对象  
        AlertDialog.Builder builder = new Builder(SubscribeNewsActivity.this);  
        builder.setMessage("成功添加订阅");  
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	SubscribeNewsActivity.this.finish();
            	SubscribeNewsActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }  
        });  
        // The dialog cannot be cancelled, so the only way out is the confirm button. That button
        // finishes the activity with the slide-out animation.
        builder.setCancelable(false);
        builder.create();  
        builder.show(); 
	}
	
	//重复订阅
	public void UNSubScribeAlertDialog(){
    	//实例化对象  
        AlertDialog.Builder builder = new Builder(SubscribeNewsActivity.this);  
        // This dialog only informs the user. Confirm just dismisses it and the screen stays open.
        // m_bClick is still false on this path, so the user can change a choice and tap subscribe
        // again.
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            }  
        });  
        builder.setCancelable(false);
        builder.create();  
        builder.show(); 
	}

    
    /**
     * 布置监听器
     */
    private void InitListeners() {
    	// Tapping the place row toggles a popup with two lists: place on one side and department
    	// on the other. The department list's contents depend on the place selected.
    	m_layoutPlace.setOnClickListener(new OnClickListener() 
        {
    		@Override
    		public void onClick(View v) 
    		{
    			// The popup is built once and then cached. Reset nulls the field, so the next tap
    			// inflates a new popup with new place and department adapters, which means their
    			// selections start over.
    			if(m_popupPlace==null)
    			{
    				final View viewPlace=getLayoutInflater().inflate(R.layout.popup_newsalert_place, null);
        			m_popupPlace=new PopupWindow(viewPlace,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    			
    				// PopupWindow needs a background drawable for outside touches to dismiss it.
    				// Together with setOutsideTouchable, a tap outside closes the popup.
    				m_popupPlace.setBackgroundDrawable(new BitmapDrawable());
    				m_popupPlace.setOutsideTouchable(true);
    				m_popupPlace.setAnimationStyle(R.style.popup_style);
    				
    				ListView listPlace=(ListView)viewPlace.findViewById(R.id.list_place);
    				final MyNewsPlaceAdapter adapterPlace=new MyNewsPlaceAdapter(SubscribeNewsActivity.this);
    				listPlace.setAdapter(adapterPlace);
    				
    				ListView listDepartment=(ListView)viewPlace.findViewById(R.id.list_department);
    				final MyNewsDepartmentAdapter adapterDepartment=new MyNewsDepartmentAdapter(SubscribeNewsActivity.this);
    				listDepartment.setAdapter(adapterDepartment);

    				listPlace.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick( final AdapterView<?> parent,
												 View view, int position, long id) {
							// A place tap highlights the row, switches the department adapter to
							// the central or local list by position, and moves the department
							// selection back to 0.
							adapterPlace.setSelectedPos(position);
	    					adapterPlace.notifyDataSetInvalidated();
	    					adapterDepartment.setCentralOrLocal(position);
	    					adapterDepartment.notifyDataSetInvalidated();
	    					adapterDepartment.setSelectedPos(0);
	    					// Position 0 means "any place". It clears place, department, province
	    					// and city and closes the popup. Positions 1 and 2 only record the
	    					// place and its flag and keep the popup open, so the user goes on to
	    					// pick a department.
	    					if(position==0)
	    					{
	    						m_szPlace=m_szDepartment=m_szProvince=m_szCity="";
	    						m_popupPlace.dismiss();
	    						UpdateUI();
	    					}
	    					else if(position==1)
	    					{
	    						m_szPlace="中央";
	    						m_nTypeFlag=-1;
	    					}
	    					else if(position==2)
	    					{
	    						m_szPlace="地方";
	    						m_nTypeFlag=0;
	    					}
						}
					});
    				
    				listDepartment.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
							adapterDepartment.setSelectedPos(position);
							// When the central place is highlighted, province and city are
							// emptied, so a central subscription is sent without a region.
							if(adapterPlace.getSelectedPos()==1)
							{
								m_szProvince=m_szCity="";
							}
							// Department row 0 stands for "any" and is stored as an empty string.
							// UpdateUI then shows the place followed by the "any" suffix.
							if(position==0)
							{
								m_szDepartment="";
							}
							else
							{
								m_szDepartment=adapterDepartment.getItem(position).toString();
							}
							m_popupPlace.dismiss();
							UpdateUI();
						}
					});
    			}
                    if(m_popupPlace.isShowing())
                    {
                        m_popupPlace.dismiss();
                    }
                    else
                    {
                        m_popupPlace.setFocusable(true);
                        // This popup drops down below its row. The other popups are centred on the
                        // window's decor view.
                        m_popupPlace.showAsDropDown(m_layoutPlace);
                    }
            }

        });
        
        m_layoutClass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if(m_popupClass==null)
            	{
            		View view=getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            		m_popupClass=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            		m_popupClass.setBackgroundDrawable(new BitmapDrawable());
            		m_popupClass.setOutsideTouchable(true);
            		m_popupClass.setAnimationStyle(R.style.popup_style);
            		
            		ListView listOptions=(ListView)view.findViewById(R.id.list_options);
            		// setCalss reloads the type list and highlights row 0. This runs only when the
            		// popup is first built, or rebuilt after Reset.
            		m_adapterClass.setCalss();
            		listOptions.setAdapter(m_adapterClass);
            		listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
							m_adapterClass.setSelectedPos(position);
							m_szType=(String)m_adapterClass.getItem(position);
							// Rows 1, 4 and 7 are province-level types. The city list is prepared
							// for the chosen province. If none is chosen, it falls back to the
							// located province, then to the user's profile province, then to a
							// fixed province name.
							if(position==1 || position==4 || position==7)   //省级
							{
									if(m_szProvince.equals("")){
										if( !StringUtils.isEmpty(MyApplication.m_szLocationProvince))
										{
											m_adapterCity.setCity(MyApplication.m_szLocationProvince);
										    }
										else if( !StringUtils.isEmpty(m_application.GetLocalUserInfo().m_szProvince) )
										{
											m_adapterCity.setCity(m_application.GetLocalUserInfo().m_szProvince);
											}
										else{
											m_adapterCity.setCity("山东省");
											}
									}
									else
										m_adapterCity.setCity(m_szProvince);                       						
							}
							else if(position==2 || position==5) //市级， 区县级
							{
								if(m_szProvince.equals("") && m_szCity.equals(""))
								{
									m_adapterCity.setCity(MyApplication.m_szLocationProvince);
									m_adapterDistrict.setDistrict(MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity);
							    }
								else if(!m_szProvince.equals("") && m_szCity.equals(""))
								{
									m_adapterCity.setCity(m_szProvince);
						            m_adapterDistrict.setDistrict(m_szProvince, MyApplication.m_szLocationCity);
								}
								else if(m_szProvince.equals("") && !m_szCity.equals(""))
								{
									m_adapterCity.setCity(MyApplication.m_szLocationProvince);
									m_adapterDistrict.setDistrict(MyApplication.m_szLocationProvince, m_szCity);
								}
								else
								{
									m_adapterCity.setCity(m_szProvince);
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
							}
                            // Other rows leave the region adapters as they were. UpdateUI runs
                            // before dismiss so that it can map the new type to its level and show
                            // the matching rows.
                            UpdateUI();
							m_popupClass.dismiss();
						}            			
             		});
            	}
            	if(m_popupClass.isShowing()){
            		m_popupClass.dismiss();
            	}else
            	{
            		m_popupClass.setFocusable(true);
            		m_popupClass.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            	}
            }
        });
        
        m_layoutProvince.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 	
            	if(m_popupProvince==null)
            	{
            		View view=getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            		m_popupProvince=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            		m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
            		m_popupProvince.setOutsideTouchable(true);
            		m_popupProvince.setAnimationStyle(R.style.popup_style);
            		
            		ListView listOptions=(ListView)view.findViewById(R.id.list_options);
            		// setProvince highlights the located province only when it is also the current
            		// choice.
            		m_adapterProvince.setProvince();
            		listOptions.setAdapter(m_adapterProvince);
            		listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
							m_adapterProvince.setSelectedPos(position);
                            // Picking a province resets the city and the district to the first
                            // entry of each new list. The city getItem(0) call assumes that list is
                            // non-null and non-empty; a city without districts leaves the district
                            // empty.
                            m_szProvince = (String)m_adapterProvince.getItem(position);
                            m_adapterCity.setCity(m_szProvince);
                            m_adapterCity.setSelectedPos(0);
                            if(m_adapterCity.getItem(0)!= null && !"".equals(m_adapterCity.getItem(0))){
                                m_adapterDistrict.setDistrict(m_szProvince, m_adapterCity.getItem(0).toString() );
							}
                            else
                            {
                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							}
                            m_adapterDistrict.setSelectedPos(0);

                            m_szCity = m_adapterCity.getItem(0).toString();
                            m_szDistrict = m_adapterDistrict.getCount() > 0 ? m_adapterDistrict.getItem(0).toString() : "";
                            UpdateUI();
                            m_popupProvince.dismiss();
						}            			
             		});
            	}
            	if(m_popupProvince.isShowing()){
            		m_popupProvince.dismiss();
            	}
            	else {
            		m_popupProvince.setFocusable(true);
            		m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            	}
            }
        });
        
       m_layoutCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 	
            	if(m_popupCity==null)
            	{
            		View view=getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            		m_popupCity=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            		m_popupCity.setBackgroundDrawable(new BitmapDrawable());
            		m_popupCity.setOutsideTouchable(true);
            		m_popupCity.setAnimationStyle(R.style.popup_style);
            		
            		ListView listOptions=(ListView)view.findViewById(R.id.list_options);
            		listOptions.setAdapter(m_adapterCity);
            		// The city popup binds m_adapterCity. That adapter is refilled by the province
            		// and type handlers, so the list always reflects the last province used.
            		listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
							m_adapterCity.setSelectedPos(position);
							m_szCity=(String)m_adapterCity.getItem(position);
							// The district must be cleared before setDistrict is called, because
							// setDistrict reads m_szDistrict. With it empty, choosing the located
							// city highlights the located district instead of keeping an old
							// city's district.
							m_szDistrict="";

                            m_adapterDistrict.setDistrict( m_szProvince, m_szCity);

                            // A city without districts leaves the district empty.
                            if(m_adapterDistrict.getCount() > 0 && m_adapterDistrict.getItem(0) != null){
                                m_szDistrict = m_adapterDistrict.getItem(0).toString();
                            }
                            UpdateUI();
							m_popupCity.dismiss();
						}
						
					});
            	}
            	// The popup is built on any tap, but it only opens once a province is chosen.
            	// Before that, the tap does nothing visible.
            	if(!m_szProvince.equals("")){
                	
                	if(m_popupCity.isShowing()){
                		m_popupCity.dismiss();
                	}
                	else {
                		m_popupCity.setFocusable(true);
                		m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                	}
            	}
            }
        });
       
       m_layoutDistrict.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 	
            	if(m_popupDistrict==null)
            	{
            		View view=getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            		m_popupDistrict=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            		m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
            		m_popupDistrict.setOutsideTouchable(true);
            		m_popupDistrict.setAnimationStyle(R.style.popup_style);
            		
            		ListView listOptions=(ListView)view.findViewById(R.id.list_options);
            		listOptions.setAdapter(m_adapterDistrict);
            		listOptions.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
							m_adapterDistrict.setSelectedPos(position);
							m_szDistrict=(String)m_adapterDistrict.getItem(position);
							
							UpdateUI();
							m_popupDistrict.dismiss();
						}
						
					});
            	}
            	// In the same way, the district popup opens only after a city is set.
            	if(!m_szCity.equals("")){
                	if(m_popupDistrict.isShowing()){
                		m_popupDistrict.dismiss();
                	}
                	else {
                		m_popupDistrict.setFocusable(true);
                		m_popupDistrict.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                	}
            	}
            }
        });
       
	    m_btnSubscribe.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v)
             {
	    		if(m_bClick== false)
		    	{
                    int count = m_application.m_IMCImpl.GetNewsAlertMark().size();
                    //限制最多只能订阅10条
	    			if(count >= 10){
	    				toast("最多可以订阅10条");
	                    finish();
	    			}
	    			else
	    			{
	    				if(m_szPlace.equals("")){
							toast("请选择系统");
	    				}
	    				else{
	    					// Levels above the chosen one are trimmed before validation. Province
	    					// level drops city and district, and city level drops district. City
	    					// level and district level then require a city, and district level
	    					// also requires a district. For example, at flag 1 with no city, the
	    					// toast asks for a city and returns early, leaving m_bClick false so
	    					// the user can retry.
	    					if(m_nTypeFlag==0)
	    						m_szCity=m_szDistrict="";
	    					if(m_nTypeFlag==1)
	    						m_szDistrict="";
	    					if(m_nTypeFlag==1 || m_nTypeFlag==2)
	    					{
	    						if(m_szCity.equals("")){
	    							toast("请选择地市");
	    							return;
	    						}
	    						if(m_nTypeFlag==2)
	    						{
	    							if(m_szDistrict.equals(""))
	    							{
	    								toast("请选择区县");
	    								return;
	    							}
	    						}
	    					}

                            // UpdateUI keeps this text in step with m_szType, but clearLinear
                            // blanks it and central selections never refill it, so a central
                            // subscription compares and sends an empty type.
                            String szClass = m_textType.getText().toString();// 当前Textview（类型）中的值
                            // An existing mark counts as a duplicate when place, department and
                            // type match and the region matches down to the deepest level the new
                            // choice fills. For example, saved {P, C, D1} against new {P, C, D2}
                            // is not a duplicate, while new {P, C, empty} is, and so is any new
                            // entry with no province.
                            for (ImsNewsAlertMark item: m_application.m_IMCImpl.GetNewsAlertMark()) {
                                if( item.m_imsNewsAlert.m_strPlace.equals(m_szPlace)
                                        && item.m_imsNewsAlert.m_strDepartment.equals(m_szDepartment)
                                        && item.m_imsNewsAlert.m_strType.equals(szClass)){
                                    if(m_szProvince == null || m_szProvince.equals(""))//系统，部门，类型都相同
                                    {
                                        UNSubScribeAlertDialog();
                                        return;
                                    }
                                    else
                                    {
                                        if(item.m_imsNewsAlert.m_strProvince.equals(m_szProvince))
                                        {
                                            if (m_szCity == null || "".equals(m_szCity))//系统，部门，类型，地区相同
                                            {
                                                UNSubScribeAlertDialog();
                                                return;
                                            }
                                            else
                                            {
                                                if(item.m_imsNewsAlert.m_strCity.equals(m_szCity))
                                                {
                                                    if (m_szDistrict == null || "".equals(m_szDistrict) ) {
                                                        UNSubScribeAlertDialog();//系统，部门，类型，地区相同
                                                        return;
                                                    } else {
                                                        if(item.m_imsNewsAlert.m_strDistrict.equals(m_szDistrict) )
                                                        {
                                                            UNSubScribeAlertDialog();//系统，部门，类型，地区相同
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                            // The flag must be up before the call, or the success callback ignores
                            // the response.
                            m_bSubscribe = true;

                            ImsNewsAlert newsAlert= new ImsNewsAlert();
                            newsAlert.m_strPlace = m_szPlace;
                            newsAlert.m_strDepartment = m_szDepartment;
                            newsAlert.m_strProvince = m_szProvince;
                            newsAlert.m_strCity = m_szCity;
                            newsAlert.m_strDistrict = m_szDistrict;
                            newsAlert.m_strType = m_textType.getText().toString();
                            AddNewsAlert(newsAlert);
                            // From here on, further subscribe taps are ignored.
                            m_bClick = true;
	    				}
	    			}
		    	}
	    	}
	    });
    }
 
    /**
     * Builds a Retrofit call from the session id and the six alert fields and passes it to
     * PolicyViewModel together with the callback. Nothing is added locally until onSuccess runs.
     */
    public void AddNewsAlert(ImsNewsAlert newsAlert){
        String type = newsAlert.m_strType;
        String repo =  newsAlert.m_strPlace;
        String dep =  newsAlert.m_strDepartment;
        String province = newsAlert.m_strProvince;
        String city = newsAlert.m_strCity;
        String district = newsAlert.m_strDistrict;
     // init INewsResources
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        final Call<List<ImsNewsAlert>> call = iNewsResources.AddNewsAlert(MyApplication.m_szSessionId,
                type, repo, dep, province, city, district);

        PolicyViewModel.AddNewsAlert(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNewsAlert> list = jsonArray;
                if (m_bSubscribe == true) {
                    m_bSubscribe = false;
                    ImsNewsAlertMark imsNewsSubAlertMark = null;
                    // The first returned alert's ID decides whether the mark list already holds
                    // this subscription. A new mark is added only when no entry has that ID, so an
                    // alert the list already contains is not listed twice.
                    long lSubID = list.get(0).m_ulAlertID;
                    for (ImsNewsAlertMark item : m_application.m_IMCImpl.GetNewsAlertMark() ) {
                        if (item.m_imsNewsAlert.m_ulAlertID == lSubID) {
                            imsNewsSubAlertMark = item;
                        }
                    }

                    if (imsNewsSubAlertMark == null) {
                        ImsNewsAlertMark newImsNewsSubAlertMark = new ImsNewsAlertMark();
                        newImsNewsSubAlertMark.m_imsNewsAlert = list.get(0);
                        m_application.m_IMCImpl.GetNewsAlertMark().add(newImsNewsSubAlertMark);
                    }

                    ImsNewsSubscribeComparator c=new ImsNewsSubscribeComparator();
                    // The list is re-sorted after every successful add, so readers of
                    // GetNewsAlertMark see it in comparator order.
                    Collections.sort(m_application.m_IMCImpl.GetNewsAlertMark(),c );

                    // Success ends the flow: confirming this dialog finishes the activity.
                    SubScribeAlertDialog();
                }

            }

            @Override
            public void onFailure(String errorNo) {

            }
        });
    }

    private void UpdateUI(){

    	// Region and type rows are shown only for the local place. For central or "any", both stay
    	// hidden whatever the other fields hold.
    	if(!m_szPlace.equals("地方")){
        	m_layoutLinearRegion.setVisibility(View.GONE);
        	m_layoutLinearClass.setVisibility(View.GONE);    
    	}
    	else{
        	m_layoutLinearClass.setVisibility(View.VISIBLE);
        	m_layoutLinearRegion.setVisibility(View.VISIBLE);
    	}
        // Every region row is hidden and every region text blanked first. The branches below
        // re-show only the rows the current type needs.
        clearLinear();
    	if(m_nTypeFlag!=-1)
    	{
	        // An empty type or any province-level label shows the province row and sets flag 0.
	        // City-level labels add the city row and the first divider, with flag 1.
	        // District-level labels show all rows and both dividers, with flag 2. Any other label
	        // leaves the rows hidden and the flag unchanged.
	        if(m_szType.equals("")||m_szType.equals("订阅省级及中央资讯")||m_szType.equals("只订阅省级资讯")||m_szType.equals("订阅省级及所辖地市、区县级资讯"))
	        {
		        m_layoutLinearProvince.setVisibility(View.VISIBLE);
	        	m_nTypeFlag=0;
	        }
	        else if(m_szType.equals("订阅市级及省级、中央资讯") || m_szType.equals("订阅市级及所辖区县级资讯") || m_szType.equals("只订阅市级资讯"))
	        {
	        	m_layoutLinearProvince.setVisibility(View.VISIBLE);
	        	m_layoutLinearDivider1.setVisibility(View.VISIBLE);
	        	m_layoutLinearCity.setVisibility(View.VISIBLE);
	        	m_nTypeFlag=1;
	        }else if(m_szType.equals("订阅区县及市级、省级、中央资讯")|| m_szType.equals("只订阅区县级资讯") ){
	        	m_layoutLinearProvince.setVisibility(View.VISIBLE);
	        	m_layoutLinearDivider1.setVisibility(View.VISIBLE);
	        	m_layoutLinearCity.setVisibility(View.VISIBLE);
	        	m_layoutLinearTown.setVisibility(View.VISIBLE);
	        	m_layoutLinearDivider2.setVisibility(View.VISIBLE);
	        	m_nTypeFlag=2;
	        }
        
	        // Writes the default label back into m_szType, so the subscribe handler later sees a
	        // real type even if none was picked.
	        m_szType=m_szType.equals("")?"订阅省级及中央资讯":m_szType;

	        m_textType.setText(m_szType);
	        
	    //判断该省，市是否为定位的省，市。
		    String szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince)? "" :  MyApplication.m_szLocationProvince;
			// An empty province takes the located province, or stays empty when no location is
			// known.
			m_szProvince=m_szProvince.equals("")?szLocationProvince:m_szProvince;
			m_textProvince.setText(m_szProvince);
			// For a province other than the located one, only chosen values appear, and an empty
			// city or district shows blank. Otherwise, empty city and district texts show the
			// located values.
			if( !m_szProvince.equals("") && (m_szProvince.equals(MyApplication.m_szLocationProvince)==false)   )
			{				
				m_textCity.setText(m_szCity.equals("")?"":m_szCity);   //如果不是定位省， 那么不显示定位的地市
				m_textDistrict.setText(m_szDistrict.equals("")?"":m_szDistrict);//如果不是定位省， 那么不显示定位的区县
			}
			
			else
			{
				m_textCity.setText(m_szCity.equals("")?  MyApplication.m_szLocationCity:m_szCity);
				m_textDistrict.setText(m_szDistrict.equals("")? MyApplication.m_szLocationDistrict:m_szDistrict);					

				// At flag 1 or 2 the located city, and at flag 2 the located district, are also
				// copied into the fields so that validation passes. For example, a located P/C/D
				// with nothing chosen at flag 2 leaves the fields at P, C and D. At flag 0 only
				// the text shows them, and subscribe clears those fields anyway.
				if(m_nTypeFlag==1)
				{
					m_szCity=m_szCity.equals("")?MyApplication.m_szLocationCity:m_szCity;   //定位市名称					
				}
				else if(m_nTypeFlag==2)
				{
					m_szCity=m_szCity.equals("") ?MyApplication.m_szLocationCity:m_szCity;
					m_szDistrict=m_szDistrict.equals("")?MyApplication.m_szLocationDistrict:m_szDistrict;	
				}
			}
		}
        
		if(!m_szPlace.equals("") && !m_szDepartment.equals(""))
        	m_textPlace.setText(m_szPlace+"-"+m_szDepartment);
        else if(!m_szPlace.equals(""))
        	m_textPlace.setText(m_szPlace+"-不限");
        else
        	m_textPlace.setText("不限");
    }
    
    private void clearLinear(){
        m_layoutLinearProvince.setVisibility(View.GONE);
        m_layoutLinearDivider1.setVisibility(View.GONE);
        m_layoutLinearDivider2.setVisibility(View.GONE);
        m_layoutLinearCity.setVisibility(View.GONE);
    	m_layoutLinearTown.setVisibility(View.GONE);
        // Blanking the type text here matters because the subscribe handler reads it. Only the
        // non-central branch of UpdateUI writes it again.
        m_textType.setText("");
    	m_textProvince.setText("");
    	m_textCity.setText("");
    	m_textDistrict.setText("");
    }
    
    /**
     * Choices are cleared and the popups dropped so they are rebuilt on the next tap. m_nTypeFlag
     * and m_bClick are left alone, so after a central choice the flag stays -1 until the local
     * place is picked again.
     */
    private void Reset(){
    	m_popupPlace=null;
    	m_popupProvince=m_popupCity=m_popupDistrict=m_popupClass=null;
    	m_szPlace=m_szDepartment=m_szProvince=m_szCity=m_szDistrict=m_szType="";
    	UpdateUI();
    } 

    /**
     * Holds one list of names plus the highlighted index. The set* methods refill the list, and
     * choose the highlight by reading the activity's m_sz* fields and MyApplication's located
     * values, so those fields must be updated before the call.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;
        private int m_nSelectedPos=0;

        public void setCalss(){
            m_listRegion = PoliticalMap.getClassList();
            m_nSelectedPos=0;
        }

        public void setProvince(){
            m_listRegion = PoliticalMap.getProvinceList(getResources());

             if(m_listRegion != null && m_szProvince.equals(MyApplication.m_szLocationProvince))
            {
            	// indexOf gives -1 when the name is absent, and then no row is highlighted.
            	m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationProvince);
            }
            else
            {
            	m_nSelectedPos = 0;
            }
        }

        public void setCity(String szProvince){
            m_listRegion = PoliticalMap.getCityList(getResources(), szProvince);
            // When the province is the located one, the located city is highlighted only if it is
            // also the current city. If the current city differs, m_nSelectedPos keeps its
            // previous value. Any other province highlights row 0.
            if(m_listRegion != null && szProvince.equals(MyApplication.m_szLocationProvince))
            {
            	if(m_szCity.equals(MyApplication.m_szLocationCity))
            		m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationCity);
            }
            else
            {
            	m_nSelectedPos = 0;
            }
        }

        public void setDistrict(String szProvince,String szCity){
            m_listRegion = PoliticalMap.getCountyList(getResources(), szProvince, szCity);
            // The located district is highlighted only when both province and city are the located
            // ones and the current district is empty or already the located district. If the
            // district is something else, the previous index is kept. Any other province or city
            // highlights row 0.
            if(m_listRegion!=null && szProvince != null && szProvince.equals(MyApplication.m_szLocationProvince) && szCity !=null && szCity.equals(MyApplication.m_szLocationCity))
            {
            	if(m_szDistrict.equals("") || m_szDistrict.equals(MyApplication.m_szLocationDistrict))
            		m_nSelectedPos=m_listRegion.indexOf(MyApplication.m_szLocationDistrict);
            }
            else
            {
            	m_nSelectedPos = 0;
            }
        }

        public void setSelectedPos(int nPos){
            m_nSelectedPos=nPos;
        }

        @Override
        public int getCount() {
            // A null list, such as a province or city the map has no entries for, shows as an
            // empty list instead of failing.
            return m_listRegion==null?0:m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the holder stored in the view's tag, so the text view is
            // looked up only once per inflated row.
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView= getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace=(TextView)convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));

            // The background and text colour are set on both branches, because a recycled row may
            // still carry the highlight from an earlier position.
            if(position==m_nSelectedPos)
            {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
            }else
            {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc3));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }

    }
}
