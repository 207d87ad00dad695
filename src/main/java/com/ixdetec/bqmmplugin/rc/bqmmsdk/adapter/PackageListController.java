/*
 * Lists the user's emoji packages under a header row; each package row has a cover, a name and a
 * delete button. Position 0 is a header TextView, and position n shows package n-1. Rows get
 * delete and open listeners built from this controller. Removal finishes on PackageRemoveHandler,
 * which broadcasts the change, drops the package, refreshes the list and dismisses the progress
 * dialog. Fields are package-private so those helper classes can reach them.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.util.List;

public class PackageListController extends BaseAdapter {

	Context context;
	/**
	 * Kept by reference; PackageRemoveHandler removes entries from it directly.
	 */
	List<EmojiPackage> packages;
	
	/**
	 * The handler is built with Handler's no-argument constructor, so it binds to the Looper of
	 * the thread constructing this adapter. That thread must have a Looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new PackageRemoveHandler(this);
	
	EmojiDao sdkInstance;
	
	ProgressDialog deleteProgressDialog;
	
	public PackageListController(List<EmojiPackage> packages, Context context) {
        this.context = context;
        this.packages = packages;
        sdkInstance = EmojiDao.getInstance();
        
        // Built once per controller and dismissed by PackageRemoveHandler when a removal
        // completes.
        deleteProgressDialog = new ProgressDialog(this.context);
        // The named string resource is used if found, otherwise the ResourceKeys default text.
        deleteProgressDialog.setMessage(ResourceHelper.getString("bqmm_delete_package_text", ResourceKeys.DownloadStrings.deletingPackageText));
        deleteProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void setPackages(List<EmojiPackage> list) {
		packages = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Two view types keep the header TextView and the package rows from being recycled into each
	 * other.
	 */
	@Override public int getViewTypeCount() {return 2;}
	
	@Override
	public int getItemViewType(int position) {
		if(position==0) return 0;
		else return 1;
	}
	
	@Override 
	public int getCount() {
		// One extra row for the header, so an empty package list still yields a count of 1.
		return packages.size()+1;
	}
	
	@Override 
	public Object getItem(int position) {
		// Takes an index into packages, not a list position; getView converts with position-1
		// before calling it.
		return packages.get(position);
	}
	
	@Override 
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(position==0) {
			TextView tmtv;
			if(convertView==null) {
				tmtv = new TextView(context);
				v = tmtv;
				tmtv.setPadding(0, DensityUtils.dip2px(20), 0, DensityUtils.dip2px(10));
				tmtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tmtv.setTextColor(0xffbcbcbc);
				// The header text depends on whether any packages exist.
				if(packages.size()==0) {
					tmtv.setText(ResourceKeys.DownloadStrings.emptyPackageListText);
				}
				else {
                    tmtv.setText(ResourceKeys.DownloadStrings.packageListHeaderText);
				}
			}
			else {
				// A recycled header is re-texted because the package count may have changed since
				// it was built.
				tmtv = (TextView)convertView;
				if(packages.size()==0) {
					tmtv.setText(ResourceKeys.DownloadStrings.emptyPackageListText);
				}
				else {
                    tmtv.setText(ResourceKeys.DownloadStrings.packageListHeaderText);
				}
				v = convertView;
			}
		}
		else {
            // Shifts past the header. For example, list position 3 shows packages.get(2).
            int pi = position-1;
            EmojiPackage item = (EmojiPackage)getItem(pi);
            if(convertView==null) {
                final EmojiPackageHolder holder = new EmojiPackageHolder(this);
                RelativeLayout rl = new RelativeLayout(context);
                v = rl;
                v.setBackgroundColor(Color.WHITE);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder.packageItem = rl;

                LinearLayout ll = new LinearLayout(context);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Aligning to both the left and right edges stretches the row content across the
                // full width.
                llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp.addRule(RelativeLayout.CENTER_VERTICAL);
                ll.setLayoutParams(llp);
                // 5dp, converted to pixels, is reused for the image and title margins.
                int sp = DensityUtils.dip2px(5);

                ImageView imgv = new ImageView(context);
                LinearLayout.LayoutParams ullp = new LinearLayout.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(50));
                ullp.setMargins(0, sp, 0, sp);
                imgv.setLayoutParams(ullp);
                holder.image = imgv;
                ll.addView(imgv);

                TextView tv = new TextView(context);
                // valueOf("END") resolves to TruncateAt.END, so long titles end with an ellipsis.
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tv.setTextColor(0xff303030);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 lets the title take whatever width the 50dp image and 65dp button
                // leave.
                lllp.weight = 1;
                lllp.setMargins(sp, sp, sp, sp);
                tv.setLayoutParams(lllp);
                holder.packageItemTitle = tv;
                ll.addView(tv);

                Button btn = new Button(context);
                btn.setText(ResourceKeys.DownloadStrings.deleteButtonText);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btn.setPadding(0, 0, 0, 0);
                btn.setTextColor(ResourceHelper.getColor("bqmm_delete_button_text_color",0xFFE98182));
                btn.setBackgroundColor(ResourceHelper.getColor("bqmm_delete_button_background_color",0x00000000));
                btn.setBackgroundDrawable(StateDrawables.createDeleteButtonBackground());
                btn.setGravity(Gravity.CENTER);
                btn.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(65), DensityUtils.dip2px(35)));
                holder.packageItemButton = btn;
                ll.addView(btn);

                rl.addView(ll);

                TextView sep = new TextView(context);

                RelativeLayout.LayoutParams seprllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                // The separator is a 1-pixel-high view drawn in the grey header colour.
                seprllp.addRule(RelativeLayout.BELOW, imgv.getId());

                sep.setBackgroundColor(0xffbcbcbc);
                sep.setLayoutParams(seprllp);
                holder.separator = sep;
                rl.addView(sep);

                v.setTag(holder);
            }
            else {
                v = convertView;
            }

            // Read from the tag in both branches, so new and recycled rows bind the same way.
            EmojiPackageHolder holder = (EmojiPackageHolder)v.getTag();

            // The placeholder shows while the cover loads.
            ImageLoaderHandler.load(holder.image).setPlaceholderEmoji("bqmm_ui_image_bg").load(item.getCover());
            if(item.getName()!=null) holder.packageItemTitle.setText(item.getName());

            // New listeners are attached on every bind, so a recycled row acts on its current
            // index and package rather than the old ones.
            holder.packageItemButton.setOnClickListener(new EmojiPackageDeleteListener(this, pi));
            holder.packageItem.setOnClickListener(new EmojiPackageOpenListener(this, item));

            if(pi==packages.size()) holder.separator.setVisibility(View.GONE);
            else holder.separator.setVisibility(View.VISIBLE);
		}
		
        return v;
	}
	
	/**
	 * Sends an in-process broadcast with action "notification_package". Its extras carry the
	 * remove action, the package guid and the package itself.
	 */
	final void broadcastPackageRemoved(String guid, EmojiPackage pkg) {
        Intent removeIntent = new Intent("notification_package");
        removeIntent.putExtra("notification_package", "1");
        removeIntent.putExtra("packagechange_action", "packagechange_action_remove");
        removeIntent.putExtra("packagechange_content", guid);
        removeIntent.putExtra("packagechange_package", pkg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(removeIntent);
	}
	
	/**
	 * Drops each emoji's code from the shared quick-emoji map. Codes not in the map are skipped,
	 * and an empty list changes nothing.
	 */
	final void removeQuickEmojis(List<Emoji> emojis) {
	    for(Emoji emoji: emojis) {
	        if(BQMM.getInstance().getmQuickEmojis().get(emoji.getEmoCode())!=null) {
	            BQMM.getInstance().getmQuickEmojis().remove(emoji.getEmoCode());
	        }
	    }
	}
}
