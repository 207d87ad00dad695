package cn.galvorix.common.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galvorix.R;

/**
 * Base of the screens that run as tabs inside the main screen: the same template as BaseActivity,
 * but the title bar has no back button, and other screens are opened through the hosting screen
 * (getParent()) when there is one.
 */
public abstract class BaseTabActivity extends BaseActivity {

    @Override
    protected void initTitleBar() {
        // m_textBack comes from BaseActivity; a tab has nothing to go back to inside its host.
        m_textBack.setVisibility(View.GONE);
    }

    @Override
    public void jumpActivity(Intent intent) {
        // An embedded tab activity has a parent, and the new screen and its transition are started
        // from it rather than from inside the tab.
        Activity host = getParent() != null ? getParent() : this;
        host.startActivity(intent);
        host.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
