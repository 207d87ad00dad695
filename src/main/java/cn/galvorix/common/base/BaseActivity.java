package cn.galvorix.common.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.adapter.BasePopUpWindowAdapter;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.utils.CMTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Template of the app's screens: a title bar (back, title, two right actions as text or image)
 * above the screen's own layout, which shows a loading state until the screen reports
 * updateSuccessView() or updateErrorView(). onCreate inflates getMainLayout() and then calls
 * initVariables(), initViews() and loadData() in that order. Retrofit calls registered with
 * addRequrst are cancelled when the screen is destroyed; while it lives the screen is registered
 * with the EventBus for its @Subscribe methods.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The title bar and its parts, for screens that adjust them directly. */
    protected View m_layoutTitle;
    protected TextView m_textBack;
    protected TextView m_textTitle;
    protected TextView m_textRight1;
    protected ImageView m_right1Image;
    protected TextView m_textRight2;
    protected ImageView m_right2Image;
    private FrameLayout m_layoutContent;
    private View m_viewLoading;
    private View m_viewError;
    private View m_viewMain;

    /** HTML body a detail screen hands to its web fragments (SimpleWebFragment). */
    public String webStr;

    /** Requests started for this screen; cancelled in onDestroy. */
    private List<Call> m_listCall = new ArrayList<Call>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first, so the screen can receive events posted while it builds its
        // views.
        registerEventBus(this);
        // The base layout holds the title bar, the content frame and the loading and error views,
        // and every findViewById below depends on it.
        super.setContentView(R.layout.base_activity);
        m_layoutTitle = findViewById(R.id.base_title_bar);
        m_textBack = (TextView) findViewById(R.id.base_text_back);
        m_textTitle = (TextView) findViewById(R.id.base_text_title);
        m_textRight1 = (TextView) findViewById(R.id.base_text_right1);
        m_right1Image = (ImageView) findViewById(R.id.base_image_right1);
        m_textRight2 = (TextView) findViewById(R.id.base_text_right2);
        m_right2Image = (ImageView) findViewById(R.id.base_image_right2);
        m_layoutContent = (FrameLayout) findViewById(R.id.base_layout_content);
        m_viewLoading = findViewById(R.id.base_layout_loading);
        m_viewError = findViewById(R.id.base_layout_error);

        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_Right1(v);
            }
        });
        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_Right1Image(v);
            }
        });
        m_textRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_Right2(v);
            }
        });
        m_right2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_Right2Image(v);
            }
        });
        m_viewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown again before the reload starts, so the error view
                // never stays up during a retry.
                updateLoadingView();
                action_LoadAgain();
            }
        });

        // This runs after the title bar fields are found but before the screen's own layout is
        // inflated. BaseActivity1 and BaseSearchActivity rely on that order.
        initTitleBar();

        // A layout id of 0 means the screen has no layout of its own, and m_viewMain stays null.
        if (getMainLayout() != 0) {
            // Passing the frame as parent with attach=false applies the frame's layout params.
            // Index 0 puts the view below anything the frame already holds, so those views draw
            // over it.
            m_viewMain = LayoutInflater.from(this).inflate(getMainLayout(), m_layoutContent, false);
            m_layoutContent.addView(m_viewMain, 0);
        }
        // The loading state is shown before loadData, because loadData may answer synchronously
        // with updateSuccessView or updateErrorView.
        updateLoadingView();

        initVariables();
        initViews(savedInstanceState);
        loadData();
    }

    /** Lets a kind of screen set up its title bar before the screen's own views are wired. */
    protected void initTitleBar() {
    }

    /** The screen's own layout, shown below the title bar. */
    public abstract int getMainLayout();

    /** Reads the intent and sets up the fields; runs before initViews. */
    protected abstract void initVariables();

    /** Looks up and wires the views of getMainLayout(). */
    protected abstract void initViews(Bundle savedInstanceState);

    /** Starts loading the screen's data; the screen calls updateSuccessView/updateErrorView when done. */
    protected abstract void loadData();

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    /** A view inside another view (e.g. a list row or a page). */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can run before onCreate has found the title view. In that case only the window
        // title is set.
        if (m_textTitle != null) {
            m_textTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    /** Hides the title bar for screens that draw their own. */
    public void setHiddenTitleView() {
        // This and the setters below need onCreate to have run, because the title bar fields are
        // null before that.
        m_layoutTitle.setVisibility(View.GONE);
    }

    public void setShowRight1(boolean bShow) {
        m_textRight1.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setTvRight1(String szText) {
        m_textRight1.setText(szText);
    }

    public void setShowRight1Image(boolean bShow) {
        m_right1Image.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setResourceRight1Image(int resId) {
        m_right1Image.setImageResource(resId);
    }

    public void setShowRight2(boolean bShow) {
        m_textRight2.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setShowRight2Image(boolean bShow) {
        m_right2Image.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setResourceRight2Image(int resId) {
        m_right2Image.setImageResource(resId);
    }

    /** Shows the second right action as text with an icon on its right (e.g. the city picker). */
    public void setRight2TvDrawableRight(String szText, int resId) {
        m_textRight2.setText(szText);
        m_textRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        m_textRight2.setVisibility(View.VISIBLE);
    }

    public void setShowBack(boolean bShow) {
        // INVISIBLE rather than GONE keeps the button's space in the bar.
        m_textBack.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEnabledRight1(boolean bEnabled) {
        m_textRight1.setEnabled(bEnabled);
        // Clickable is cleared as well as enabled. The half alpha is the only visual cue that the
        // action is disabled.
        m_textRight1.setClickable(bEnabled);
        m_textRight1.setAlpha(bEnabled ? 1f : 0.5f);
    }

    /** Background of the screen's content area (a colour resource). */
    public void setBackgroundColor(int colorRes) {
        m_layoutContent.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /** Colour of the title bar and of the system status bar (a colour resource). */
    public void setStatusBarColor(int colorRes) {
        // colorRes is a resource id, not a colour value.
        int color = ContextCompat.getColor(this, colorRes);
        m_layoutTitle.setBackgroundColor(color);
        // Window.setStatusBarColor exists from API 21. Older versions only get the title bar
        // coloured.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Shows a menu of icon + name rows below the view (the title bar's right icon); a tap on a
     * row closes the menu and then calls the listener.
     */
    public void ShowPopupWindow(View view, List<BasePopUpWindowModel> list,
                                final AdapterView.OnItemClickListener listener) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
        ImageView imageArrow = (ImageView) layout.findViewById(R.id.image_arrow);
        ListView listView = (ListView) layout.findViewById(R.id.list_popup);
        // The arrow points at the middle of the view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageArrow.getLayoutParams();
        // getRight is relative to the view's parent, so the result holds when that parent starts
        // at the window's left edge. Example: a window 1080 px wide and a view with right 1040 and
        // width 80 give 1080 - 1040 + 40 = 80. At density 3, 8 dp is 24 px, so the margin is 56. A
        // negative result is clamped to 0.
        lp.rightMargin = Math.max(0, CMTool.getWindowsWidth(this) - view.getRight() + view.getWidth() / 2
                - CMTool.dip2px(this, 8));
        imageArrow.setLayoutParams(lp);
        listView.setAdapter(new BasePopUpWindowAdapter(this, list, R.layout.base_list_item_popupwindow));
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes the back key, so back closes the menu instead of the screen.
        popupWindow.setFocusable(true);
        // Translucent black dims the screen behind the menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // The popup fills the window, so a tap outside the list lands on this layout and closes
        // the menu.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The menu is dismissed before the listener runs, so the listener can open another
                // screen or popup.
                popupWindow.dismiss();
                listener.onItemClick(parent, v, position, id);
            }
        });
        // The popup is anchored to the whole title bar at x 0. The arrow margin above is the only
        // thing that points at the view.
        popupWindow.showAsDropDown(m_layoutTitle, 0, 0);
    }

    /** Title bar back button (and the system back key): closes the screen. */
    public void onBtnCancel() {
        // The slide runs in reverse of jumpActivity's.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through onBtnCancel, so overriding onBtnCancel covers both back
        // paths.
        onBtnCancel();
    }

    /** Back button of a layout that draws its own title bar. */
    public void back(View v) {
        onBtnCancel();
    }

    /** Shows the loading state again before a screen reloads its data. */
    public void init() {
        updateLoadingView();
    }

    public void action_Right1(View v) {
    }

    public void action_Right1Image(View v) {
    }

    public void action_Right2(View v) {
    }

    public void action_Right2Image(View v) {
    }

    /** Called when the user taps the error view; reloads by default. */
    public void action_LoadAgain() {
        loadData();
    }

    public void updateLoadingView() {
        m_viewLoading.setVisibility(View.VISIBLE);
        m_viewError.setVisibility(View.GONE);
    }

    public void updateSuccessView() {
        m_viewLoading.setVisibility(View.GONE);
        m_viewError.setVisibility(View.GONE);
    }

    public void updateErrorView() {
        m_viewLoading.setVisibility(View.GONE);
        m_viewError.setVisibility(View.VISIBLE);
    }

    public void toast(String szText) {
        CMTool.toast(szText);
    }

    public void jumpActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /** Opens a screen for a result. */
    public void jumpActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /** Registers a request so that it is cancelled when the screen closes. */
    public void addRequrst(Call call) {
        // A null call is ignored.
        if (call != null) {
            m_listCall.add(call);
        }
    }

    @Override
    protected void onDestroy() {
        // Calls that finished or were already cancelled are skipped. The list is cleared
        // afterwards, so nothing is cancelled twice.
        for (Call call : m_listCall) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
        m_listCall.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Screens and fragments receive the app's events in their own @Subscribe methods: each one is
     * registered with the EventBus while it lives (one with no such method is left out).
     */
    static void registerEventBus(Object subscriber) {
        try {
            // register throws when the subscriber is already registered, and this check prevents
            // that.
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber);
            }
        } catch (EventBusException e) {
            // no @Subscribe method: nothing to deliver to this one
        }
    }
}
