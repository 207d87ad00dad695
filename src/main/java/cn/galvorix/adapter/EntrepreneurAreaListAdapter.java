/*
 * Binds a mixed list of space, finance, investment-organisation, course, meeting, news and
 * service-organisation records into one row layout, choosing fields and text by each item's exact
 * runtime class. Each row's more button calls showMore, which inflates an action panel into that
 * row and stores it in m_content. The adapter registers itself on the default EventBus, and every
 * HidePopEntity posted, whether from row binding, panel buttons or elsewhere, hides whichever
 * panel m_content holds. Panel buttons report user choices to the ICustomListener as an integer
 * action code plus a payload and the row position.
 */
package cn.galvorix.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.model.EntrepreneurMoocsListEntity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Only one action panel is tracked at a time, in m_content, so opening a new one replaces the
 * reference to the previous one.
 */
public class EntrepreneurAreaListAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer;
	private Context m_Context;
	private MyApplication m_application;
	private ICustomListener m_listener;
	private List<?> m_listItems;
	private int m_itemViewResource;
	private String m_type;

	private View m_content;

	/**
	 * The context must be a BaseActivity, because the constructor casts it to read MyApplication;
	 * any other context throws ClassCastException. kind is stored in m_type but getView and
	 * showMore never read it.
	 */
	public EntrepreneurAreaListAdapter(Context mContext, List<?> data, int resource, ICustomListener listener,String kind) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type=kind;
		// The isRegistered check stops a second register call on the same instance;
		// unregistEventBus must be called when the list is torn down so the bus stops holding this
		// adapter.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * No threadMode is given, so EventBus runs this on the posting thread, synchronously inside
	 * post. An id of "-1" takes the fast hide path; any other id, including the default of a new
	 * HidePopEntity, uses the normal hide. The getParent check skips panels already detached from
	 * a row.
	 */
	@Subscribe public void onEventMainThread(HidePopEntity model) {
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId()))//快速隐藏
				CMTool.hideToolsFast(m_Context,m_content);
			else
				CMTool.hideTools(m_Context,m_content);
		}
	}

	/**
	 * 释放事件总线
	 */
	public void unregistEventBus(){
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not handed out through getItem; it returns null for every position, so callers
		// must read the backing list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图

		if (convertView == null) {
			// The row is inflated with a null parent; recycled rows are reused as is and every
			// bound field below is reset for the item's class.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType=ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore=ViewHolder.get(convertView, R.id.image_more);
		RelativeLayout m_nopic = ViewHolder.get(convertView, R.id.layout_nopic);
		
		// News rows get a multi-line title and show the price text instead of the company text;
		// every other class gets a single-line title and the reverse. This runs before the
		// per-class branches, which only set content.
		if (m_listItems.get(position).getClass().equals(ImsNews.class)){
			m_textName.setSingleLine(false);
			m_textPrice.setVisibility(View.VISIBLE);
			m_textCompany.setVisibility(View.GONE);
		}
		else {
			m_textName.setSingleLine(true);
			m_textPrice.setVisibility(View.GONE);
			m_textCompany.setVisibility(View.VISIBLE);
		}
		// Branches match on exact class via equals, so subclasses of these models match no branch
		// and the row keeps whatever the recycled view last showed.
		if (m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)) {
			final EntrepreneurAreaListEntity result = (EntrepreneurAreaListEntity) m_listItems.get(position);


			m_textType.setVisibility(View.VISIBLE);
			m_textName.setText(result.m_szSpaceName);
			m_textType.setText(result.m_szSpaceType);
			// When province and city are the same once "市" is removed, only the city is shown. For
			// example province "北京市" and city "北京市" both become "北京", giving size plus "北京".
			// Province "广东省" with city "深圳市" does not match and gives "广东·深圳".
			if(result.m_szProvince.replace("市","").equals(result.m_szCity.replace("市","")))
				m_textCompany.setText(result.m_szSpaceSize + "　" + result.m_szCity.replace("市", ""));
			else
				m_textCompany.setText(result.m_szSpaceSize+"　"+result.m_szProvince.replace("省","")+"·"+result.m_szCity.replace("市", ""));
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image,result.m_szSpacePicture);
			// Binding any row posts HidePopEntity, so scrolling or refreshing the list closes an
			// open action panel.
			EventBus.getDefault().post(new HidePopEntity());

			// The row view is captured in a final local so the click listener can add the panel to
			// this exact row.
			final View contentView=convertView;


			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "3" marks space items for showMore; no entity is passed, so the
					// listener receives null for any entity-based action.
					showMore(contentView,result.m_ulUserId,result.m_szSpaceId,"3",result.m_szSpaceName,position,null);
				}
			});

		} else if (m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)) {
			final EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) m_listItems.get(position);
			
			m_textType.setVisibility(View.VISIBLE);
			m_textName.setText(result.title);
			m_textType.setText(result.industry);
			if(result.province.replace("市","").equals(result.city.replace("市","")))
				m_textCompany.setText(result.city.replace("市",""));
			else
				m_textCompany.setText(result.province.replace("省","")+"·"+result.city.replace("市",""));
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image, result.image);
			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "2" marks finance items.
					showMore(contentView, result.id_Creator, result.base_Id, "2",result.title,position,null);
				}
			});
			
		} else if (m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
			final EntrepreneurInvestOrgListEntity result = (EntrepreneurInvestOrgListEntity) m_listItems.get(position);
			
			m_textType.setVisibility(View.VISIBLE);
			m_textName.setText(result.baseName);
			m_textType.setText(result.industry);
			// Province, city and district are joined with no separator or "市" trimming, unlike the
			// other branches.
			m_textCompany.setText(result.province+result.city+result.district);
			m_image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(m_image, result.pic);
			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "1" marks investment organisations; the entity is passed so the
					// contact path can cast it.
					showMore(contentView, result.nUserid, result.baseId, "1",result.baseName,position,result);
				}
			});
			
		} else if (m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)) {
			final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity) m_listItems.get(position);
			

			m_textType.setVisibility(View.VISIBLE);
			m_textName.setText(result.title);
			// typeCost "1" shows free and "2" shows paid; any other value leaves the type text as
			// it was.
			if(result.typeCost.equals("1"))
				m_textType.setText("免费");
			else if(result.typeCost.equals("2"))
				m_textType.setText("付费");
			m_image.setVisibility(View.VISIBLE);
			m_textCompany.setText(result.favorited_Count + "人收藏　" + result.user_Count+"人已学");
			ImageLoaderUtil.defaultImage(m_image, result.pics);
			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "4" opens the share and go-to-class panel, and the entity is
					// passed on to the listener.
					showMore(contentView, result.m_ulUid, result.base_Id, "4",result.title,position,result);
				}
			});
			
		} else if (m_listItems.get(position).getClass().equals(ImsMeeting.class)) {
			final ImsMeeting result = (ImsMeeting) m_listItems.get(position);
			
			m_textName.setText(result.base_Name);
			// INVISIBLE rather than GONE keeps the type text's space in the layout.
			m_textType.setVisibility(View.INVISIBLE);
			if(result.province.replace("市","").equals(result.city.replace("市","")))
				m_textCompany.setText(result.city.replace("市","") + "　" + CMTool.getUnyearTime(CMTool.getFormatedTimes(result.startTime) / 1000));
			else
				m_textCompany.setText(result.province.replace("省","") + "·" + result.city.replace("市","") + "　" + CMTool.getUnyearTime(CMTool.getFormatedTimes(result.startTime) / 1000));
			m_image.setVisibility(View.VISIBLE);
			// The banner is trimmed and, if non-empty, turned into a sized image URL for a 120×80
			// dp box; an empty banner shows the placeholder instead.
			String szPic = result.banner.trim();
			if (!("").equals(szPic)) {
				String szSrcPic = m_application.GetUrlImage(szPic, CMTool.dip2px(120), CMTool.dip2px(80));
				ImageLoaderUtil.defaultImage(m_image,szSrcPic);
			}
			else {
				m_image.setImageResource(R.mipmap.image_load);
			}

			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Meetings have no user id here, so 0 is passed; the numeric base_Id is turned
					// into a string for the collect payload.
					showMore(contentView, 0, result.base_Id + "","5",result.base_Name,position,result);
				}
			});
			
		} else if (m_listItems.get(position).getClass().equals(ImsNews.class)){
			// Price text is recoloured and the no-picture layout padded because news rows show no
			// image.
			m_textPrice.setTextColor(m_Context.getResources().getColor(R.color.tvc9));
			m_nopic.setPadding(10, 10, 0, 0);
			final ImsNews result = (ImsNews) m_listItems.get(position);

			m_textName.setText(result.m_szTitle);
			m_textType.setVisibility(View.INVISIBLE);
			m_textCompany.setText(CMTool.getNewsFormatedTime(result.m_ulDate));
			m_textPrice.setText(CMTool.getNewsFormatedTime(result.m_ulDate));
			m_image.setVisibility(View.GONE);

			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "6" marks news; its panel hides the contact button.
					showMore(contentView, 0, result.m_szNewsID + "","6",result.m_szTitle,position,null);
				}
			});
			
		} else if (m_listItems.get(position).getClass().equals(ServerOrgEntity.class)){
			m_textType.setVisibility(View.VISIBLE);
			final ServerOrgEntity result = (ServerOrgEntity) m_listItems.get(position);

			m_textName.setText(result.base_Name);
			// An empty main-business field still shows the "主营：" label with nothing after it.
			if(!StringUtils.isEmpty(result.org_ScopeBussiness))
				m_textType.setText("主营："+result.org_ScopeBussiness+"等");
			else  m_textType.setText("主营：");
			// The reputation rate is scaled to percent and truncated: 0.956 becomes 95.6, then
			// (int) 95, shown as "好评率：95%".
			m_textCompany.setText("好评率："+((int)(result.rate_Reputation*100D))+"%");
			m_image.setVisibility(View.VISIBLE);
			// A null or blank image falls back to the placeholder; otherwise a sized URL is built
			// as for meetings.
			if(result.image!=null&&!"".equals(result.image.trim())){
				String szSrcPic = m_application.GetUrlImage(result.image.trim(), CMTool.dip2px(120), CMTool.dip2px(80));
				ImageLoaderUtil.defaultImage(m_image,szSrcPic);
			}
			else m_image.setImageResource(R.mipmap.image_load);

			EventBus.getDefault().post(new HidePopEntity());

			final View contentView=convertView;

			m_imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type code "0" marks service organisations.
					showMore(contentView, result.idCreator, result.base_Id , "0",result.base_Name,position,null);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * The hide event is posted before m_content is reassigned; since delivery is synchronous, the
	 * handler still sees the previous panel and hides it. The new panel is then added to the row
	 * and animated in. Its width is the screen width minus 90 dp.
	 */
	private void showMore(View convertView,final long userid,final String id,final String type,final String title,final int position,final Object result){
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_entrepreneur_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context,90), ViewGroup.LayoutParams.FILL_PARENT));
		((ViewGroup)convertView).addView(m_content);
		CMTool.showTools(m_Context,m_content);
		// layout_none acts as the dismiss area: tapping it hides the panel without calling the
		// listener.
		LinearLayout layoutNone = ViewHolder.get(m_content,R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
		TextView textOther = ViewHolder.get(m_content, R.id.text_other);
		textCollect.setText("收藏");

		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		// Courses: contact becomes share (listener code 1) and the extra button becomes
		// go-to-class (code 0), both passing the entity.
		if(type.equals("4")){
			textContact.setText("分享");
			textOther.setText("去上课");
			textOther.setVisibility(View.VISIBLE);

			textContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(1, result, position);
				}
			});

			textOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(0, result, position);
				}
			});
		}
		else {
			textOther.setVisibility(View.GONE);
			// News has no contact action, and every type except courses hides the extra button.
			if(type.equals("6")){
				textContact.setVisibility(View.GONE);
			}
			else if(type.equals("5")){
				// The sign-up button shows only when getCompareToTime returns false, the status is
				// neither 0 nor -1, and the show-join flag is non-zero; tapping it sends code 8
				// with the meeting.
				ImsMeeting imsMeeting=(ImsMeeting)result;
				if(!CMTool.getCompareToTime(imsMeeting.m_ulTicketOverTime)&&imsMeeting.m_ulStatus!=0&&imsMeeting.m_ulStatus!=-1&&imsMeeting.m_ulIsShowJoinBtn!=0){
					textContact.setText("报名");
					textContact.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventBus.getDefault().post(new HidePopEntity());
							m_listener.onCustomListener(8, result, position);
						}
					});
				}
				else{
					textContact.setVisibility(View.GONE);
				}
			}
			else {
				// Contact sends code 2 with the user id for service organisations, and code 3 for
				// the others.
				textContact.setText("联系");
				textContact.setOnClickListener(new View.OnClickListener() {
					@TargetApi(17)
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new HidePopEntity());
						if(type.equals("0"))
							m_listener.onCustomListener(2, userid+"", position);
						else if(type.equals("1")){//机构
							// The entity cast is done but only userid decides the branch. A user
							// id of 0 or less opens a dialog whose confirm sends code 3 with "102"
							// in place of a user id.
							EntrepreneurInvestOrgListEntity entity = (EntrepreneurInvestOrgListEntity)result;
							if (userid <= 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
								builder.setTitle("联系客服？");
								builder.setMessage("对方不在线，将为您转到平台客服？");

								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										m_listener.onCustomListener(3, "102", position);
									}
								});

								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
									}
								});

								builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										// Dismiss only re-dismisses the dialog; cancel does
										// nothing beyond closing it.
										dialogInterface.dismiss();
									}
								});

								builder.create();
								builder.show();
							}
							else
								m_listener.onCustomListener(3, userid+"", position);
						}
						else
							m_listener.onCustomListener(3, userid+"", position);

					}
				});
			}


		}

		// For types 1 to 4, collect sends code 4 with "id,type,title". For example a course with
		// id "7" titled "A" sends "7,4,A".
		if(type.equals("1")||type.equals("2")||type.equals("3")||type.equals("4")){
			String addCollect=id+","+type+","+title;
			textCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(4, addCollect, position);
				}
			});
		}
		else{
			// Other types send their own code with just the id: meetings 5, news 6, service
			// organisations 7; nothing is sent for any other type.
			textCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					if(type.equals("5"))
						m_listener.onCustomListener(5, id, position);
					else if(type.equals("6"))
						m_listener.onCustomListener(6, id, position);
					else if(type.equals("0"))
						m_listener.onCustomListener(7, id, position);
				}
			});
		}

	}
}
