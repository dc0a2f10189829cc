/*
 * Draws a static line chart of hourly high and low temperatures from the application's hourly
 * history, using at most 24 entries. onViewCreated takes the first of those entries, passes them
 * with the application through Util.convert, and plots each entry's high and low at its list
 * index. The x-axis formatter turns an index into an hour offset, so the last index reads Now and
 * earlier ones show clock hours. The left axis shows whole degrees, padded by 5 on each side of
 * the overall range.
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
import java.util.Date;
import java.util.List;

public class HourlyGraphFragment extends Fragment {

    /**
     * Caps the plotted points; the x-axis labels treat each index as one hour, giving a 24-hour
     * window.
     */
    private final static int maxHistory = 24;

    public HourlyGraphFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance() {
        HourlyGraphFragment fragment = new HourlyGraphFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.line_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        LineChart lineChart = view.findViewById(R.id.lineChart);

        // The host activity must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        MelnoVexApplication app = ((BaseActivity) getActivity()).app();

        int totaldata = app.getHourlyHistory().size();

        // subList(0, min(size, 24)) keeps the first entries, so 30 stored entries hand indices
        // 0..23 to convert and 5 hand over 0..4.
        List<HistoricData.HighLow> history = Util.convert(app, app.getHourlyHistory().subList(0, Math.min(totaldata,maxHistory)));
        lineChart.setDrawGridBackground(false);

        // Touch is off, so the chart cannot be panned or zoomed.
        lineChart.setTouchEnabled(false);

        if ( history.size() == 0 )
            lineChart.setDescription("No Data Available");
        else
            lineChart.setDescription("Last " + Integer.toString(history.size()) + " Hrs");

        lineChart.setDescriptionTextSize(30.0f);
        lineChart.setDescriptionColor(Color.BLACK);

        int overallLow = Util.overallLow(history);
        int overallHigh = Util.overallHigh(history);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 hour
        xAxis.setAxisLineColor(Color.GRAY);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setTextSize(12);

        // With fewer than 7 points there is one forced label per point; otherwise exactly 7 labels
        // are spread evenly, so a label can fall between entries, e.g. at 3.83 when 24 points span
        // 0..23, which the formatter truncates to index 3.
        if ( history.size() < 7 )
            xAxis.setLabelCount(history.size(), true);
        else
            xAxis.setLabelCount(7, true);

        xAxis.setValueFormatter(new AxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }



            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // turn the entry index into an hour offset from now
                int j = (int) value;

                // With 24 points, index 0 maps to -23 and index 23 to 0, "Now"; a single point keeps
                // index 0 so it reads "Now" too.
                j -= (history.size() - 1);

                // Offset 0 becomes Now; a negative offset becomes a clock hour counted back from
                // the current time.
                String label = labelForHour(j);
                return label;
            }

           });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // Pads the axis by 5 degrees beyond each extreme, so a low of 72 and a high of 84 give a
        // 67 to 89 range.
        leftAxis.setAxisMinValue( overallLow - 5);
        leftAxis.setAxisMaxValue(overallHigh + 5);
        leftAxis.setAxisLineColor(Color.GRAY);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setTextSize(13f);

       // Truncates the axis value to an int and appends a degree sign, so 78.6 shows as 78°.
       leftAxis.setValueFormatter(new AxisValueFormatter() {
           @Override
           public String getFormattedValue(float value, AxisBase axis) {
               int degrees = (int) value;
               return Integer.toString(degrees) + "\u00b0";
           }

            @Override
            public int getDecimalDigits() {
                return 0;
            }



        });


        YAxis rightAxis = lineChart.getAxisRight();
        // The right axis draws no labels, which leaves the degree scale on the left only.
        rightAxis.setDrawLabels(false);

        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);

        List<Entry> barLows = new ArrayList<Entry>();
        List<Entry> barHighs = new ArrayList<Entry>();
        // Each entry's x is its index in history, and the x-axis formatter relies on that to
        // compute the hour offset.
        for (int j = 0; j  < history.size(); j++) {
            barLows.add(new Entry(j, history.get(j).low));
            barHighs.add(new Entry(j, history.get(j).high));
        }

        LineDataSet set1 = new LineDataSet(barLows, "Low");
        set1.setColor(getResources().getColor(R.color.graphGreen));
        set1.setLineWidth(4);
        set1.setCircleColor(getResources().getColor((R.color.graphGreen)));
        set1.setCircleColorHole(getResources().getColor((R.color.graphGreen)));
        set1.setDrawValues(false);

        LineDataSet set2 = new LineDataSet(barHighs, "High");
        set2.setColor(getResources().getColor(R.color.graphRed));
        set2.setLineWidth(4);
        set2.setCircleColor(getResources().getColor((R.color.graphRed)));
        set2.setCircleColorHole(getResources().getColor((R.color.graphRed)));
        set2.setDrawValues(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // High is added before Low, which sets the order the lines are drawn and listed in the
        // legend.
        dataSets.add(set2);
        dataSets.add(set1);
        LineData data = new LineData(dataSets);

        lineChart.setData(data);
    }


    /**
     * Formats an hour offset from now: 0 gives Now, and any other value adds j hours to the
     * current time and prints the hour with AM/PM, so at 2:15 PM, j = -3 gives 11 AM.
     */
    private String labelForHour(int j)
    {
        String s;
        if ( j == 0 )
            s = "Now";
        else {
            Date now = new Date();

            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.HOUR, j);
            Date d = c.getTime();

            SimpleDateFormat df = new SimpleDateFormat("h a");
            s = df.format(d);
        }
        return s;
    }

}
