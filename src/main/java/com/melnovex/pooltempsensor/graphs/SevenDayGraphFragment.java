/*
 * Draws a static line chart of daily high and low temperatures, taken from the tail of the
 * application's daily history. onViewCreated slices the list, passes it with the application
 * through Util.convert, and plots each entry's high and low at its index. The x-axis formatter
 * converts an index into a day offset, so the last point reads Today and earlier points show
 * month/day. The left axis shows whole degrees, padded by 5 around the overall range.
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

/**
 * Charts up to the newest 7 entries of the daily history, labelling each point with a date.
 */
public class SevenDayGraphFragment extends Fragment {

    /**
     * Window size: subList keeps at most this many trailing entries.
     */
    private final static int maxHistory = 7;


    public SevenDayGraphFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance() {
        SevenDayGraphFragment fragment = new SevenDayGraphFragment();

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

        // A host that is not a BaseActivity makes this cast throw ClassCastException.
        MelnoVexApplication app = ((BaseActivity) getActivity()).app();

        // A totalData of 10 gives subList(3, 10); a totalData of 4 gives subList(0, 4), which is
        // all of it.
        int totalData = app.getDailyHistory().size();

        // The newest 7 days, the last entries; subList starts at max(0, size - 7) so fewer than 7
        // days still work.
        List<HistoricData.HighLow> history = Util.convert(app, app.getDailyHistory().subList(Math.max(0, totalData - maxHistory), totalData));

        // These extremes drive the left axis range set below.
        int overallLow = Util.overallLow(history);
        int overallHigh = Util.overallHigh(history);

        lineChart.setDrawGridBackground(false);

        // Touch is disabled, so the chart is fixed and cannot be zoomed or panned.
        lineChart.setTouchEnabled(false);

        // An empty slice reads No Data Available; otherwise the count is shown, e.g. Last 5 Days.
        if ( history.size() == 0 )
            lineChart.setDescription("No Data Available");
        else
            lineChart.setDescription("Last " + Integer.toString(history.size()) + " Days");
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

        // With no setLabelCount call here, the chart library chooses the label positions, and
        // granularity 1 keeps them at least a whole day apart.
        xAxis.setValueFormatter(new AxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // turn the entry index into a day offset from today
                int j = (int) value;
                // With 7 points, index 0 maps to -6 and index 6 to 0, "Today"; a single point stays
                // at 0 and reads "Today" too.
                j -= (history.size() - 1);
                String label = labelForDay(j);
                return label;
            }

        });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // Sets the range 5 degrees beyond each extreme, so a 70 low and an 82 high give 65 to 87.
        leftAxis.setAxisMinValue(overallLow - 5);
        leftAxis.setAxisMaxValue(overallHigh + 5);
        leftAxis.setAxisLineColor(Color.GRAY);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setTextSize(13f);

        leftAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates, so 80.9 prints as 80°.
                int degrees = (int) value;
                return Integer.toString(degrees) + "\u00b0";

            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }


        });


        YAxis rightAxis = lineChart.getAxisRight();
        // Labels on the right axis are hidden, so the scale appears only once.
        rightAxis.setDrawLabels(false);

        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);

        List<Entry> barLows = new ArrayList<Entry>();
        List<Entry> barHighs = new ArrayList<Entry>();
        // x is the index within the slice, and the x-axis formatter maps it back to a day offset
        // from today.
        for (int j = 0; j  < history.size(); j++) {
            barLows.add(new Entry(j, history.get(j).low));
            barHighs.add(new Entry(j, history.get(j).high));
        }

        LineDataSet set1 = new LineDataSet(barLows, "Low");
        set1.setColor(getResources().getColor(R.color.graphGreen));
        set1.setLineWidth(4);
        // Setting the hole to the line colour makes each day's circle solid.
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
        // High is listed first, which fixes draw and legend order.
        dataSets.add(set2);
        dataSets.add(set1);
        LineData data = new LineData(dataSets);

        lineChart.setData(data);
    }




    /**
     * Formats a day offset: 0 gives Today, and any other value moves the current date by j days
     * and prints it as month/day without leading zeros. Calendar.add crosses into the previous
     * month when j reaches back past the 1st.
     */
    private String labelForDay(int j)
    {
        String s;
        if ( j == 0 )
            s = "Today";
        else {
            Date now = new Date();

            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_MONTH, j);
            Date d = c.getTime();

            SimpleDateFormat df = new SimpleDateFormat("M/d");
            s = df.format(d);
        }
        return s;
    }

   }
