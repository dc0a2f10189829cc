/*
 * Draws a non-interactive line chart of daily low and high temperatures covering up to the last
 * thirty days of the application's daily history. onCreateView only inflates the chart layout, and
 * onViewCreated does the rest: it trims and converts the history, bounds the left axis by the
 * overall extremes, labels x positions through labelForDay, and adds one series for highs and one
 * for lows. The host activity must be a BaseActivity, since its app() supplies the data.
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

public class ThirtyDayGraphFragment extends Fragment {
    //--- Constants ----------------------------------------------------------//

    private static final int maxHistory = 30;

    //--- Factory Methods ----------------------------------------------------//

    /**
     * Fragment factory
     */
    public static Fragment newInstance() {
        ThirtyDayGraphFragment f = new ThirtyDayGraphFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the inflated view unattached, because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.line_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LineChart chart = view.findViewById(R.id.lineChart);

        // The cast throws ClassCastException if the fragment is hosted by an activity that is not
        // a BaseActivity.
        MelnoVexApplication app = ((BaseActivity) getActivity()).app();

        //-- Get Data Ready ---------------------------------------------------//

        int totalData = app.getDailyHistory().size();
        // At most the newest maxHistory entries of the daily history are charted; with 45 entries
        // only the last 30 are kept, and an empty history gives an empty list.
        List<HistoricData.HighLow> history = Util.convert(app, app.getDailyHistory().subList(Math.max(0, totalData - maxHistory), totalData));
        // These extremes of the converted list bound the left axis below, padded by five degrees
        // on each side.
        final int overallLow = Util.overallLow(history);
        final int overallHigh = Util.overallHigh(history);

        //--- Configure Appearance ---------------------------------------------//
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // With fewer than two points no line segment can be drawn, so the description says so
        // instead of a day count; with 12 entries it reads "Last 12 Days".
        if (history.size() < 2) {
            chart.setDescription("Not Enough History Available");
        } else {
            chart.setDescription("Last " + Integer.toString(history.size()) + " Days");
        }
        chart.setDescriptionTextSize(30f);
        chart.setDescriptionColor(Color.BLACK);


        //-- Configure X-Axis ----------------------------------------------------//

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        xAxis.setDrawGridLines(false);
        // A granularity of one keeps x labels on whole positions, so each label maps to exactly
        // one entry index and therefore one day.
        xAxis.setGranularity(1f);
        xAxis.setAxisLineColor(Color.GRAY);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setTextSize(12f);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates the float position to a whole entry index before the offset
                // shift below.
                int day = (int) value;
                // The x position is the entry index, shifted back by the list size less one to give a
                // day offset. With 30 entries, positions 0 to 29 become offsets -29 to 0, so
                // the newest reads "Today", as position 0 of a single entry does.
                day -= (history.size()-1);
                String s = labelForDay(day);
                return s;
            }
        });
        // Configure Left Y Axis ---------------------------------------------//

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(MelnoVexApplication.arialRoundedMTBold);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // The padding keeps both lines off the axis edges; a low of 70 and a high of 84 give a
        // visible range of 65 to 89.
        leftAxis.setAxisMinValue(overallLow - 5);
        leftAxis.setAxisMaxValue(overallHigh + 5);
        leftAxis.setAxisLineColor(Color.GRAY);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setTextSize(13f);

        leftAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int degrees = (int) value;
                // The degree sign is appended to the truncated value, so 78.6 shows as "78°", with
                // no unit letter.
                String s = Integer.toString(degrees) + "\u00B0";
                return s;
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        // The right axis stays in place but shows no labels, so values are read only from the
        // left.
        rightAxis.setDrawLabels(false);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);

        //-- Create Graph Data ------------------------------------------------//

        List<Entry> barLows = new ArrayList<>();
        List<Entry> barHighs = new ArrayList<>();

        // Each point's x is its list index, oldest at 0, which is what the x-axis formatter relies
        // on to turn positions into day offsets.
        for (int i = 0; i < history.size(); i++) {
            barLows.add(new Entry(i, history.get(i).low));
            barHighs.add(new Entry(i, history.get(i).high));
        }

        LineDataSet set1;
        LineDataSet set2;

            /* Create set */
        set1 = new LineDataSet(barLows, "Low");
        set1.setColor(getResources().getColor(R.color.graphGreen));
        set1.setLineWidth(4f);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

            /* Create set */
        set2 = new LineDataSet(barHighs, "High");
        set2.setColor(getResources().getColor(R.color.graphRed));
        set2.setLineWidth(4f);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // High is added before Low, so the legend lists High first.
        dataSets.add(set2);
        dataSets.add(set1);

        LineData data = new LineData(dataSets);
        chart.setData(data);
    }

    /**
     * Turns a day offset, zero or negative as the x formatter produces it, into a label: zero
     * gives "Today", and any other offset is added to the current date and formatted month/day
     * without leading zeros, so -3 on 12 March gives "3/9". A new Calendar and SimpleDateFormat
     * are created on every call, using the default time zone and locale.
     */
    private String labelForDay(int j) {
        String s;
        if (j == 0) {
            s = "Today";
        } else {
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            // Adding to DATE carries across month and year boundaries, so -2 from 1 March lands in
            // late February.
            c.add(Calendar.DATE, j);
            Date d = c.getTime();
            SimpleDateFormat df = new SimpleDateFormat("M/d");
            s = df.format(d);
        }

        return s;
    }
}
