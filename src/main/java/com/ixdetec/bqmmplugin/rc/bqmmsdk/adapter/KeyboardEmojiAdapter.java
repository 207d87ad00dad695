/*
 * Feeds a keyboard grid one image cell per Emoji, built by KeyboardItemViewFactory. The factory's
 * tag map supplies the image view's id. The first bind replaces that tag with a
 * KeyboardImageViewHolder, so recycled cells skip the lookup. Each bind hands the image to
 * ImageLoaderHandler.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.KeyboardItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class KeyboardEmojiAdapter extends BaseAdapter {

	private List<Emoji> emojis;
	
	private Context context;
	
	public KeyboardEmojiAdapter(Context context, Collection<Emoji> emojis) {
        this.context = context;
        // The collection must be a List, or this cast throws ClassCastException. It is held by
        // reference, not copied.
        this.emojis = (List<Emoji>)emojis;
	}

	public int getCount() {
		return emojis.size();
	}

	public Object getItem(int position) {
		return emojis.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        KeyboardImageViewHolder holder;

        if(convertView == null) {
            v = KeyboardItemViewFactory.createKeyboardItemView(context);
            // The factory's tag maps "keyboardimageview" to the Integer id of the image view.
            Map<String, Object> holderSelf       = (Map<String, Object>) v.getTag();
            holder = new KeyboardImageViewHolder();
            holder.image = (ImageView)v.findViewById((Integer)holderSelf.get("keyboardimageview"));
            // Replacing the tag with the holder is what lets the recycled branch cast getTag() to
            // KeyboardImageViewHolder.
            v.setTag(holder);
        }
        else {
            v = convertView;
            holder = (KeyboardImageViewHolder)v.getTag();
        }

        // the delete key shows a drawable resource instead of an emoji thumbnail
        ImageLoaderHandler
                .load(holder.image).load(TextUtils.equals(emojis.get(position).getEmoCode(), "delete_flag") ?
                        ResourceHelper.getResourceId("drawable", "bqmm_emoji_delete_img") :
                        emojis.get(position).getThumbail());

		return v;
	}
}
