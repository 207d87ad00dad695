/*
 * Feeds a list or grid view one cell per Emoji, showing the emoji's thumbnail and its emoText
 * caption. New cells come from FaceItemView, whose tag is a map of view ids. The first bind
 * replaces that map with an EmojiViewHolder, so recycled cells skip the view lookups.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.FaceItemView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CaptionedEmojiGridAdapter extends BaseAdapter {

	private List<Emoji> emojis;
	
	
	private Context context;

	public CaptionedEmojiGridAdapter(Context context,Collection<Emoji> emojis) {
		this.context = context;
		// The collection must actually be a List, or this cast throws ClassCastException. It is
		// kept by reference, so changes to it show up on the next getView.
		this.emojis = (List<Emoji>)emojis;
		
	}

	public int getCount() {
		return emojis.size();
	}

	public Object getItem(int position) {
		return emojis.get(position);
	}

	public long getItemId(int position) {
		// Uses the position itself as the id, so ids are not stable across changes to the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
        EmojiViewHolder holder;

        if(convertView == null) {
            v = FaceItemView.createFaceItemView(context);
            // The factory's tag maps the keys "itemImageViewFace" and "itemTextViewFace" to
            // Integer view ids.
            Map<String, Object> holderSelf       = (Map<String, Object>) v.getTag();
            holder = new EmojiViewHolder();
            holder.image = (ImageView)v.findViewById((Integer)holderSelf.get("itemImageViewFace"));
            holder.text  = (TextView)v.findViewById((Integer)holderSelf.get("itemTextViewFace"));
            // From here on the tag holds the holder, which is why the recycled branch casts the
            // tag to EmojiViewHolder.
            v.setTag(holder);
        }
        else {
            v = convertView;
            holder = (EmojiViewHolder)v.getTag();
        }

            // A null emoText clears the text, so a recycled cell does not keep the previous
            // emoji's caption.
            if(emojis.get(position).getEmoText()!=null) {
            holder.text.setText(emojis.get(position).getEmoText().toString());
        }
        else {
            holder.text.setText("");
        }

        ImageLoaderHandler.load(holder.image).load(emojis.get(position).getThumbail());

		return v;
	}
}
