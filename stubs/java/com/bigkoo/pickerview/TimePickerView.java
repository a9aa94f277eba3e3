// Stand-in for the Android-PickerView wheel picker library (com.bigkoo.pickerview), written from
// the app's callers: shows the framework's time picker (HOURS_MINS) or date picker
// (YEAR_MONTH_DAY) dialog, starting at the set time; the chosen time goes to the listener.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        HOURS_MINS, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    /** The time the picker starts at; the parts the picker does not show are kept in the result. */
    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    /** The framework pickers do not wrap around; accepted and ignored. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Dialog dialog;
        if (type == Type.HOURS_MINS) {
            dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    time.set(Calendar.MINUTE, minute);
                    time.set(Calendar.SECOND, 0);
                    selected();
                }
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        } else {
            dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    time.set(year, month, dayOfMonth);
                    selected();
                }
            }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private void selected() {
        if (listener != null) {
            listener.onTimeSelect(time.getTime());
        }
    }
}
