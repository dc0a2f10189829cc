/*
 * Drives one sensor connection from a single screen: on create it restores the chosen chart tab,
 * registers as a listener on the shared service and connects to the device picked earlier. Once
 * services are discovered it queues a clock check, a temperature read, a name read and both
 * history reads. Results arrive off the main thread and are posted to the UI thread before any
 * view is touched. Histories come in pages chained one read after another and, once complete, are
 * stored on the application, where the chart fragments find them; destroying the screen removes
 * the listener and disconnects.
 */
package com.melnovex.pooltempsensor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melnovex.pooltempsensor.graphs.HourlyGraphFragment;
import com.melnovex.pooltempsensor.graphs.MonthlyGraphFragment;
import com.melnovex.pooltempsensor.graphs.SevenDayGraphFragment;
import com.melnovex.pooltempsensor.graphs.ThirtyDayGraphFragment;
import com.melnovex.pooltempsensor.ui.Button;
import com.melnovex.pooltempsensor.utility.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the selected sensor: its name, connection state, temperature, battery and history charts,
 * and lets the user change the unit, rename the sensor and erase its history.
 */
public class PoolTempSensorActivity extends BaseActivity implements PoolPodzService.PoolPodzListener {
    //==================================================================================
    //  Constants
    //==================================================================================
    private final static int  HISTORY_PAGE_SIZE = 9;
    /**
     * Sensor and phone clocks may differ by up to this many seconds before the phone's time is
     * written to the sensor.
     */
    private final static int  CLOCK_TOLERANCE_SECONDS = 60;
    private final static byte ERASE_ALL = 0x01;

    private IPoolPodzService poolPodzService;
    /**
     * Pairs gathered so far from the hourly pages being read; cleared when page 0 arrives.
     */
    private final List<HistoricData.HighLow> hourlyPages = new ArrayList<>();
    private final List<HistoricData.HighLow> dailyPages = new ArrayList<>();
    private String deviceName = "";
    /**
     * -1 marks that no reading has arrived yet; showTemperature leaves the text alone until a
     * value of 0 or more is stored.
     */
    private int temperatureF = -1;

    //==================================================================================
    //  UI objects
    //==================================================================================
    private TextView  name;
    private TextView  connectionState;
    private TextView  temperature;
    private TextView  battery;
    private Button    unitsButton;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_temp_sensor);

        name = (TextView) findViewById(R.id.tvName);
        connectionState = (TextView) findViewById(R.id.tvConnectionState);
        temperature = (TextView) findViewById(R.id.tvTemperature);
        battery = (TextView) findViewById(R.id.tvBattery);

        //  One control switches between °F and °C; the temperature and the charts follow
        unitsButton = (Button) findViewById(R.id.unitsButton);
        unitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit is a setting on the application, so it outlives this screen; the stored
                // reading stays in °F and is converted only for display.
                app().setFahrenheit(!app().isFahrenheit());
                showTemperature();
                showChart();
            }
        });

        findViewById(R.id.changeNameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChangeNameDialog(PoolTempSensorActivity.this, "Change Name", deviceName,
                        new ChangeNameDialog.ChangeNameListener() {
                            @Override
                            public void changeName(String newName, Dialog dialog) {
                                // The write and the read-back are queued in that order, so the
                                // name shown afterwards is the one the sensor reports after the
                                // write.
                                poolPodzService.setDeviceName(newName);
                                poolPodzService.readDeviceName();
                                dialog.dismiss();
                            }
                        }).getDialog().show();
            }
        });

        findViewById(R.id.eraseAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EraseAllDialog(PoolTempSensorActivity.this, new EraseAllDialog.EraseAllListener() {
                    @Override
                    public void eraseAll(Dialog dialog) {
                        // Queued ahead of the history reads, so the pages read back reflect the
                        // erase.
                        poolPodzService.setGenericCommand(ERASE_ALL);
                        readHistories();
                        dialog.dismiss();
                    }
                }).getDialog().show();
            }
        });

        //  One tab per chart; the chosen tab is kept on the application
        tabs = (TabLayout) findViewById(R.id.tabs);
        for (String title : getResources().getStringArray(R.array.chart_tabs)) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // Selected before the listener is added, so restoring the tab neither writes it back nor
        // redraws; the showChart call below draws it once.
        tabs.getTabAt(app().getTab()).select();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                app().setTab(tab.getPosition());
                showChart();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTemperature();
        showChart();

        //  Connect to the device chosen on the main screen
        poolPodzService = app().getPoolPodzService();
        // Added before connect() so this screen hears CONNECTING, which is reported during that
        // call.
        poolPodzService.addListener(this);
        poolPodzService.connect(app().getSelectedDevice().getAddress());
    }

    @Override
    protected void onDestroy() {
        // Removed first so the state change caused by disconnect() no longer reaches a destroyed
        // screen.
        poolPodzService.removeListener(this);
        poolPodzService.disconnect();
        super.onDestroy();
    }

    //==================================================================================
    //  Display
    private void showTemperature() {
        boolean fahrenheit = app().isFahrenheit();
        String unit = fahrenheit ? "\u00b0F" : "\u00b0C";
        unitsButton.setText(unit);
        // Before the first reading only the unit label changes.
        if (temperatureF >= 0) {
            temperature.setText((fahrenheit ? temperatureF : Util.convertToCelsius(temperatureF)) + unit);
        }
    }

    /**
     * The graph fragments read the histories when their view is created, so a new one redraws.
     */
    private void showChart() {
        Fragment chart;
        // Positions must follow the order of the titles added from chart_tabs; any position other
        // than 1 to 3 falls back to the hourly chart.
        switch (tabs.getSelectedTabPosition()) {
            case 1:
                chart = SevenDayGraphFragment.newInstance();
                break;
            case 2:
                chart = ThirtyDayGraphFragment.newInstance();
                break;
            case 3:
                chart = MonthlyGraphFragment.newInstance();
                break;
            default:
                chart = HourlyGraphFragment.newInstance();
        }
        // commitAllowingStateLoss lets redraws posted from sensor callbacks run even after the
        // state has been saved, where commit() would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.chart, chart).commitAllowingStateLoss();
    }

    /**
     * Both histories are read page by page, from page 0.
     */
    private void readHistories() {
        // Page 0 of each history is queued at once; each later page is queued only after the one
        // before it arrives, so the two chains interleave in the service's queue.
        readHistoryPage(true, 0);
        readHistoryPage(false, 0);
    }

    private void readHistoryPage(boolean hourly, int page) {
        if (hourly) {
            poolPodzService.setHourlyHistory((byte) page);
            poolPodzService.readHourlyHistory();
        } else {
            poolPodzService.setDailyHistory((byte) page);
            poolPodzService.readDailyHistory();
        }
    }

    /**
     * Adds a page to those read so far; a full page means another one follows, else the history
     * is stored, oldest first, and the chart redrawn.
     */
    private void historyPageRead(final boolean hourly, HistoricData page) {
        List<HistoricData.HighLow> pages = hourly ? hourlyPages : dailyPages;
        // Page 0 starts a fresh history, dropping pairs from any earlier read.
        if (page.getIndex() == 0) {
            pages.clear();
        }
        pages.addAll(page.getHighLow());
        // Nine pairs means the page was full and another follows: after full pages 0 to 3, page 4
        // with six pairs ends the history at 4 × 9 + 6 = 42 pairs.
        if (page.getHighLow().size() == HISTORY_PAGE_SIZE) {
            readHistoryPage(hourly, page.getIndex() + 1);
            return;
        }
        // A copy is handed over, so a later read that clears the working list leaves the stored
        // history unchanged.
        final List<HistoricData.HighLow> history = new ArrayList<>(pages);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hourly) {
                    app().setHourlyHistory(history);
                } else {
                    app().setDailyHistory(history);
                }
                showChart();
            }
        });
    }

    //==================================================================================
    //  PoolPodzListener; these calls may come off the main thread
    @Override
    public void connectionStateChanged(final PoolPodzService.ConnectionState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The array is indexed by enum ordinal, so it needs one entry for each
                // ConnectionState, in declaration order.
                connectionState.setText(getResources().getStringArray(R.array.connection_states)[state.ordinal()]);
            }
        });
        // Runs on the callback thread; the clock, temperature and name reads, then page 0 of each
        // history, are queued in this order behind any command already running.
        if (state == PoolPodzService.ConnectionState.SERVICES_DISCOVERED) {
            poolPodzService.readSecondsSinceMidnight();
            poolPodzService.readTempAndBattery();
            poolPodzService.readDeviceName();
            readHistories();
        }
    }

    @Override
    public void tempAndBatteryRead(final int tempF, final int batteryPercent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored on the UI thread, which is the only thread that calls showTemperature.
                temperatureF = tempF;
                showTemperature();
                battery.setText("Battery: " + batteryPercent + "%");
            }
        });
    }

    @Override
    public void deviceNameRead(final String newName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceName = newName;
                name.setText(newName);
            }
        });
    }

    @Override
    public void hourlyHistoryRead(HistoricData page) {
        historyPageRead(true, page);
    }

    @Override
    public void dailyHistoryRead(HistoricData page) {
        historyPageRead(false, page);
    }

    /**
     * Sets the sensor's clock to the phone's when they are more than a minute apart.
     */
    @Override
    public void secondsSinceMidnightRead(int seconds) {
        Calendar now = Calendar.getInstance();
        // At 13:35:30 this gives 46800 + 2100 + 30 = 48930; a sensor at 48850 is 80 seconds off
        // and gets rewritten, one at 48900 is left alone. A sensor just before midnight compared
        // with a phone just after it differs by nearly 86400, so its clock is written too.
        int phoneSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        if (Math.abs(seconds - phoneSeconds) > CLOCK_TOLERANCE_SECONDS) {
            // Queued from the callback thread, so the write runs after any commands already
            // waiting.
            poolPodzService.setSecondsSinceMidnight(phoneSeconds);
        }
    }
}
