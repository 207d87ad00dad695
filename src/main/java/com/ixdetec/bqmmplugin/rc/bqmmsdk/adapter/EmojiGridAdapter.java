/*
 * Supplies grid cells for a page of emojis and picks one of two EmojiViewFactory cell layouts by a
 * mode flag fixed at construction. Each cell's image is loaded from the emoji's thumbnail, with
 * the placeholder "bqmm_ui_image_bg" set first.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.EmojiViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;

import java.util.List;
import java.util.Map;

public class EmojiGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * True selects the emoji cell layout and false the face cell layout. Since the flag never
	 * changes after construction, every recycled view matches the layout this adapter creates.
	 */
	private boolean isEmojiMode = false;
	private List<Emoji> emojis;


	public EmojiGridAdapter(List<Emoji> emos, Context context, boolean isJEmoAndKFace) {
		this.context = context;
		this.emojis = emos;
		this.isEmojiMode = isJEmoAndKFace;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiGridItemHolder holder = new EmojiGridItemHolder(this);

		final Emoji msticker = (Emoji) getItem(position);

		if (convertView == null) {

			if (isEmojiMode) {
				convertView = EmojiViewFactory.createEmojiGridItemView(context);
				// The factory puts a map of view ids in the tag, and each layout uses its own key,
				// so the key must match the factory method called just above.
				Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
				holder.image = (ImageView) convertView.findViewById(ids.get("emojiGridViewImageView"));
			} else {
				convertView = EmojiViewFactory.createFaceGridItemView(context);
				Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
				holder.image = (ImageView) convertView.findViewById(ids.get("faceGridViewImageView"));
			}

			convertView.setTag(holder);
		} else {
			// A recycled view's tag is the holder stored below, so the holder made at the top of
			// this method is replaced on this path.
			holder = (EmojiGridItemHolder) convertView.getTag();

		}

		ImageLoaderHandler.load(holder.image).setPlaceholderEmoji("bqmm_ui_image_bg").load(msticker.getThumbail());
		return convertView;
	}
}
