/*
 * Builds a month calendar out of plain TextViews: a header with previous and next arrows around a
 * title, a row of weekday names, and one row per week that populateLayout rebuilds from scratch.
 * CalendarManager holds the selected day and the month or week mode; this view asks it to move or
 * select, then calls UpdateUI on its host CalendarActivity with the chosen date as a string. init
 * must run before anything shows, since populateLayout only stores the notices while no manager is
 * set. The notice list is kept so the title toggle can redraw without new data.
 */
package cn.galvorix.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.CalendarActivity;
import cn.galvorix.model.ImsPolicyNotify;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * 可收起的月历：标题栏可翻月（点标题在整月和选中日所在周之间切换），有政策提醒的日子带标记。
 * 点一天，项目日历列出这一天的提醒；翻月时重新获取那个月的提醒。
 */
public class CollapseCalendarView extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private CalendarManager m_manager;
    /**
     * Last notice list given to populateLayout; the title toggle redraws with it and hasNotice
     * marks days from it.
     */
    private List<ImsPolicyNotify> m_data = new ArrayList<>();
    private TextView m_textTitle;
    private LinearLayout m_layoutWeeks;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(CalendarManager manager) {
        m_manager = manager;
        // Clearing first lets init run again with a new manager without stacking a second header
        // and grid.
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        header.addView(cell("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        }));
        m_textTitle = cell("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_manager.toggleState();
                populateLayout(m_data);
            }
        });
        // The title gets weight 5 against 1 for each arrow, so it takes five sevenths of the
        // header; this relies on cell having set LinearLayout params.
        m_textTitle.setId(R.id.calendar_title);
        ((LayoutParams) m_textTitle.getLayoutParams()).weight = 5;
        header.addView(m_textTitle);
        header.addView(cell(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        }));
        addView(header);
        LinearLayout weekNames = new LinearLayout(getContext());
        for (String name : WEEK_DAYS) {
            weekNames.addView(cell(name, null));
        }
        addView(weekNames);
        m_layoutWeeks = new LinearLayout(getContext());
        m_layoutWeeks.setOrientation(VERTICAL);
        addView(m_layoutWeeks);
        populateLayout(m_data);
    }

    /** 按当前月份和提醒重画日期格。 */
    public void populateLayout(List<ImsPolicyNotify> data) {
        // The list is stored even before init, so notices delivered early are used by the first
        // draw.
        m_data = data;
        if (m_manager == null) {
            return;
        }
        LocalDate selected = m_manager.getSelectedDay();
        m_textTitle.setText(selected.getYear() + "年" + selected.getMonthOfYear() + "月");
        m_layoutWeeks.removeAllViews();
        // getDayOfWeek counts Monday as 1 through Sunday as 7, so the modulo below gives 0 for
        // Sunday: a month starting on a Wednesday (3) starts its grid 3 days earlier, on the
        // Sunday.
        LocalDate first = selected.withDayOfMonth(1);
        // 每行从周日开始
        LocalDate day = first.minusDays(first.getDayOfWeek() % DateTimeConstants.DAYS_PER_WEEK);
        // Rows continue while the row's Sunday is on or before the month's last day, giving four
        // to six rows, with days of the neighboring months filling the first and last rows.
        while (!day.isAfter(first.dayOfMonth().withMaximumValue())) {
            LocalDate weekEnd = day.plusDays(6);
            boolean hasSelected = !selected.isBefore(day) && !selected.isAfter(weekEnd);
            // In week mode only the row holding the selected day is added, collapsing the grid to
            // one line while the title still shows the month.
            if (m_manager.getState() == CalendarManager.State.MONTH || hasSelected) {
                LinearLayout week = new LinearLayout(getContext());
                for (int i = 0; i < 7; i++) {
                    week.addView(dayCell(day.plusDays(i), first.getMonthOfYear()));
                }
                m_layoutWeeks.addView(week);
            }
            day = day.plusDays(7);
        }
    }

    private TextView dayCell(final LocalDate date, int nMonth) {
        TextView cell = cell(String.valueOf(date.getDayOfMonth()), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown month is read before selectDay changes the selection, so a tap on a
                // grayed day of the previous or next month can be told apart.
                int nShownMonth = m_manager.getSelectedDay().getMonthOfYear();
                // A day outside the manager's min/max range is ignored and nothing is sent; the
                // host context must be a CalendarActivity or the cast fails.
                if (m_manager.selectDay(date)) {
                    CalendarActivity activity = (CalendarActivity) getContext();
                    if (date.getMonthOfYear() != nShownMonth) {
                        // 点了相邻月份的日子：取那个月的提醒
                        activity.UpdateUI(date.toString(), false);
                    }
                    activity.UpdateUI(date.toString(), true);
                }
            }
        });
        // The tag holds the date in yyyy-MM-dd form, the same string passed to UpdateUI.
        cell.setTag(date.toString());
        if (date.getMonthOfYear() != nMonth) {
            cell.setTextColor(Color.LTGRAY);
        }
        // Selected-day colors take priority, so a selected day that has notices shows as selected,
        // not as a notice day.
        if (date.equals(m_manager.getSelectedDay())) {
            cell.setBackgroundColor(getResources().getColor(R.color.main_tab_text_selected));
            cell.setTextColor(Color.WHITE);
        } else if (hasNotice(date)) {
            cell.setBackgroundColor(getResources().getColor(R.color.calendar_notice_day));
        }
        return cell;
    }

    /** 这一天在某条提醒的起止时间之内。 */
    private boolean hasNotice(LocalDate date) {
        // Both values are midnights, of this day and the next, in the device's default time zone
        // in milliseconds; notice times are multiplied by 1000, so they are read as seconds.
        long ulDay = date.toDate().getTime();
        long ulNextDay = date.plusDays(1).toDate().getTime();
        for (ImsPolicyNotify item : m_data) {
            // An overlap test: a notice counts if it starts before the next midnight and ends at
            // or after this midnight, so one running from the 3rd to the 5th marks the 3rd, 4th
            // and 5th.
            if (item.m_ulStartTime * 1000L < ulNextDay && item.m_ulEndTime * 1000L >= ulDay) {
                return true;
            }
        }
        return false;
    }

    private void moveMonth(int nStep) {
        // A move past the allowed range changes nothing and sends nothing; otherwise the activity
        // gets the newly selected day with false.
        if (m_manager.moveMonth(nStep)) {
            ((CalendarActivity) getContext()).UpdateUI(m_manager.getSelectedDay().toString(), false);
        }
    }

    private TextView cell(String szText, OnClickListener listener) {
        TextView text = new TextView(getContext());
        text.setText(szText);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.tvc3));
        // 8 dp converted to pixels by screen density, e.g. 24 px at density 3.
        int nPadding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(0, nPadding, 0, nPadding);
        // Width 0 with weight 1 splits a row equally among its cells, giving the day rows seven
        // equal columns.
        text.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (listener != null) {
            text.setOnClickListener(listener);
        }
        return text;
    }
}
