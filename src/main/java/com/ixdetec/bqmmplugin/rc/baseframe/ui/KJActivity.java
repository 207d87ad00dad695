package com.ixdetec.bqmmplugin.rc.baseframe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the store's screens. onCreate runs the hooks in order: the root view (i / setRootView),
 * the data (c / initData), the widgets (d / initWidget), then b; the subclasses use either name.
 */
public abstract class KJActivity extends FragmentActivity {

    /**
     * This activity, as the subclasses and their helpers use it.
     */
    public Activity a;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook so the hooks can use both fields.
        a = this;
        context = this;
        // Each step calls both of its names, so a subclass may override either.
        setRootView();
        i();
        initData();
        c();
        initWidget();
        d();
        b();
    }

    public void setRootView() {
    }

    public void i() {
    }

    public void initData() {
    }

    public void c() {
    }

    public void initWidget() {
    }

    public void d() {
    }

    public void b() {
    }

    /**
     * openPage and a route here, so overriding this method changes all three.
     */
    public void startPage(Activity from, Intent intent) {
        from.startActivity(intent);
    }

    public void openPage(Activity from, Intent intent) {
        startPage(from, intent);
    }

    public void a(Activity from, Intent intent) {
        startPage(from, intent);
    }

    public void startPage(Context from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }
}
