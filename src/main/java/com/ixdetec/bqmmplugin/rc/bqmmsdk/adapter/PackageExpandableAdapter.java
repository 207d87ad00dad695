/*
 * Backs the shop's expandable list, where each group is a PackageCategoryBean and its children are
 * that category's EmojiPackage entries. getChildView builds or reuses a row and fills it from the
 * package. It picks the download button's look from the package's downstate string "1", "0" or
 * "2", then attaches a DownloadClickListener and a PackageItemClickListener. It sets the row's
 * view id from getFlatPosition. DownloadClickListener recomputes that id to find the row again, so
 * the formula must stay the same for both. The category list is kept as given and read on each
 * call.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.util.List;
import java.util.Map;

public class PackageExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Group and child lookups read this list directly; getChildrenCount is the only method that
     * checks it for null or range.
     */
    private List<PackageCategoryBean> packageCategories;

    public PackageExpandableAdapter(Context context,
                                    List<PackageCategoryBean> packageCategories) {

        this.context = context;
        this.packageCategories = packageCategories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        List<EmojiPackage> emojis = packageCategories.get(groupPosition)
                .getEmojiPackages();

        return emojis.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so children of different groups share ids;
        // hasStableIds reports false.
        return childPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        final EmojiPackage child = (EmojiPackage) getChild(groupPosition,
                childPosition);

        // A new row's child views are found through the id map that ItemViewFactory leaves in the
        // tag. The tag is then replaced by the holder, which is how a reused row is read back
        // below.
        if (convertView == null) {
            holder = new ChildViewHolder(this);
            convertView = ItemViewFactory.createChildItemView(context);
            Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();

            holder.iconView = (ImageView) convertView.findViewById(ids.get("listItemImageView"));
            holder.newIconView = (ImageView) convertView.findViewById(ids.get("listItemImageViewNewEmoji"));
            holder.rootView = (RelativeLayout) convertView.findViewById(ids.get("listItemRoot"));
            holder.titleView = (TextView) convertView.findViewById(ids.get("listItemTextViewTitle"));
            holder.introView = (TextView) convertView.findViewById(ids.get("listItemTextViewIntroduction"));
            holder.timeView = (TextView) convertView.findViewById(ids.get("listItemTextViewTime"));
            holder.downloadButton = (DownloadButton) convertView.findViewById(ids.get("listItemButtonDownload"));
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Promotion 0 hides the new badge and 1 shows it. Any other value leaves the badge as the
        // recycled row last had it.
        if(child.getPromotion()==0) {
            holder.newIconView.setVisibility(View.GONE);
        } else if (child.getPromotion() == 1) {
            holder.newIconView.setVisibility(View.VISIBLE);
        }

        // The cover image loads in the background and shows a placeholder image until it arrives.
        ImageLoaderHandler.load(holder.iconView)
                .setPlaceholderEmoji("bqmm_ui_image_bg")
                .load(child.getCover());

        // A null name, intro or create time leaves whatever text the recycled row showed for its
        // previous package.
        if (child.getName() != null)
            holder.titleView.setText(child.getName());
        if (child.getIntro() != null) {
            holder.introView.setLines(2);
            holder.introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.introView.setText(child.getIntro());
        }
        if (child.getCreatetime() != null)
            holder.timeView.setText(child.getCreatetime().toString());
        // Downstate "1" draws a disabled, grey-bordered button with the downloaded text, resets
        // the package's progress to -1, and puts the button in its normal state.
        if (child.getDownstate().equals("1")) {
            child.setDownloadpro(-1);
            holder.downloadButton.setEnabled(false);
            holder.downloadButton.setProgressText(ResourceKeys.DownloadStrings.downloadedProgressText, 0);
            holder.downloadButton.setCurrentText(ResourceKeys.DownloadStrings.downloadedText);

            holder.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
            holder.downloadButton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
            holder.downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0xffffffff));

            holder.downloadButton.setEnabled(false);
            holder.downloadButton.setState(DownloadButton.STATE_NORMAL);
        } else if (child.getDownstate().equals("0")) {
            holder.downloadButton.setEnabled(true);
            holder.downloadButton.setState(DownloadButton.STATE_NORMAL);
            holder.downloadButton.reset();
            holder.downloadButton.setCurrentText(ResourceKeys.DownloadStrings.downloadText);

            holder.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xff36cab6));
            holder.downloadButton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
            holder.downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0x00000000));
        } else if (child.getDownstate().equals("2")) {
            holder.downloadButton.setTextCoverColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
            holder.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xff36cab6));

            holder.downloadButton.setState(DownloadButton.STATE_DOWNLOADING);
            holder.downloadButton.setEnabled(false);

            // A progress of -1 means none is known yet, so only the text shows. Otherwise the
            // progress is scaled to a percentage; for example, 0.42 gives Math.round(42.0) = 42.
            if (child.getDownloadpro() == -1) {
                holder.downloadButton.setProgressText(ResourceKeys.DownloadStrings.downloadingText, -1);
            } else {
                holder.downloadButton.setProgressText(ResourceKeys.DownloadStrings.downloadingText, Math.round(child.getDownloadpro() * 100));
            }
        }

        PackageCategoryBean bean = packageCategories.get(groupPosition);

        // The listeners are replaced on every bind, so they carry this row's current group and
        // child position and not those from the row's earlier use.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, bean, childPosition, parent, groupPosition));
        holder.rootView.setOnClickListener(new PackageItemClickListener(this, bean, childPosition));

        // DownloadClickListener finds this row again by calling parent.findViewById with this id.
        convertView.setId(getFlatPosition(groupPosition, childPosition));

        return convertView;
    }

    // Id given to a child row so it can be found again in the list view
    final int getFlatPosition(int groupPosition, int childPosition) {
        // Counting starts at 2. Each earlier group then adds one for its header plus its child
        // count, and the child position is added last. For example, with groups of 3 and 4
        // children, group 1 child 2 gives 2 + (1 + 3) + 2 = 8.
        int position = 2;

        for (int i = 0; i < groupPosition; i++) {
            position++;
            position += getChildrenCount(i);
        }
        return position + childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns -1 when the list is null or empty or groupPosition is at or past its end.
        // Otherwise it returns the size of that category's package list.
        return packageCategories != null
                && packageCategories.size() > 0
                && groupPosition < packageCategories.size() ? packageCategories
                .get(groupPosition).getEmojiPackages().size() : -1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return packageCategories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return packageCategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PackageCategoryBean group = (PackageCategoryBean) getGroup(groupPosition);
        // A new holder is made on every call; for a reused row it is replaced by the one stored in
        // the row's tag.
        GroupViewHolder holder = new GroupViewHolder(this);

        if (convertView == null) {
            convertView = ItemViewFactory.createGroupItemView(context);

            Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();

            holder.titleView = (TextView) convertView.findViewById(ids.get("groupItmeTextViewTitle"));

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // A null category name leaves the recycled header's previous title.
        if (group.getCategoryName() != null) {
            holder.titleView.setText(group.getCategoryName());
        }
        convertView.setClickable(true);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift when the data changes, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Each package row can be selected; taps on it go to the listeners set in getChildView.
        return true;
    }
}
