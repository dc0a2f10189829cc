/*
 * Holds app-wide state that outlives any single screen: the service handle, the chosen Bluetooth
 * device, the temperature unit flag, a tab index and the hourly and daily lists of high/low
 * readings. Chart fragments reach it through their BaseActivity and read the history lists
 * directly, so they draw whichever list a setter last stored. onCreate loads the shared chart
 * typeface into a static field, which stays null until the platform creates the Application.
 */
package com.melnovex.pooltempsensor.app;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.util.Log;

import com.melnovex.pooltempsensor.HistoricData;
import com.melnovex.pooltempsensor.IPoolPodzService;

import java.util.ArrayList;
import java.util.List;

public class MelnoVexApplication extends Application {


    private static String TAG = MelnoVexApplication.class.getSimpleName();

    private IPoolPodzService poolPodzService;

    private BluetoothDevice selectedDevice = null;

    /**
     * Defaults to Fahrenheit until setFahrenheit is called.
     */
    private boolean isFahrenheit = true;

    private int tab = 0;

    /**
     * The getters return these live lists, not copies, so a caller that edits one changes what
     * every chart sees.
     */
    private List<HistoricData.HighLow> hourlyHistory = new ArrayList<HistoricData.HighLow>();

    private List<HistoricData.HighLow> dailyHistory = new ArrayList<HistoricData.HighLow>();



    @Override
    public void onCreate() {
        super.onCreate();

        arialRoundedMTBold  = Typeface.createFromAsset(getAssets(),"fonts/ARLRDBD_0.TTF");
    }



    public IPoolPodzService getPoolPodzService() {
        return poolPodzService;
    }

    public void setPoolPodzService(IPoolPodzService poolPodzService) {
        this.poolPodzService = poolPodzService;

        // Null is accepted and only logged, so callers of getPoolPodzService must expect null.
        if ( poolPodzService == null ) {
            Log.d(TAG, "servcie setting to null");
        }
    }



    public BluetoothDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(BluetoothDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public List<HistoricData.HighLow> getHourlyHistory() {
        return hourlyHistory;
    }

    public void setHourlyHistory(List<HistoricData.HighLow> hourlyHistory) {
        this.hourlyHistory = hourlyHistory;
    }

    public List<HistoricData.HighLow> getDailyHistory() {
        return dailyHistory;
    }

    public void setDailyHistory(List<HistoricData.HighLow> dailyHistory) {
        this.dailyHistory = dailyHistory;
    }

    public boolean isFahrenheit() {
        return isFahrenheit;
    }

    public void setFahrenheit(boolean fahrenheit) {
        isFahrenheit = fahrenheit;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public static Typeface arialRoundedMTBold;
}
