/*
 * Builds the service statement screen in code, in the same shape as the other store screens: a
 * title bar over a frame in which the web view, the empty layout and the failed layout overlap.
 * All named views go into one map that becomes the root's tag. Both state layouts start hidden, so
 * the web page shows first.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.ErrorLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.FailedLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.ServiceDeclaration;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.weighted;

/**
 * The service statement screen, built in code: title bar, web page, empty and load-failed layouts.
 */
public final class ServiceDeclarationView {

    private ServiceDeclarationView() {
    }

    public static View createServiceDeclarationView(ServiceDeclaration activity) {
        Context c = activity;
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        root.setBackgroundColor(0xFFFFFFFF);
        // Title bar with both flags off, as on the detail screens.
        root.addView(named(ViewParts.titleBar(c, map, false, false), "declarationTitleView", map));
        FrameLayout body = new FrameLayout(c);
        WebView web = named(new WebView(c), "declarationWebView", map);
        body.addView(web, new FrameLayout.LayoutParams(MATCH, MATCH));
        ErrorLayout empty = named(new ErrorLayout(c), "declarationEmptyLayout", map);
        empty.setVisibility(View.GONE);
        // Added after the web view, so it covers the page when shown. The failed layout, added
        // last, covers both.
        body.addView(empty, new FrameLayout.LayoutParams(MATCH, MATCH));
        FailedLayout failed = named(new FailedLayout(c), "declarationFailedlLoadLayout", map);
        failed.setVisibility(View.GONE);
        body.addView(failed, new FrameLayout.LayoutParams(MATCH, MATCH));
        // Zero height with weight 1 lets the body fill all the height below the title bar.
        root.addView(body, weighted(MATCH, 0, 1));
        root.setTag(map);
        return root;
    }
}
