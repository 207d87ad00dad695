/*
 * Builds a full-width Dialog anchored to the bottom whose rows are TextViews generated from queued
 * SheetItems. builder must run first, because it inflates the layout and creates the dialog that
 * every setter uses. addSheetItem only queues an item, and show lays out all queued rows before
 * displaying them. A row click reports the row's 1-based position to its listener and dismisses
 * the dialog; the cancel text only dismisses.
 */
package cn.galvorix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvorix.R;

/**
 * 从屏幕底部弹出的操作菜单
 * <br>用法：new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..).show()
 */
public class ActionSheetDialog {

    /**
     * 菜单项的文字颜色
     */
    public enum SheetItemColor {
        /**
         * Each constant carries a color resource id, which is resolved to a color only when the
         * rows are built.
         */
        Blue(R.color.action_sheet_blue), Red(R.color.action_sheet_red);

        private final int m_nColorId;

        SheetItemColor(int colorId) {
            m_nColorId = colorId;
        }

        public int getColorId() {
            return m_nColorId;
        }
    }

    /**
     * 菜单项点击回调，which是菜单项的序号（从1开始）
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context m_context;
    private Dialog m_dialog;
    private TextView m_textTitle;
    private LinearLayout m_layoutContent;
    /**
     * Rows in the order they were added; show rebuilds the views from this list each time.
     */
    private final List<SheetItem> m_listItem = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        m_context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(m_context).inflate(R.layout.action_sheet_dialog, null);
        // The minimum width is the screen width, so the sheet spans the display.
        view.setMinimumWidth(m_context.getResources().getDisplayMetrics().widthPixels);
        m_textTitle = (TextView) view.findViewById(R.id.txt_title);
        m_layoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
        TextView textCancel = (TextView) view.findViewById(R.id.txt_cancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling any item listener.
                m_dialog.dismiss();
            }
        });

        m_dialog = new Dialog(m_context, R.style.ActionSheetDialogStyle);
        m_dialog.setContentView(view);
        Window window = m_dialog.getWindow();
        if (window != null) {
            // Anchored bottom-left with zero offsets and MATCH_PARENT width. This step is skipped
            // when the dialog has no window.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // The title view shows only after this call, and its visibility also decides whether the
        // first row gets a divider.
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        m_dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        m_dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem  菜单文字
     * @param color    文字颜色，为null时是蓝色
     * @param listener 点击回调
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        // Duplicates are kept: the same text added twice gives two rows.
        m_listItem.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Clears earlier rows so that calling show again does not duplicate them.
        m_layoutContent.removeAllViews();
        float density = m_context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < m_listItem.size(); i++) {
            // Listener positions start at 1, so the first item added reports 1.
            final int index = i + 1;
            final SheetItem item = m_listItem.get(i);
            // A divider goes before every row except the first. The first row also gets one when a
            // title is shown, which separates it from the title.
            if (i > 0 || m_textTitle.getVisibility() == View.VISIBLE) {
                View line = new View(m_context);
                line.setBackgroundColor(m_context.getResources().getColor(R.color.action_sheet_line));
                m_layoutContent.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
            }
            TextView textView = new TextView(m_context);
            textView.setText(item.name);
            // setTextSize with one argument uses sp units. Each row is 45dp tall, truncated to
            // whole pixels.
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
            textView.setTextColor(m_context.getResources().getColor(color.getColorId()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(index);
                    }
                    // Dismisses after the listener runs, and also when no listener was given.
                    m_dialog.dismiss();
                }
            });
            m_layoutContent.addView(textView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density)));
        }
    }

    public void show() {
        setSheetItems();
        m_dialog.show();
    }
}
