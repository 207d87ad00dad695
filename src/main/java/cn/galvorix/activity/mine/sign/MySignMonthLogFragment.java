/*
 * Lists the current user's sign-ins for one chosen month and counts them. initVariables builds
 * seven month entries with FootPrintActivity.getMonthAgo and starts on the first one. Picking
 * another month in MonthPickerDialog, or receiving a new-sign-in event, runs FetchList again.
 * FetchList splits m_szMonth into year and month for the request. Results refill m_lists, which
 * the adapter shares, so notifyDataSetChanged is enough to redraw. A row's type-0 callback opens
 * its image large, and the footprint link passes the same month on.
 */
package cn.galvorix.activity.mine.sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.FootPrintListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.dialog.MonthPickerDialog;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.FootPrint;
import cn.galvorix.model.Month;
import cn.galvorix.utils.IDialogAlertListener;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The sign log tab: the current user's sign-ins of one month as a timeline, the month chosen
 * from the last seven, with the count of the month and a link to the footprint map of it.
 */
public class MySignMonthLogFragment extends BaseFragment {
    private ListView m_listview;
    private TextView m_textTime;
    private TextView m_textSignNum;
    /**
     * The same list object is shared with m_adapter and refilled in place, never replaced, so the
     * adapter always sees the current entries.
     */
    private List<FootPrint> m_lists;
    private List<Month> m_listMonth;
    private FootPrintListAdapter m_adapter;
    private MyApplication m_application;
    /** The month shown, "yyyy-MM". */
    private String m_szMonth;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_sign_log;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_lists = new ArrayList<>();
        m_listMonth = new ArrayList<>();
        Date date = new Date();
        // i runs from 0 to 6, so the picker always offers seven months; entry 0, from getMonthAgo
        // with 0, is the starting month.
        for (int i = 0; i < 7; i++) {
            Month month = new Month();
            month.setMonth(FootPrintActivity.getMonthAgo(date, i));
            m_listMonth.add(month);
        }
        m_szMonth = m_listMonth.get(0).getMonth();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        m_textTime = getViewById(R.id.tv_time);
        m_textSignNum = getViewById(R.id.tv_sign_num);
        LinearLayout layoutTime = getViewById(R.id.ll_time);
        TextView textFootPrint = getViewById(R.id.tv_footprint);
        m_textTime.setText(m_szMonth);
        m_adapter = new FootPrintListAdapter(getActivity(), m_lists, R.layout.item_sigin_list, listener);
        m_listview.setAdapter(m_adapter);
        layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dlg = new MonthPickerDialog(getActivity(), m_listMonth, new IDialogAlertListener() {
                    @Override
                    public void onDialogCreate(Dialog dlg, Object param) {
                    }

                    @Override
                    public void onDialogControl(Dialog dlg, Object param) {
                    }

                    @Override
                    public void onDialogOk(Dialog dlg, Object param) {
                        // The picker hands back the chosen month as param; + "" turns it into
                        // text, which is shown and fetched at once.
                        m_szMonth = param + "";
                        m_textTime.setText(m_szMonth);
                        FetchList();
                    }

                    @Override
                    public void onDialogCancel(Dialog dlg, Object param) {
                    }
                }, m_szMonth);
                dlg.show();
            }
        });
        textFootPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FootPrintActivity.class);
                intent.putExtra("time", m_szMonth);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        FetchList();
    }

    /**
     * Row callback from the adapter; only type 0 is handled, and it opens that row's image.
     */
    public ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nType, Object object, int position) {
            if (nType == 0) {
                Intent intent = new Intent(getActivity(), SignBigImageViewActivity.class);
                intent.putExtra("image", ((FootPrint) object).getM_szImage());
                jumpActivity(intent);
            }
        }
    };

    private void FetchList() {
        // Relies on the "yyyy-MM" form: the first four characters are the year and everything
        // after the dash at index 4 is the month.
        Call<List<FootPrint>> call = UtilHttpRequest.getISignResource().FetchMySignMonth(
                m_szMonth.substring(0, 4), m_szMonth.substring(5), m_application.m_szSessionId);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_lists.clear();
                m_lists.addAll(jsonArray);
                // The count is simply the number of entries returned, highlighted in color.
                m_textSignNum.setText(Html.fromHtml("本月签到<font color='#F19149'>" + m_lists.size() + "</font>次"));
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorString) {
                // A failed request empties the list, shows a count of 0 and still shows the
                // success view, so an error looks like a month with no sign-ins.
                m_lists.clear();
                m_textSignNum.setText(Html.fromHtml("本月签到<font color='#F19149'>0</font>次"));
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }
        });
    }

    /**
     * EventBus subscriber; with the default thread mode it runs on the thread that posts the
     * event.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        // A new sign-in ("success" of type 1) shows up in the log at once.
        if (event.getType() == 1 && "success".equals(event.getMsg())) {
            FetchList();
        }
    }
}
