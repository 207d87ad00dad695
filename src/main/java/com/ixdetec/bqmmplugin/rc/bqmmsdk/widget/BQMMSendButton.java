package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The send button of the chat input bar that the plugin is told about.
 */
public class BQMMSendButton extends Button {

    /**
     * These constructors only pass through to Button. The AttributeSet ones are needed when the
     * button is declared in layout XML.
     */
    public BQMMSendButton(Context context) {
        super(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BQMMSendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
