/*
 * A horizontal counter made in code from three TextViews. A tap on the plus cell raises the value
 * and a tap on the minus cell lowers it, but never below 1. Each tap refreshes the middle cell and
 * then tells the listener which button was pressed, with the new value.
 */
package cn.galvorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：[-] 数量 [+]，数量最小为 1，每次点击把新数量回调给页面
 */
public class NumberAddSubView extends LinearLayout implements View.OnClickListener {

    public interface OnButtonClickListenter {
        void onButtonAddClick(View view, int value);

        void onButtonSubClick(View view, int value);
    }

    private static final int MIN_VALUE = 1;

    private TextView m_btnSub;
    private TextView m_textValue;
    private TextView m_btnAdd;
    private int m_nValue = MIN_VALUE;
    private OnButtonClickListenter m_listener;

    public NumberAddSubView(Context context) {
        this(context, null);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        m_btnSub = addCell("-");
        m_textValue = addCell(String.valueOf(m_nValue));
        m_btnAdd = addCell("+");
        m_btnSub.setOnClickListener(this);
        m_btnAdd.setOnClickListener(this);
    }

    private TextView addCell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Minimum width of 32 dp converted to pixels; at density 2.0 this is 64 px.
        tv.setMinWidth((int) (32 * getResources().getDisplayMetrics().density));
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnButtonClickListenter(OnButtonClickListenter listener) {
        m_listener = listener;
    }

    public int getValue() {
        return m_nValue;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the plus cell counts as minus; the click listener is set only
        // on the two button cells.
        if (v == m_btnAdd) {
            m_nValue++;
        } else if (m_nValue > MIN_VALUE) {
            m_nValue--;
        }
        m_textValue.setText(String.valueOf(m_nValue));
        if (m_listener == null) {
            return;
        }
        // The listener sees the value after the change; e.g. plus on 3 passes 4 to
        // onButtonAddClick.
        if (v == m_btnAdd) {
            m_listener.onButtonAddClick(v, m_nValue);
        } else {
            m_listener.onButtonSubClick(v, m_nValue);
        }
    }
}
