package cn.galvorix.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvorix.R;
import cn.galvorix.utils.CMTool;

import org.greenrobot.eventbus.EventBus;

/**
 * Template of the app's fragments, the counterpart of BaseActivity: onCreateView inflates
 * getMainLayout() and runs initVariables(), initViews() and loadData() in that order; while it
 * lives it is registered with the EventBus for its @Subscribe methods.
 */
public abstract class BaseFragment extends Fragment {

    /** The inflated getMainLayout(). */
    protected View m_viewRoot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        m_viewRoot = inflater.inflate(getMainLayout(), container, false);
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
        loadData();
    }

    /** Data is shown; the fragment has no separate loading state. */
    public void updateSuccessView() {
    }

    public void updateErrorView() {
    }

    public void toast(String szText) {
        CMTool.toast(szText);
    }

    public void jumpActivity(Intent intent) {
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
