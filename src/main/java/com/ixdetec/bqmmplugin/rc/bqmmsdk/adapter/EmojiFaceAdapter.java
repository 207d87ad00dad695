/*
 * Supplies grid cells for a set of emoji, each showing the emoji's text and a thumbnail. Each
 * Emoji is wrapped in an EmojiItem whose loaded flag starts false. getView binds a cell through an
 * EmojiFaceViewHolder and posts a message to an ImageLoadHandler running on a background looper.
 * That handler starts the thumbnail load, which then sets or clears loaded through
 * MarkLoadedRunnable or ClearLoadingRunnable. getItemId reports that flag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BackgroundThreadHolder;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.FaceItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class EmojiFaceAdapter extends BaseAdapter {

    private List<EmojiItem> items;

    private Context context;

    private Handler handler;

    public EmojiFaceAdapter(Context context, Collection<Emoji> faces) {
        super();

        this.context = context;
        this.items = new ArrayList<EmojiItem>(faces.size());

        for (Emoji face : faces) {
            items.add(new EmojiItem(face, false));
        }

        // Thumbnail loads are started on the shared background looper rather than inside getView.
        handler = new ImageLoadHandler(this, BackgroundThreadHolder.getLooper());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A cell whose thumbnail has loaded gets its position as id, and any other cell gets -1.
        // For example, position 3 reports -1 before its load ends and 3 after.
        return items.get(position).loaded ? position : -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiFaceViewHolder holder = null;
        if (convertView == null) {
            convertView = FaceItemView.createFaceItemView(context);
            Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();

            holder = new EmojiFaceViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(ids
                    .get("itemImageViewFace"));
            holder.textView = (TextView) convertView.findViewById(ids
                    .get("itemTextViewFace"));
            holder.progressBar = (ProgressBar) convertView.findViewById(ids
                    .get("itemProgressViewFace"));

            convertView.setTag(holder);
        } else {
            holder = (EmojiFaceViewHolder) convertView.getTag();
            // On a recycled cell the stored holder is marked not fresh, and a copy with fresh true
            // is bound instead. A load message still queued for the old holder therefore keeps its
            // own item. The view's tag stays on the old holder.
            holder.fresh = false;

            holder = new EmojiFaceViewHolder(holder);
        }

        if (items.get(position).emoji.getEmoText() != null){
            holder.textView.setText(items.get(position).emoji.getEmoText());
        }else{
            holder.textView.setText("");
        }

        holder.item = items.get(position);
        // The image is hidden until the loader fills it; the progress bar is handed to the loader
        // as its placeholder.
        holder.imageView.setVisibility(View.INVISIBLE);
        final Bundle bundle = new Bundle();
        bundle.putString("url", items.get(position).emoji.getThumbail());

        // ImageLoadHandler acts only on what 100. The holder and the thumbnail url travel to the
        // background thread inside the message.
        final Message msg = new Message();
        msg.what = 100;
        msg.obj = holder;
        msg.setData(bundle);
        handler.sendMessage(msg);

        return convertView;
    }
}
