package cn.galvorix.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galvorix.R;
import cn.galvorix.utils.CMTool;

import org.greenrobot.eventbus.EventBus;

/**
 * Template of the app's fragments, the counterpart of BaseActivity: onCreateView inflates
 * getMainLayout() under a loading state, then runs initVariables(), initViews() and loadData() in
 * that order; the fragment calls updateSuccessView() once its data is shown. While it lives it is
 * registered with the EventBus for its @Subscribe methods.
 */
public abstract class BaseFragment extends Fragment {

    /** The fragment's view: getMainLayout() with the loading state over it. */
    private View m_viewRoot;
    private View m_viewLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription spans onCreate to onDestroy, not the view's life. Events can arrive
        // after onDestroyView, when the views are gone.
        BaseActivity.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.base_fragment, container, false);
        // Index 0 keeps the loading view from base_fragment drawn over the fragment's own layout.
        layout.addView(inflater.inflate(getMainLayout(), layout, false), 0);
        // m_viewRoot is set before initViews so that getViewById works there. Calling getViewById
        // before onCreateView throws NullPointerException.
        m_viewRoot = layout;
        m_viewLoading = layout.findViewById(R.id.base_fragment_loading);
        initVariables();
        initViews(savedInstanceState);
        loadData();
        return m_viewRoot;
    }

    public abstract int getMainLayout();

    protected abstract void initVariables();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData();

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) m_viewRoot.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /** Reloads the fragment's data (e.g. after its screen changed it). */
    public void updateData() {
        // This does not show the loading state. Call reloadData first when that is wanted.
        loadData();
    }

    /** Shows the loading state again before the fragment reloads its data. */
    public void reloadData() {
        // This only shows the loading state and does not call loadData.
        m_viewLoading.setVisibility(View.VISIBLE);
    }

    /** The data is shown: hides the loading state. */
    public void updateSuccessView() {
        m_viewLoading.setVisibility(View.GONE);
    }

    public void toast(String szText) {
        CMTool.toast(szText);
    }

    public void jumpActivity(Intent intent) {
        startActivity(intent);
        // getActivity is null once the fragment is detached, and the transition is then skipped.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
