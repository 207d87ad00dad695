package com.ixdetec.bqmmplugin.rc.baseframe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the keyboard's pages. A page builds its view in one of the content-view hooks (the
 * subclasses use different names for it); then initData and loadData fill it.
 */
public abstract class BaseFragment extends Fragment {

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    /**
     * Key under which the pager adapter caches this page; null when it is not cached.
     */
    public String getCacheKey() {
        return null;
    }

    public String getCacheId() {
        // Same as getCacheKey unless overridden.
        return getCacheKey();
    }

    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hooks are tried in this order. The first one returning a view wins, and the later
        // ones are not called.
        View view = createContentView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflateContentView(inflater, container, savedInstanceState);
        }
        if (view == null) {
            view = inflaterView(inflater, container, savedInstanceState);
        }
        if (view == null) {
            view = inflateView(inflater, container, savedInstanceState);
        }
        if (view == null) {
            view = createView(inflater, container, savedInstanceState);
        }
        // initData and loadData run before the view is returned to the fragment, so they cannot
        // rely on onViewCreated having run. The view is null when no hook builds one.
        initData();
        loadData();
        return view;
    }
}
