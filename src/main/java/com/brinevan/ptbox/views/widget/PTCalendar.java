/*
 * Builds and drives a month-grid date picker with an optional half-hour time stepper, held
 * entirely in static fields so only one calendar is live at a time. create inflates the layout,
 * wires the buttons, renders the month of the listener's default date and preselects that day.
 * update and updateDate rebuild a 42-cell, Monday-first grid from three months of DatePack values
 * and index the shown month's cells by day. Selection, the month arrows and the time buttons all
 * ask OnCalendarListener before changing state, and the book button hands the selected DatePack
 * back. Builder wraps a caller's listener with rules that block past days and months unless
 * showPreviousDayOfMonth is set.
 */
package com.brinevan.ptbox.views.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brinevan.ptbox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PTCalendar {

  /**
   * Maps day of month to grid cell and to its DatePack, for the shown month only; both tables are
   * cleared and refilled on every grid rebuild, so a lookup by day never reaches a leading or
   * trailing cell.
   */
  private static final Hashtable<Integer, View>  viewTable = new Hashtable<>();
  private static final Hashtable<Integer, DatePack> datePackTable = new Hashtable<>();
  
  /**
   * Root of the latest inflated layout; updateTime and the public update read it, so both need
   * create to have run first.
   */
  private static View calendar;
  private static LayoutInflater inflater;
  /**
   * Currently highlighted grid cell, or null; its tag is the DatePack whose hours and minute the
   * time buttons edit.
   */
  private static View selected;
  private static OnCalendarListener listener;
  /**
   * Shown year and 0-based month, written only by update; the arrow buttons step from these
   * values.
   */
  private static int year;
  private static int month;
  
  /**
   * Drops every static reference so the view and listener can be collected; after this, update
   * needs a fresh create.
   */
  public static final void release() {
    viewTable.clear();
    datePackTable.clear();
    
    calendar = null;
    inflater = null;
    selected = null;
    listener = null;
  }
  
  public static final boolean isShowing() {
    return calendar != null && calendar.isShown();
  }
  
  /**
   * Passes no button label, so the layout's own text for that button stays.
   */
  public static final View create(Context context, OnCalendarListener listener) {
    return create(context, null, listener);
  }

  public static final View create(Context context, String buttonText, OnCalendarListener listener) {
    // Cleared so the book button cannot report a cell from an earlier layout.
    selected = null;

    inflater = LayoutInflater.from(context);
    calendar = inflater.inflate(R.layout.dialog_car4s_calendar, null);

    // Stored before update runs, because updateDate and setSelected read the static listener
    // rather than this parameter.
    PTCalendar.listener = listener;
    final View root = calendar.findViewById(R.id.root);
    setListener(calendar, R.id.btn_book_now, new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Passes null when nothing is selected; a passed pack carries any hours and minute set
        // with the time buttons.
        if (selected != null) {
          DatePack datePack = (DatePack) selected.getTag();
          listener.onClick(datePack);
        } else {
          listener.onClick(null);
        }
      }
    });
    setListener(root, R.id.btn_previous_month, new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        DatePack datePack = null;

        if (selected != null) {
          datePack = (DatePack) selected.getTag();
        }
        
        int _year = year;
        // Steps back one month; month 0 wraps to month 11 of the previous year. If onCheckDate
        // refuses, the grid stays as it is.
        int _month = month - 1;
            
        if (_month > 11) {
          _month = 0;
          _year++;
        } else if (_month < 0) {
          _month = 11;
          _year--; 
        }

        if (listener.onCheckDate(datePack, _year, _month)) {
          update(root, _year, _month);
        }
      }
    });
    setListener(root, R.id.btn_next_month, new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        DatePack datePack = null;

        if (selected != null) {
          datePack = (DatePack) selected.getTag();
        }

        int _year = year;
        // Month 11 plus one wraps to month 0 of the next year, again only if onCheckDate accepts.
        int _month = month + 1;
            
        if (_month > 11) {
          _month = 0;
          _year++;
        } else if (_month < 0) {
          _month = 11;
          _year--; 
        }

        if (listener.onCheckDate(datePack, _year, _month)) {
          update(root, _year, _month);
        }
      }
    });
    
    final View timePicker = calendar.findViewById(R.id.layout_time_picker);
    setListener(timePicker, R.id.btn_time_pack_left, new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (selected != null) {
          DatePack datePack = (DatePack) selected.getTag();
          
          int minute = datePack.minute;
          int hours = datePack.hours;
          
          // Moves back half an hour: a negative minute becomes 30 with the hour lowered, and hour
          // -1 wraps to 23, so 00:00 steps to 23:30. The pack is written only when onCheckTime
          // accepts.
          minute -= 30;
          
          if (minute < 0) {
            minute = 30;
            hours--;
          }
          
          if (hours < 0) {
            hours = 23;
          }
          
          if (listener.onCheckTime(datePack, hours, minute)) {
            datePack.hours = hours;
            datePack.minute = minute;
            updateTime(hours, minute);
          }
        }
      }
    });
    setListener(timePicker, R.id.btn_time_pack_right, new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (selected != null) {
          DatePack datePack = (DatePack) selected.getTag();
          
          int minute = datePack.minute;
          int hours = datePack.hours;
          
          // Moves forward half an hour. 23:30 becomes 24:00, which is kept because minute is 0;
          // the next step gives hour 24 with minute 30, whose hour resets to 0, showing 00:30.
          minute += 30;
          
          if (minute >= 60) {
            minute = 0;
            hours++;
          }
          
          if (hours > 24 || (hours == 24 && minute > 0)) {
            hours = 0;
          }
          
          if (listener.onCheckTime(datePack, hours, minute)) {
            datePack.hours = hours;
            datePack.minute = minute;
            updateTime(hours, minute);
          }
        }
      }
    });
    
    if (buttonText != null) {
      setText(calendar, R.id.tv_text, buttonText);
    }
    
    // The time row is only hidden, so its buttons keep their listeners.
    if (!listener.isShowTimePicker()) {
      calendar.findViewById(R.id.layout_time_picker).setVisibility(View.GONE);
    }
    
    // A null default date means today.
    Date date = listener.getDefaultDate();
    if (date == null) {
      date = new Date();
    }
    
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    
    // This pack only carries the date; setSelected looks up the grid's own pack for that day,
    // which is the one the book button later returns.
    DatePack datePack = new DatePack();
    datePack.year = c.get(Calendar.YEAR);
    datePack.month = c.get(Calendar.MONTH);
    datePack.dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    
    // Renders the month before selecting, because setSelected finds the cell through viewTable,
    // which this call fills.
    update(datePack.year, datePack.month);
    
    // The default day is highlighted only when the listener allows both checks; otherwise nothing
    // starts selected.
    if (listener.isControllable(datePack) && listener.isSelectable(datePack)) {
      setSelected(datePack);
    }
    
    return calendar;
  }
  
  /**
   * Normalizes a month one step outside 0..11, e.g. month 12 of year Y becomes month 0 of Y+1,
   * then stores it as the shown month, sets the header and rebuilds the grid.
   */
  private static final void update(View root,  int year, int month) {
    if (month > 11) {
      month = 0;
      year++;
    } else if (month < 0) {
      month = 11;
      year--; 
    }
    
    PTCalendar.year = year;
    PTCalendar.month = month;
    
    setText(root, R.id.tv_year_month, year + " 年 " + (month + 1) + " 月");
    updateDate(root, inflater, year, month, listener);
    root.requestLayout();
  }
  
  private static final void updateDate(View root, LayoutInflater inflater, int year, int month, OnCalendarListener listener) {
    // getFirstDateOfWeek gives 0 for Sunday through 6 for Saturday; subtracting one and mapping -1
    // to 6 yields the count of leading cells in a Monday-first row, so a month starting on
    // Wednesday gets 2 leading cells.
    int dateCount = getDateCount(year, month); 
    int firstDate = getFirstDateOfWeek(year, month) - 1; 

    if (firstDate == -1) {
      firstDate = 6;
    }

    // Cleared first so only the new month's days can be looked up.
    viewTable.clear();
    datePackTable.clear();
    GridView gridView = (GridView) root.findViewById(R.id.gv_date);
    final List<View> views = new ArrayList<>(42);
    // Loads the previous, current and next month, then starts the grid firstDate days before day 1
    // of the current month, so all 42 cells of six weeks fall inside these three months.
    List<DatePack> packs = getThreeMonthDate(year, month - 1);
    int listIndex = getIndex(packs, year, month);
    listIndex -= firstDate;

    for (int y = 0; y < 6; y++) {
      for (int x = 0; x < 7; x++) {
        int index = y * 7 + x;
        View element = inflater.inflate(R.layout.widget_calendar_grid_element, null);
        DatePack datePack = packs.get(listIndex + index);
        TextView textView = (TextView) element.findViewById(R.id.tv_text);
        textView.setText("" + datePack.dayOfMonth);
        // Leading cells from the previous month and trailing cells from the next are never
        // focusable; a current-month day is focusable only when isControllable allows it.
        // setSelected treats focusable as the mark of a pickable cell.
        if (index < firstDate) {
          textView.setTextColor(0x77B0B0B0);
          element.setFocusable(false);
        } else {
          if (index - firstDate < dateCount) {
            if (listener.isControllable(datePack)) {
              element.setFocusable(true);
            } else {
              textView.setTextColor(0x77B0B0B0);
              element.setFocusable(false);
            }
            // Only current-month days are indexed, keyed by day of month.
            viewTable.put(datePack.dayOfMonth, element);
            datePackTable.put(datePack.dayOfMonth, datePack);
          } else {
            textView.setTextColor(0x77B0B0B0);
            element.setFocusable(false);
          }
        }
        views.add(element);
        // The tag lets click handlers and the book button get back the cell's DatePack; every cell
        // gets a click listener, and setSelected decides whether it may be picked.
        element.setTag(datePack);
        element.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            setSelected(v);
          }
        });
      }
    }

    // Hands back the prebuilt cells by position; convertView is ignored, so each cell keeps its
    // own tag and listener.
    BaseAdapter adapter = new BaseAdapter() {

      @Override
      public int getCount() {
        return views.size();
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
      }
    };
    gridView.setAdapter(adapter);
  }
  
  /**
   * Shows hours and minute zero-padded to two digits, e.g. 9 and 0 give 09:00.
   */
  private static final void updateTime(int hours, int minute) {
    View timePicker = calendar.findViewById(R.id.layout_time_picker);
    TextView textView = (TextView) timePicker.findViewById(R.id.tv_time);
    StringBuffer timeBuf = new StringBuffer();
    if (hours < 10) {
      timeBuf.append("0");
    }
    timeBuf.append(hours);
    timeBuf.append(":");
    if (minute < 10) {
      timeBuf.append("0");
    }
    timeBuf.append(minute);
    textView.setText(timeBuf.toString());
  }
  
  /**
   * Public entry to show another month; it reads the calendar root, so create must have run.
   */
  public static final void update(int year,  int month) {
    View root = calendar.findViewById(R.id.root);
    update(root, year, month);
  }

  /**
   * Forces the cell focusable before selecting, so a day that isControllable rejected can still be
   * picked this way, though isSelectable is still asked. Days not in the shown month are ignored.
   */
  private static final void setSelected(DatePack datePack) {
    View newView = viewTable.get(datePack.dayOfMonth);
    if (newView != null) {
      newView.setFocusable(true);
      setSelected(newView);
    }
  }

  /**
   * Selects a day of the shown month by number; a day not in the table does nothing.
   */
  public static final void setSelected(int dateOfMonth) {
    DatePack datePack = datePackTable.get(dateOfMonth);
    if (datePack != null) {
      setSelected(datePack);
    }
  }

  /**
   * A focusable cell that isSelectable rejects leaves the current selection untouched. Otherwise
   * the old highlight is hidden and its text color reset, then a focusable new cell is highlighted
   * and its time shown; a null or non-focusable cell just clears the selection.
   */
  private static final void setSelected(View newView) {
    if (newView != null) {
      if (newView.isFocusable()) {
        DatePack datePack = (DatePack) newView.getTag();
        if (!listener.isSelectable(datePack)) {
          return;
        }
      }
    }
    if (selected != null) {
      selected.findViewById(R.id.iv_round_bg).setVisibility(View.INVISIBLE);
      ((TextView) selected.findViewById(R.id.tv_text)).setTextColor(0xFF1E8CD4);
      selected = null;
    }
    if (newView != null) {
      if (newView.isFocusable()) {
        selected = newView;
        DatePack datePack = (DatePack) selected.getTag();
        selected.findViewById(R.id.iv_round_bg).setVisibility(View.VISIBLE);
        ((TextView) selected.findViewById(R.id.tv_text)).setTextColor(0xFFFFFFFF);
        updateTime(datePack.hours, datePack.minute);
      }
    }
  }
  
  private static final void setText(View root, int textViewId, String text) {
    TextView textView = (TextView) root.findViewById(textViewId);
    textView.setText(text);
  }
  
  /**
   * Returns 0 for Sunday through 6 for Saturday, since Calendar numbers Sunday as 1.
   */
  private static int getFirstDateOfWeek(final int year, final int month) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    return calendar.get(Calendar.DAY_OF_WEEK) - 1;
  }
  
  /**
   * Rolling DATE back from day 1 wraps to the last day of the same month without changing the
   * month, so a 30-day month returns 30.
   */
  private static int getDateCount(final int year, final int month) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.roll(Calendar.DATE, -1);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  private static final void setListener(View root, int viewId, OnClickListener onClickListener) {
    View view = root.findViewById(viewId);
    view.setOnClickListener(onClickListener);
  }
  
  // One DatePack per day of three consecutive months, starting at the given month.
  private static List<DatePack> getThreeMonthDate(int year, int month) {
    // A start of -1 means month 11 of the previous year. When the month passes 11, year is raised
    // and month set to -i so later months continue from 0: a start of 11 yields months 11, 0 and
    // 1. Each pack keeps Calendar's raw DAY_OF_WEEK, where 1 is Sunday.
    if (month < 0) {
      month = 11;
      year--;
    }
    
    List<DatePack> list = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    for (int i = 0; i < 3; i++) {
      int cMonth = month + i;
      if (cMonth > 11) {
        cMonth = 0;
        year++;
        month = -i;
        calendar.set(Calendar.YEAR, year);
      }
      calendar.set(Calendar.MONTH, cMonth);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      // Same roll as getDateCount, used to find this month's length.
      calendar.roll(Calendar.DATE, -1);
      final int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      for (int date = 1; date < dateOfMonth + 1; date++) {
        calendar.set(Calendar.DAY_OF_MONTH, date);
        list.add(new DatePack(year, cMonth, date, calendar.get(Calendar.DAY_OF_WEEK)));
      }
    }
    
    return list;
  }
  
  /**
   * Position of day 1 of the given month, since packs are in date order; -1 if that month is
   * absent.
   */
  private static int getIndex(List<DatePack> list, int year, int month) {
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      DatePack date = list.get(i);
      if (date.year == year && date.month == month) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Collects options and builds a calendar through create, with a listener that adds date limits
   * and forwards the other calls to the caller's listener.
   */
  public static final class Builder {
    private OnCalendarListener listener;
    private String buttonText;
    private boolean isShowTimePicker;

    private boolean isShowPreviousDayOfMonth;

    /**
     * -1 means unset, and getDefaultDate then keeps today's value for that part.
     */
    private int _year = -1;
    private int _month = -1;
    private int _dayOfMonth = -1;

    public Builder setMonth(int year, int month) {
      _year = year;
      _month = month;
      return this;
    }

    public Builder setDate(int dayOfMonth) {
      _dayOfMonth = dayOfMonth;
      return this;
    }

    public Builder setListener(OnCalendarListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setButtonText(String buttonText) {
      this.buttonText = buttonText;
      return this;
    }

    public Builder showTimePicker(boolean isShowTimePicker) {
      this.isShowTimePicker = isShowTimePicker;
      return this;
    }

    public Builder showPreviousDayOfMonth(boolean selectPreviousDayOfMonth) {
      this.isShowPreviousDayOfMonth = selectPreviousDayOfMonth;
      return this;
    }

    public View build(Context context) {
      // Today is captured once at build time; the limits below compare against it, not against the
      // clock when a day is tapped.
      Calendar c = Calendar.getInstance();
      final int year = c.get(Calendar.YEAR);
      final int month = c.get(Calendar.MONTH);
      final int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

      View view = PTCalendar.create(context, buttonText, new OnCalendarListener() {

        @Override
        public void onClick(DatePack datePack) {
          Builder.this.listener.onClick(datePack);
        }

        @Override
        public boolean isControllable(DatePack datePack) {

          // Unless earlier days are allowed, days before today cannot be focused or picked.
          if (isShowPreviousDayOfMonth) {
            return true;
          }

          return !datePack.isLess(year, month, dayOfMonth);
        }

        @Override
        public boolean onCheckDate(DatePack datePack, int _year, int _month) {

          if (isShowPreviousDayOfMonth) {
            return true;
          }

          // Allows only the current month or later: with current month 5 of year Y, month 4 of Y
          // is refused, month 0 of Y+1 allowed and month 11 of Y-1 refused.
          return (_year != year || _month >= month) && _year >= year;
        }

        @Override
        public boolean isSelectable(DatePack datePack) {
          // Without a caller listener every day and time is accepted.
          if (Builder.this.listener != null) {
            return Builder.this.listener.isSelectable(datePack);
          }
          return true;
        }

        @Override
        public boolean onCheckTime(DatePack datePack, int hours, int minute) {
          if (Builder.this.listener != null) {
            return Builder.this.listener.onCheckTime(datePack, hours, minute);
          }
          return true;
        }

        @Override
        public boolean isShowTimePicker() {
          return isShowTimePicker;
        }

        @Override
        public Date getDefaultDate() {
          // Starts from now, so unset parts keep today's values; setMonth replaces year and month
          // together, and setDate the day.
          Calendar calendar = Calendar.getInstance();

          if (_year != -1) {
            calendar.set(Calendar.YEAR, _year);
            calendar.set(Calendar.MONTH, _month);
          }

          if (_dayOfMonth != -1) {
            calendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
          }
          return calendar.getTime();
        }
      });
      return view;
    }
  }

  /**
   * One calendar day with the 0-based month used by Calendar, plus the hours and minute set with
   * the time buttons and an optional attached object.
   */
  public final static class DatePack {
    public int year;
    public int month;
    public int dayOfMonth;
    /**
     * Calendar.DAY_OF_WEEK as stored by getThreeMonthDate, 1 being Sunday; zero when built without
     * it.
     */
    public int dayOfWeek;

    public int hours;
    public int minute;

    private Object bean;

    /**
     * Defaults to today's date, leaving hours and minute at zero.
     */
    public DatePack() {
      Calendar c = Calendar.getInstance();
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    }

    public DatePack(int year, int month, int dayOfMonth) {
      this.year = year;
      this.month = month;
      this.dayOfMonth = dayOfMonth;
    }

    public DatePack(int year, int month, int dayOfMonth, int dayOfWeek) {
      this(year, month, dayOfMonth);
      this.dayOfWeek = dayOfWeek;
    }

    public DatePack setBean(Object bean) {
      this.bean = bean;
      return this;
    }

    /**
     * The cast is unchecked; the caller's T decides the type, and a mismatch fails where the
     * result is used.
     */
    public <T> T getBean() {
      return (T)bean;
    }

    /**
     * Compares through the packed number, e.g. month 2 day 7 of year Y packs to Y*10000 + 307.
     */
    public final boolean isLess(int year, int month, int dayOfMonth) {
      return val(this.year, this.month, this.dayOfMonth) < val(year, month, dayOfMonth);
    }

    public final boolean isMore(int year, int month, int dayOfMonth) {
      return val(this.year, this.month, this.dayOfMonth) > val(year, month, dayOfMonth);
    }

    public final boolean is(int year, int month, int dayOfMonth) {
      return this.year == year && this.month == month && this.dayOfMonth == dayOfMonth;
    }

    private final int val() {
      return val(year, month, dayOfMonth);
    }

    // Packs a date as yyyyMMdd for ordering comparisons.
    private final int val(int year, int month, int dayOfMonth) {
      return (year * 10000 + (month + 1) * 100 + dayOfMonth);
    }

    /**
     * Formats as year-MM-dd with the month made 1-based, e.g. month 2 day 7 gives -03-07 after the
     * year.
     */
    public final String toDateFormat() {
      String sMonth = "" + (month + 1);
      if (sMonth.length() == 1) {
        sMonth = "0" + sMonth;
      }
      String sDate = "" + dayOfMonth;
      if (sDate.length() == 1) {
        sDate = "0" + sDate;
      }
      return "" + year + "-" + sMonth + "-" + sDate;
    }

    /**
     * Appends HH:mm to the date, padded the same way as updateTime.
     */
    public final String toDateTimeFormat() {
      StringBuffer buf = new StringBuffer();
      buf.append(toDateFormat());
      buf.append(" ");
      if (hours < 10) {
        buf.append("0");
      }
      buf.append(hours);
      buf.append(":");
      if (minute < 10) {
        buf.append("0");
      }
      buf.append(minute);
      return buf.toString();
    }

    @Override
    public String toString() {
      return year + "年" + (month + 1) + "月" + dayOfMonth + "日";
    }
  }

  /**
   * Only onClick is required; the defaults accept every day, month and time, show the time picker,
   * and return no default date, which create treats as today.
   */
  public abstract static class OnCalendarListener {
    public abstract void onClick(DatePack datePack);
    public boolean isControllable(DatePack datePack) {
      return true;
    }
    public boolean isSelectable(DatePack datePack) {
      return true;
    }
    public boolean onCheckDate(DatePack datePack, int year, int month) {
      return true;
    }
    public boolean onCheckTime(DatePack datePack, int hours, int minute) {
      return true;
    }
    public boolean isShowTimePicker() {
      return true;
    }
    public Date getDefaultDate() {
      return null;
    }
  }
}
