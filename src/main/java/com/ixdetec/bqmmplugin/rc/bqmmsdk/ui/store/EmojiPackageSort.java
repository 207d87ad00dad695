/*
 * Lets the user reorder installed emoji packages by dragging them in a sortable list. The layout
 * comes from SortItemViewFactory, and views are found through name-to-ID maps kept in the root and
 * title view tags. initWidget wires the back and finish buttons, prepares a progress dialog,
 * attaches the drop listener and registers this activity with EmojiPackageManager. The package
 * list is reloaded in onResume and on every manager update, and the observer is removed in
 * onDestroy.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPackageAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.SortItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist.ItemDropListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist.SortableListView;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EmojiPackageSort extends KJActivity implements Observer {
    private List<EmojiPackage> packages;
    EmojiPackageAdapter adapter;
    private TextView titleText;
    private LinearLayout backButton;
    private TextView sortButton;
    private SortableListView dragListView;
    private TextView tipText;
    boolean isSorting = false;
    /**
     * Built in initWidget with a fixed message, and it cannot be dismissed by touching outside it.
     */
    ProgressDialog progressDialog;
    /**
     * The drop listener is created with the activity and attached to the sortable list in initWidget().
     */
    private ItemDropListener dropListener = new SortItemMoveListener(this);

    private View rootView;

    @Override
    public void setRootView() {
        rootView = SortItemViewFactory.createSortView(this);
        setContentView(rootView);
    }

    @Override
    public void initData() {
        super.initData();
        packages = EmojiPackageManager.getInstance().getPackages();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The root tag holds the IDs of the title view, the list and the tip; the title view's own
        // tag holds the IDs of its buttons and text.
        @SuppressWarnings("unchecked")
        Map<String, Integer> viewIDs = (Map<String, Integer>) rootView
                .getTag();

        View titleView = findViewById(viewIDs.get("sortTitleView"));
        @SuppressWarnings("unchecked")
        Map<String, Integer> viewChildIDs = (Map<String, Integer>) titleView
                .getTag();

        backButton = (LinearLayout) rootView.findViewById(viewChildIDs
                .get("titleViewButtonBack"));
        sortButton = (TextView) rootView.findViewById(viewChildIDs
                .get("titleViewTextViewSort"));
        titleText = (TextView) rootView.findViewById(viewChildIDs
                .get("titleViewTextViewText"));

        dragListView = (SortableListView) this.findViewById(viewIDs
                .get("sortDragSortListView"));
        tipText = (TextView) rootView.findViewById(viewIDs
                .get("sortTextViewTip"));

        backButton.setClickable(true);
        backButton.setOnClickListener(new SortBackClickListener(this));
        progressDialog = new ProgressDialog(EmojiPackageSort.this);
        progressDialog.setMessage("更新中……");
        progressDialog.setCanceledOnTouchOutside(false);

        // The title bar's sort button serves here as the finish button, with its own text, color
        // and click listener.
        sortButton.setText(ResourceKeys.DownloadStrings.finishText);
        sortButton.setTextColor(ResourceHelper.getColor(
                "bqmm_sort_finish_button_color", 0xff36cab6));
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setOnClickListener(new SortConfirmClickListener(this));
        titleText.setText(ResourceKeys.DownloadStrings.packageSettingTitle);
        dragListView.setDropListener(dropListener);
        // Matched by deleteObserver in onDestroy.
        EmojiPackageManager.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshList();
    }

    /**
     * 刷新表情包列表
     */
    private void refreshList() {
        packages = EmojiPackageManager.getInstance().getPackages();
        // The empty tip is set first and replaced by the sort tip only when there are packages.
        // For a null or empty list, no adapter is made and the list's visibility is left
        // unchanged.
        tipText.setText(ResourceKeys.DownloadStrings.emptyTip);
        if (packages != null && packages.size() > 0) {
            tipText.setText(ResourceKeys.DownloadStrings.sortTip);
            if (adapter == null) {
                adapter = new EmojiPackageAdapter(packages,
                        EmojiPackageSort.this);
                dragListView.setAdapter(adapter);
                // Dragging is turned on once, when the adapter is first created; later reloads
                // only swap the adapter's list.
                dragListView.setDragEnabled(true);
            } else {
                adapter.setPackages(packages);
            }
            dragListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        EmojiPackageManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        this.refreshList();
    }

}
