/*
 * Lists emoji packages, showing a cover image and a name in each row built by SortItemViewFactory.
 * The adapter keeps the caller's list itself rather than a copy. removePackage and addPackage
 * change that list in place, and setPackages swaps in a new one. Each of the three then calls
 * notifyDataSetChanged so the rows are rebuilt.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.SortItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;

import java.util.List;
import java.util.Map;

public class EmojiPackageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the holder of the row most recently bound by getView. Every call overwrites it, so it
     * only has meaning during that call.
     */
    private EmojiPackageItemHolder holder;
    private List<EmojiPackage> packages;

    public EmojiPackageAdapter(List<EmojiPackage> packages, Context context) {
        this.context = context;
        this.packages = packages;
    }

    public int getCount() {
        return this.packages.size();
    }

    public Object getItem(int position) {
        return this.packages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<EmojiPackage> getPackages() {
        return this.packages;
    }

    /**
     * index must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removePackage(int index) {
        this.packages.remove(index);
        notifyDataSetChanged();
    }

    /**
     * index may range from 0 to size; when it equals size the package is appended.
     */
    public void addPackage(EmojiPackage packageItem, int index) {
        this.packages.add(index, packageItem);
        notifyDataSetChanged();
    }

    public void setPackages(List<EmojiPackage> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    @SuppressLint({"InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        this.holder = new EmojiPackageItemHolder(this);
        EmojiPackage packageItem = (EmojiPackage) getItem(position);
        if (convertView == null) {
            convertView = SortItemViewFactory.createSortItemView(this.context);
            // The factory-made row stores a map of view ids in its tag. The ids are resolved once,
            // and the tag is then replaced by the holder for reuse.
            Map<String, Integer> ids = (Map) convertView.getTag();
            this.holder.image = (ImageView) convertView.findViewById(ids.get("sortItemImageView"));
            this.holder.name = (TextView) convertView.findViewById(ids.get("sortItemTextViewName"));
            this.holder.sortImage = (ImageView) convertView.findViewById(ids.get("sortItemImagesort"));
            this.holder.splitLine = (TextView) convertView.findViewById(ids.get("sortItemSpliteline"));
            convertView.setTag(this.holder);
        } else {
            this.holder = (EmojiPackageItemHolder) convertView.getTag();
        }

        ImageLoaderHandler.load(this.holder.image).setPlaceholderEmojiSized("bqmm_ui_image_bg", -3158065).load(packageItem.getCover());
        // A null name leaves the TextView's current text as it is.
        if (packageItem.getName() != null) {
            this.holder.name.setText(packageItem.getName());
        }
        return convertView;
    }
}
