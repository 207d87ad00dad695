/*
 * Adds a search box to BaseActivity's title bar and turns its events into two hooks for
 * subclasses. The keyboard's search or Enter key, and a tap on the search icon, both pass the
 * trimmed text to action_EditSearch, and the add icon calls action_AddGroup. The setup runs in
 * initTitleBar, which BaseActivity.onCreate calls before initViews.
 */
package cn.galvorix.common.base;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.R;

/**
 * Base of the screens with a search box under the title bar: the keyboard's search key or the
 * search icon hands the box's text to action_EditSearch; the add icon calls action_AddGroup.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    private EditText m_editSearch;
    private View m_imageSearch;
    private View m_imageAdd;

    @Override
    protected void initTitleBar() {
        // The search layout is made visible here, so only screens built on this class show it.
        findViewById(R.id.base_layout_search).setVisibility(View.VISIBLE);
        m_editSearch = (EditText) findViewById(R.id.base_edit_search);
        m_imageSearch = findViewById(R.id.base_image_search);
        m_imageAdd = findViewById(R.id.base_image_add);
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyboard action arrives with a null event and IME_ACTION_SEARCH, while a
                // hardware Enter arrives as a key event. Either one starts the search, and
                // returning true consumes it so the box does not take the key as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Trimming means that "  tea " searches for "tea", and a box holding only
                    // spaces searches for "".
                    action_EditSearch(v, m_editSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        m_imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_EditSearch(v, m_editSearch.getText().toString().trim());
            }
        });
        m_imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_AddGroup();
            }
        });
    }

    /** The user searched for szText (may be empty: show everything). */
    public void action_EditSearch(View v, String szText) {
    }

    public void action_AddGroup() {
    }

    /**
     * The icon fields stay null until initTitleBar has run, so these setters work from initViews
     * onwards.
     */
    public void setSearchImgShow(boolean bShow) {
        m_imageSearch.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setAddImgShow(boolean bShow) {
        m_imageAdd.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
