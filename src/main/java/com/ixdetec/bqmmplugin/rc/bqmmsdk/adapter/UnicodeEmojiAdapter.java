/*
 * Backs a keyboard grid of Unicode emojis. Each cell has a TextView for the emoji text and an
 * ImageView used only for the delete key. An item whose code is "delete_flag" shows the bundled
 * delete drawable. Any other code is placed in a SpannableStringBuilder, which AndroidEmoji from
 * io.rong.imkit processes before it is shown.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.KeyboardItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import io.rong.imkit.emoticon.AndroidEmoji;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UnicodeEmojiAdapter extends BaseAdapter {
    private Context context;
    private List<Emoji> emojis;

    public UnicodeEmojiAdapter(Context context, Collection<Emoji> emos) {
        this.context = context;
        // emos must actually be a List; the raw cast throws ClassCastException for any other
        // collection.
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
        UnicodeItemHolder holder;
        if (convertView == null) {
            convertView = KeyboardItemViewFactory.createUnicodeItemView(this.context);
            Map<String, Integer> map = (Map) convertView.getTag();
            holder = new UnicodeItemHolder();
            holder.text = (TextView) convertView.findViewById(map.get("keyboardUnicodeEmojiItemview"));
            holder.image = (ImageView) convertView.findViewById(map.get("keyboardUnicodeImageview"));
            convertView.setTag(holder);
        } else {
            holder = (UnicodeItemHolder) convertView.getTag();
        }
        // Both branches set the visibility of both views, because a recycled cell may arrive
        // showing the other kind of item.
        if (this.emojis.get(position).getEmoCode().equals("delete_flag")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            holder.image.setImageDrawable(ResourceHelper.getDrawable("bqmm_emoji_delete_img", null));
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            String emoji = this.emojis.get(position).getEmoCode();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(emoji);
            // The builder goes through AndroidEmoji.ensure before setText, so the TextView
            // receives the spans ensure adds rather than the bare code string.
            AndroidEmoji.ensure(spannableStringBuilder);
            holder.text.setText(spannableStringBuilder);
        }
        return convertView;
    }
}
