/* Stand-in for cn.addapp pickers (not served): year/month(/day) wheels within a range; values are zero-padded strings. */
package cn.addapp.pickers.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatePicker extends WheelPicker {
    public static final int YEAR_MONTH = 1;
    private final int mode;
    private int sy = 2000, sm = 1, sd = 1, ey = 2050, em = 12, ed = 31, y = sy, m = sm, d = sd;
    private NumberPicker years, months, days;
    private OnYearMonthDayPickListener dayListener;
    private OnYearMonthPickListener monthListener;

    public DatePicker(Context context) { this(context, 0); }

    public DatePicker(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public void setRangeStart(int year, int month, int day) { sy = year; sm = month; sd = day; }
    public void setRangeStart(int year, int month) { setRangeStart(year, month, 1); }
    public void setRangeEnd(int year, int month, int day) { ey = year; em = month; ed = day; }
    public void setRangeEnd(int year, int month) { setRangeEnd(year, month, 31); }
    public void setSelectedItem(int year, int month, int day) { y = year; m = month; d = day; }
    public void setSelectedItem(int year, int month) { setSelectedItem(year, month, 1); }
    public void setOnDatePickListener(OnYearMonthDayPickListener listener) { dayListener = listener; }
    public void setOnDatePickListener(OnYearMonthPickListener listener) { monthListener = listener; }

    @Override
    NumberPicker[] wheels() {
        years = new NumberPicker(context);
        months = new NumberPicker(context);
        days = new NumberPicker(context);
        NumberPicker.OnValueChangeListener changed = (w, o, n) -> {
            y = value(years);
            m = value(months);
            d = value(days);
            refresh();
        };
        years.setOnValueChangedListener(changed);
        months.setOnValueChangedListener(changed);
        days.setOnValueChangedListener(changed);
        refresh();
        return mode == YEAR_MONTH ? new NumberPicker[]{years, months} : new NumberPicker[]{years, months, days};
    }

    private void refresh() {
        y = Math.max(sy, Math.min(ey, y));
        int m0 = y == sy ? sm : 1, m1 = y == ey ? em : 12;
        m = Math.max(m0, Math.min(m1, m));
        int last = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int d0 = y == sy && m == sm ? sd : 1, d1 = Math.min(last, y == ey && m == em ? ed : 31);
        d = Math.max(d0, Math.min(d1, d));
        fill(years, range(sy, ey), y - sy);
        fill(months, range(m0, m1), m - m0);
        fill(days, range(d0, d1), d - d0);
    }

    private static List<String> range(int from, int to) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) values.add(String.format("%02d", i));
        return values;
    }

    private static int value(NumberPicker w) { return Integer.parseInt(w.getDisplayedValues()[w.getValue()]); }

    @Override
    void onConfirm() {
        String year = String.valueOf(y), month = String.format("%02d", m), day = String.format("%02d", d);
        if (dayListener != null) dayListener.onDatePicked(year, month, day);
        if (monthListener != null) monthListener.onDatePicked(year, month);
    }

    public abstract static class OnYearMonthDayPickListener {
        public abstract void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }
}
