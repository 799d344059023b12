/*
 * Registers itself as the text field's click listener and opens a date dialog set to today. The
 * dialog calls back onDateSet, which writes the chosen date into the same field.
 */
package com.lorlavik.jobapp.utils.datepicker;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Makes a date field pick its value from a date dialog: a tap on the field opens the dialog, and
 * the chosen date is written as "dd/MM/yyyy". The field itself takes no typing.
 */
public class DatePickerListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private final EditText editText;

    public DatePickerListener(EditText editText) {
        this.editText = editText;
        // The field is not focusable, so a tap neither moves focus nor opens the keyboard, and it
        // reaches onClick instead.
        editText.setFocusable(false);
        editText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(editText.getContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero, hence month + 1. Locale.US keeps the digits ASCII. Day
        // 5 of month 0 becomes "05/01/" followed by the four-digit year.
        editText.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
    }
}
