/*
 * Draws a static line chart of daily high and low temperatures from up to 120 entries of the
 * application's daily history. The x-axis shows no labels. Instead, setupMonthLimitLines adds a
 * vertical line at each index whose day, counted back from today, is the first of a month, and
 * labels it with the month's short name. That mapping treats the last index as today and each
 * earlier index as one day before it. The left axis shows whole degrees, padded by 5 beyond the
 * overall low and high.
 */
package com.melnovex.pooltempsensor.graphs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.melnovex.pooltempsensor.BaseActivity;
import com.melnovex.pooltempsensor.HistoricData;
import com.melnovex.pooltempsensor.R;
import com.melnovex.pooltempsensor.app.MelnoVexApplication;
import com.melnovex.pooltempsensor.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthlyGraphFragment extends Fragment {

    /**
     * Caps the plotted days; subList keeps the first 120 daily entries.
     */
    private final static int maxHistory = 120;


    public MonthlyGraphFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance() {
        MonthlyGraphFragment fragment = new MonthlyGraphFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.line_chart, container, false);
    }


    // walk back one day per entry from today and mark each first of the month
    private void setupMonthLimitLines(XAxis xAxis, List<HistoricData.HighLow> history)
    {
        // Starts at the current date and steps back one day per index, which pairs the last index
        // with today.
        Calendar dayCal = Calendar.getInstance();

        // Walks the indices from newest to oldest; with 10 entries and today the 3rd, index 9 is
        // the 3rd, 8 is the 2nd, and 7 is the 1st, which gets a line.
        for ( int i = history.size() -1; i >= 0; i-- )
        {
            int day = dayCal.get(Calendar.DAY_OF_MONTH);

            if ( day == 1 ) {
                // MMM gives the abbreviated month name in the default locale, taken from the
                // calendar's current day, so the line names the month that begins there.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM");
                String monthAsString = formatter.format(dayCal.getTime());
               // The line sits at x = i, matching the entry index used for the plotted points.
               LimitLine llMonth = new LimitLine(i, monthAsString);
                llMonth.setLineWidth(1.0f);
                llMonth.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                llMonth.setTextSize(20f);
                llMonth.setTextColor(Color.GRAY);
                llMonth.setLineColor(getResources().getColor(R.color.lightest));

                xAxis.addLimitLine(llMonth);

            }

            // Calendar.add carries into the previous month and year as needed, so boundaries are
            // found across any span.
            dayCal.add(Calendar.DAY_OF_MONTH, -1);
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LineChart lineChart = view.findViewById(R.id.lineChart);

        // The host must be a BaseActivity or this cast throws ClassCastException.
        MelnoVexApplication app = ((BaseActivity) getActivity()).app();

        int totalData = app.getDailyHistory().size();

        // Takes entries 0 through min(size, 120) - 1, so 150 stored entries yield 120 and 40 yield
        // all 40.
        List<HistoricData.HighLow> history = Util.convert(app, app.getDailyHistory().subList(0, Math.min(totalData, maxHistory)));

        int overallLow = Util.overallLow(history);
        int overallHigh = Util.overallHigh(history);


        lineChart.setDrawGridBackground(false);

        lineChart.setTouchEnabled(false);

        // Fewer than 32 points show the count, e.g. 20 entries read 20 days; 32 or more leave the
        // description empty.
        if ( history.size() < 32 ) {
            String message = String.valueOf(history.size()) + " days";
            lineChart.setDescription(message);
        }
        else
            lineChart.setDescription("");
        lineChart.setDescriptionTextSize(30.0f);
        lineChart.setDescriptionColor(Color.BLACK);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setAxisLineColor(Color.GRAY);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setTextSize(12);
        // Axis text is off, so the month limit lines added next are the only x-axis markers.
        xAxis.setDrawLabels(false);

        setupMonthLimitLines(xAxis, history);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // Pads the axis by 5 degrees below the lowest low and above the highest high, e.g. 60 and
        // 90 give 55 to 95.
        leftAxis.setAxisMinValue(overallLow - 5);
        leftAxis.setAxisMaxValue(overallHigh + 5);
        leftAxis.setAxisLineColor(Color.GRAY);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setTextSize(13f);

        leftAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates to a whole number and appends a degree sign.
                int degrees = (int) value;
                return Integer.toString(degrees) + "\u00b0";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }


        });



        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawLabels(false);

        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);

        List<Entry> barLows = new ArrayList<Entry>();
        List<Entry> barHighs = new ArrayList<Entry>();
        // x is the list index, the same coordinate the month lines use.
        for (int i = 0; i < history.size(); i++) {
            barLows.add(new Entry(i, history.get(i).low));
            barHighs.add(new Entry(i, history.get(i).high));
        }
        LineDataSet set1 = new LineDataSet(barLows, "Low");
        set1.setColor(getResources().getColor(R.color.graphGreen));
        set1.setLineWidth(4);
        // Neither line draws point markers, unlike the hourly and seven-day charts.
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

        LineDataSet set2 = new LineDataSet(barHighs, "High");
        set2.setColor(getResources().getColor(R.color.graphRed));
        set2.setLineWidth(4);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // High goes first, which sets draw and legend order.
        dataSets.add(set2);
        dataSets.add(set1);
        LineData data = new LineData(dataSets);

        lineChart.setData(data);

    }
    }
