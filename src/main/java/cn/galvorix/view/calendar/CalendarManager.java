/*
 * Holds the calendar's selected day and its month or week mode, and keeps the selection inside
 * fixed minimum and maximum dates; the calendar view reads it on each redraw and calls its select
 * and move methods on taps.
 */
package cn.galvorix.view.calendar;

import org.joda.time.LocalDate;

/**
 * 日历的状态：选中的日期、按月或按周显示，以及可翻到的最早、最晚日期。
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private LocalDate m_selected;
    private State m_state;
    private final LocalDate m_minDate;
    private final LocalDate m_maxDate;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        m_selected = selected;
        m_state = state;
        m_minDate = minDate;
        m_maxDate = maxDate;
    }

    public LocalDate getSelectedDay() {
        return m_selected;
    }

    public State getState() {
        return m_state;
    }

    /** 选中一天；超出可选范围时不变，返回是否选中。 */
    public boolean selectDay(LocalDate date) {
        // Both bounds are inclusive, so the min and max dates themselves can be selected.
        if (date.isBefore(m_minDate) || date.isAfter(m_maxDate)) {
            return false;
        }
        m_selected = date;
        return true;
    }

    /** 翻到前（-1）或后（1）一个月，选中该月 1 日；超出范围时不翻，返回是否翻了。 */
    public boolean moveMonth(int nStep) {
        LocalDate first = m_selected.withDayOfMonth(1).plusMonths(nStep);
        // The target month is refused only when it lies wholly outside the range: its last day
        // before min, or its first day after max.
        if (first.dayOfMonth().withMaximumValue().isBefore(m_minDate) || first.isAfter(m_maxDate)) {
            return false;
        }
        // A month that starts before min is entered at min: with min on the 10th, moving into that
        // month selects the 10th, not the 1st.
        m_selected = first.isBefore(m_minDate) ? m_minDate : first;
        return true;
    }

    /** 在按月、按周显示之间切换。 */
    public void toggleState() {
        m_state = m_state == State.MONTH ? State.WEEK : State.MONTH;
    }
}
