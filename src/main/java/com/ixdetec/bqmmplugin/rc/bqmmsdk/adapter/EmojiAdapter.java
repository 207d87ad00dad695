/*
 * Backs a keyboard grid of emoji thumbnails. Each cell view comes from KeyboardItemViewFactory,
 * and its image is loaded through ImageLoaderHandler. An item whose code is "delete_flag" shows
 * the bundled delete drawable instead of a thumbnail.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.KeyboardItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class EmojiAdapter extends BaseAdapter {
    private Context context;
    private List<Emoji> emojis;

    public EmojiAdapter(Context context, Collection<Emoji> emos) {
        this.context = context;
        // The raw cast requires emos to actually be a List; any other Collection fails here with
        // ClassCastException.
        this.emojis = (List) emos;
    }

    public int getCount() {
        return this.emojis.size();
    }

    public Object getItem(int position) {
        return this.emojis.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiImageHolder holder;
        if (convertView == null) {
            convertView = KeyboardItemViewFactory.createEmojiItemView(this.context);
            // A newly created view carries a map of view ids in its tag. The map is read once here
            // and then replaced by the holder, so recycled views only ever carry an
            // EmojiImageHolder.
            Map<String, Integer> map = (Map) convertView.getTag();
            holder = new EmojiImageHolder();
            holder.image = (ImageView) convertView.findViewById(map.get("keyboardimageview"));
            convertView.setTag(holder);
        } else {
            holder = (EmojiImageHolder) convertView.getTag();
        }
        // The delete item loads a drawable resource id looked up by name, and every other item
        // loads its thumbnail, both through the same loader call.
        ImageLoaderHandler.load(holder.image).load(TextUtils.equals(this.emojis.get(position).getEmoCode(), "delete_flag") ? ResourceHelper.getResourceId("drawable", "bqmm_emoji_delete_img") : this.emojis.get(position).getThumbail());
        return convertView;
    }
}
