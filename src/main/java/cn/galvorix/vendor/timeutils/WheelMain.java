/*
 * Turns five NumberPickers found in a given view into a date or date-time chooser and formats the
 * picked values as a string. Years run from 1900 to 2100. updateDayRange keeps the day picker's
 * upper bound in step with the selected year and month; it runs on every year or month change and
 * when initial values are set. Without time selection, the hour and minute pickers are hidden and
 * getTime ignores them.
 */
package cn.galvorix.vendor.timeutils;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import cn.galvorix.R;

/**
 * 日期/时间滚轮选择（布局R.layout.timepicker）
 * <br>hasSelectTime为true时选择年月日时分，getTime()返回"yyyy-MM-dd HH:mm"；
 * 否则只选年月日，getTime()返回"yyyy-MM-dd"
 */
public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final boolean hasSelectTime;
    private final NumberPicker wv_year;
    private final NumberPicker wv_month;
    private final NumberPicker wv_day;
    private final NumberPicker wv_hours;
    private final NumberPicker wv_mins;

    /** 屏幕高度，由调用者设置 */
    public int screenheight;

    public WheelMain(View view, boolean hasSelectTime) {
        this.hasSelectTime = hasSelectTime;
        wv_year = (NumberPicker) view.findViewById(R.id.wheel_year);
        wv_month = (NumberPicker) view.findViewById(R.id.wheel_month);
        wv_day = (NumberPicker) view.findViewById(R.id.wheel_day);
        wv_hours = (NumberPicker) view.findViewById(R.id.wheel_hour);
        wv_mins = (NumberPicker) view.findViewById(R.id.wheel_min);

        wv_year.setMinValue(START_YEAR);
        wv_year.setMaxValue(END_YEAR);
        // The year list stops at both ends instead of wrapping from 2100 back to 1900.
        wv_year.setWrapSelectorWheel(false);
        wv_month.setMinValue(1);
        wv_month.setMaxValue(12);
        wv_day.setMinValue(1);
        // Stays 31 until updateDayRange narrows it for the chosen month.
        wv_day.setMaxValue(31);
        wv_hours.setMinValue(0);
        wv_hours.setMaxValue(23);
        wv_mins.setMinValue(0);
        wv_mins.setMaxValue(59);
        // Shows 1 as 01, so the pickers match the zero-padded output of getTime.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        wv_month.setFormatter(twoDigits);
        wv_day.setFormatter(twoDigits);
        wv_hours.setFormatter(twoDigits);
        wv_mins.setFormatter(twoDigits);

        // 年、月变化时，日的范围跟着变
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        wv_year.setOnValueChangedListener(dayRange);
        wv_month.setOnValueChangedListener(dayRange);

        int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
        wv_hours.setVisibility(visibility);
        wv_mins.setVisibility(visibility);
    }

    /**
     * @param month 从0开始的月份（Calendar.MONTH）
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        wv_year.setValue(Math.max(START_YEAR, Math.min(END_YEAR, year)));
        // Adds one because the picker holds months 1 to 12, so month 0 shows as 01. Each value is
        // clamped into its picker's range.
        wv_month.setValue(Math.max(1, Math.min(12, month + 1)));
        // The day range is fixed before the day is set, so the clamp uses this month's length. For
        // example, year 2023, month 1 and day 30 give February, max 28, day 28.
        updateDayRange();
        wv_day.setValue(Math.max(1, Math.min(wv_day.getMaxValue(), day)));
        wv_hours.setValue(Math.max(0, Math.min(23, h)));
        wv_mins.setValue(Math.max(0, Math.min(59, m)));
    }

    private void updateDayRange() {
        // Day 1 of the selected month. GregorianCalendar takes a 0-based month, hence the minus
        // one.
        Calendar calendar = new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The value is lowered before the range is narrowed, so the selection stays within the new
        // bound. Moving from 31 January to February 2024 leaves day 29. Going back to January only
        // raises the max to 31 again.
        if (wv_day.getValue() > max) {
            wv_day.setValue(max);
        }
        wv_day.setMaxValue(max);
    }

    /**
     * 选中的日期（和时间）
     */
    public String getTime() {
        // The year is not padded and the rest is; for example 2024-02-09, or 2024-02-09 07:05 with
        // time.
        String date = String.format(Locale.US, "%d-%02d-%02d",
                wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
        if (!hasSelectTime) {
            return date;
        }
        return date + String.format(Locale.US, " %02d:%02d", wv_hours.getValue(), wv_mins.getValue());
    }
}
