/*
 * Narrows HomeFragment's summary request by month and year. period() returns month and year
 * parameters, so every LoadSummary call carries the selected period, including the one inside
 * super.onCreateView. Two spinners change the selection, and a reload happens only when the
 * selection differs.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * The lead totals of HomeFragment for a chosen month, the current one at first.
 */
public class ReportsFragment extends HomeFragment {

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
    Spinner month, year;
    int selectedMonth, selectedYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 sent in the query.
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedYear = now.get(Calendar.YEAR);
        // The selection has to be set before this call, because super.onCreateView already runs
        // LoadSummary and reads period().
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.monthpick).setVisibility(View.VISIBLE);
        month = view.findViewById(R.id.month);
        year = view.findViewById(R.id.year);
        // The list holds five years counting back from now, e.g. year Y gives Y down to Y-4, so
        // position 0 is the current year.
        String[] years = new String[5];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(selectedYear - i);
        }
        month.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_drop_down_view, MONTHS));
        year.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_drop_down_view, years));
        // The year spinner needs no setSelection, because its position 0 already is the current
        // year.
        month.setSelection(selectedMonth - 1);
        AdapterView.OnItemSelectedListener pick = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Spinners fire on their initial selection, and the comparison below turns that
                // into no reload when nothing changed.
                int m = month.getSelectedItemPosition() + 1, y = Integer.parseInt(year.getSelectedItem().toString());
                if (m != selectedMonth || y != selectedYear) {
                    selectedMonth = m;
                    selectedYear = y;
                    LoadSummary();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        month.setOnItemSelectedListener(pick);
        year.setOnItemSelectedListener(pick);
        return view;
    }

    @Override
    String period() {
        // March of year Y gives "&month=3&year=Y"; the month is not zero-padded.
        return "&month=" + selectedMonth + "&year=" + selectedYear;
    }
}
