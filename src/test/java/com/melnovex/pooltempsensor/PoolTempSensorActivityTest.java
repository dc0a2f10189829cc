/*
 * Robolectric tests that reach PoolTempSensorActivity as a user would. open() starts MainActivity,
 * runs a scan, lets the test sensor advertise, taps the first list row and builds the detail
 * activity from the intent that tap started. setUp enables Bluetooth LE, the adapter and coarse
 * location before any activity exists, and gives each test a fresh sensor. Assertions read the
 * views, the charts and the application object, which holds the hourly and daily history and the
 * PoolPodzService, so a change a test makes there is also seen by the activity. The main looper is
 * idled after UI steps so that any posted work has run before checking.
 */
package com.melnovex.pooltempsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.melnovex.pooltempsensor.app.MelnoVexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class PoolTempSensorActivityTest {
    private MelnoVexApplication app;
    private SensorStandIn sensor;
    /**
     * Set by each call to open(); tests end the activity through it, and a second open() replaces
     * it.
     */
    private ActivityController<PoolTempSensorActivity> controller;

    @Before
    public void setUp() {
        app = (MelnoVexApplication) RuntimeEnvironment.getApplication();
        // Bluetooth LE present, the adapter enabled and coarse location granted are all set before
        // any activity is built, so the scan in open() runs under them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The 78 and 87 come back on screen as 78°F and Battery: 87% in the first test.
        sensor = new SensorStandIn("AA:BB:CC:DD:EE:01", "Pool", 78, 87);
    }

    /**
     * Runs every task queued on the main looper; without it, any effect of a click or tab change
     * that is posted rather than immediate would not yet be visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a user would: scan on the main screen and tap the sensor. */
    private PoolTempSensorActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.scanButton).performClick();
        // The sensor advertises only after the scan has been started, and idling then delivers the
        // result so that row 0 of the list exists when it is tapped.
        sensor.advertise();
        idle();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The intent MainActivity started on that tap is the one the detail activity is built
        // from, so it opens on the sensor chosen in the list.
        controller = Robolectric.buildActivity(PoolTempSensorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    private static String text(PoolTempSensorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LineChart chart(PoolTempSensorActivity activity) {
        idle();
        return (LineChart) activity.findViewById(R.id.lineChart);
    }

    /**
     * Tabs 0, 1 and 2 are described as Last 24 Hrs, Last 7 Days and Last 30 Days in these tests;
     * chart() idles so the returned chart already shows the selected tab.
     */
    private static LineChart tab(PoolTempSensorActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        return chart(activity);
    }

    private static List<Float> highs(LineChart chart) {
        List<Float> highs = new ArrayList<>();
        ILineDataSet set = chart.getData().getDataSets().get(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            highs.add(set.getEntryForIndex(i).getY());
        }
        return highs;
    }

    @Test
    public void opensTheTappedSensorShowingItsReadingsAndDisconnectsWhenLeft() {
        PoolTempSensorActivity activity = open();

        assertEquals("Pool", text(activity, R.id.tvName));
        assertEquals("Connected", text(activity, R.id.tvConnectionState));
        assertEquals("78\u00b0F", text(activity, R.id.tvTemperature));
        assertEquals("Battery: 87%", text(activity, R.id.tvBattery));
        // Connecting is expected to fill the application with 24 hourly and 120 daily records.
        assertEquals(24, app.getHourlyHistory().size());
        assertEquals(120, app.getDailyHistory().size());

        // Destroying the activity must leave the application's service disconnected.
        controller.destroy();
        assertEquals(PoolPodzService.ConnectionState.DISCONNECTED, app.getPoolPodzService().getConnectionState());
    }

    @Test
    public void unitControlSwitchesTemperatureAndChartsToCelsiusAndBack() {
        PoolTempSensorActivity activity = open();
        assertEquals(70f, chart(activity).getAxisLeft().getAxisMinimum(), 0);

        activity.findViewById(R.id.unitsButton).performClick();
        // 78°F shows as 26°C: (78 − 32) × 5 / 9 = 25.6, rounded.
        assertEquals("26\u00b0C", text(activity, R.id.tvTemperature));
        // The bounds are recomputed in Celsius, not converted: 70°F would convert to 21°C, yet the
        // minimum becomes 19.
        assertEquals(19f, chart(activity).getAxisLeft().getAxisMinimum(), 0);
        assertEquals(32f, chart(activity).getAxisLeft().getAxisMaximum(), 0);

        activity.findViewById(R.id.unitsButton).performClick();
        assertEquals("78\u00b0F", text(activity, R.id.tvTemperature));
        assertEquals(86f, chart(activity).getAxisLeft().getAxisMaximum(), 0);
    }

    @Test
    public void changeNameRejectsEmptyAndLongNamesThenRenamesTheSensor() {
        PoolTempSensorActivity activity = open();
        activity.findViewById(R.id.changeNameButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText newName = (EditText) dialog.findViewById(R.id.new_name);
        assertEquals("Pool", ((TextView) dialog.findViewById(R.id.tvOldName)).getText().toString());

        dialog.findViewById(R.id.change_name_button).performClick();
        assertEquals("You must enter a name", newName.getError().toString());
        newName.setText("12345678901234567890");
        dialog.findViewById(R.id.change_name_button).performClick();
        assertEquals("Names are limited to 19 chars", newName.getError().toString());
        // Both rejections leave the dialog open and the sensor's own name unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("Pool", sensor.getName());

        newName.setText("Deck");
        dialog.findViewById(R.id.change_name_button).performClick();
        assertEquals("Deck", sensor.getName());
        assertEquals("Deck", text(activity, R.id.tvName));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSensorClockTwoHoursOffIsSetToThePhones() {
        Calendar now = Calendar.getInstance();
        // The phone's time as seconds since midnight, e.g. 13:05:30 gives 47130; the sensor is
        // then set 7200 seconds, two hours, ahead of it.
        int phone = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        sensor.setSecondsSinceMidnight(phone + 7200);

        open();

        // Opening the activity is expected to set the sensor's clock back to the phone's; 60
        // seconds of slack covers the time the test itself takes.
        assertTrue(Math.abs(sensor.getSecondsSinceMidnight() - phone) <= 60);
    }

    @Test
    public void eachTabChartsItsHistoryAndTheChosenTabIsKept() {
        PoolTempSensorActivity activity = open();

        assertEquals("Last 24 Hrs", chart(activity).getDescription());
        LineChart week = tab(activity, 1);
        assertEquals("Last 7 Days", week.getDescription());
        assertEquals(Arrays.asList(80f, 80f, 81f, 80f, 81f, 80f, 81f), highs(week));
        assertEquals("Last 30 Days", tab(activity, 2).getDescription());
        LineChart months = tab(activity, 3);
        assertEquals("", months.getDescription());
        assertEquals(240, months.getData().getEntryCount());
        assertTrue(months.getXAxis().getLimitLines().size() >= 3);

        // After destroying and reopening, tab 3 is still selected and its chart rebuilt, so the
        // choice is kept outside the activity instance.
        controller.destroy();
        activity = open();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(240, chart(activity).getData().getEntryCount());
    }

    @Test
    public void eraseAllEmptiesTheChartsAndCancelKeepsThem() {
        PoolTempSensorActivity activity = open();

        activity.findViewById(R.id.eraseAllButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Last 24 Hrs", chart(activity).getDescription());

        activity.findViewById(R.id.eraseAllButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.erase_all_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("No Data Available", chart(activity).getDescription());
        assertEquals("No Data Available", tab(activity, 1).getDescription());
        assertEquals(0, app.getDailyHistory().size());
    }

    @Test
    public void chartsLabelAndBoundTheNewestDays() {
        PoolTempSensorActivity activity = open();
        LineChart week = tab(activity, 1);
        XAxis xAxis = week.getXAxis();
        YAxis leftAxis = week.getAxisLeft();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        // The x formatter counts days from the oldest: index 6 of the week is today, 5 is
        // yesterday in M/d form, and index 29 is today on the 30-day tab.
        assertEquals("Today", xAxis.getValueFormatter().getFormattedValue(6, xAxis));
        assertEquals(new SimpleDateFormat("M/d").format(yesterday.getTime()), xAxis.getValueFormatter().getFormattedValue(5, xAxis));
        // The week's y range pads its lowest low, 74, and highest high, 81, by five degrees,
        // giving 69 to 86; labels carry a degree sign but no unit.
        assertEquals(74f - 5, leftAxis.getAxisMinimum(), 0);
        assertEquals(81f + 5, leftAxis.getAxisMaximum(), 0);
        assertEquals("86\u00b0", leftAxis.getValueFormatter().getFormattedValue(86, leftAxis));
        XAxis month = tab(activity, 2).getXAxis();
        assertEquals("Today", month.getValueFormatter().getFormattedValue(29, month));

        app.setDailyHistory(new ArrayList<>(Arrays.asList(new HistoricData.HighLow(80, 70))));
        // Selecting tab 0 first makes tab 1 a new selection, so the week chart is rebuilt from the
        // one-record history; selecting the tab that is already selected only counts as a
        // reselect.
        week = tab(activity, 0);
        week = tab(activity, 1);
        assertEquals("Today", week.getXAxis().getValueFormatter().getFormattedValue(0, week.getXAxis()));
        // One day is too little for the 30-day tab, while the fourth tab describes the span as 1
        // days.
        assertEquals("Not Enough History Available", tab(activity, 2).getDescription());
        assertEquals("1 days", tab(activity, 3).getDescription());
    }
}
