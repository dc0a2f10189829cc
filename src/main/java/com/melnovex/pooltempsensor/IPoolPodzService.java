/*
 * Contract for a Bluetooth LE service: callers add listeners, initialize, connect to an address,
 * then read or set temperature and battery, device name, hourly and daily history, seconds since
 * midnight and a generic command. The operation methods return void, so any values read are not
 * returned by these calls.
 */
package com.melnovex.pooltempsensor;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;

public interface IPoolPodzService {
    //  general services
    void addListener(PoolPodzService.PoolPodzListener listener);

    void removeListener(PoolPodzService.PoolPodzListener listener);

    boolean initialize();

    boolean connect(final String address);

    HashMap<String, BluetoothGattCharacteristic> getCharacteristics();

    PoolPodzService.ConnectionState getConnectionState();

    void disconnect();

    void close();

    //  operations
    void readTempAndBattery();

    void setDeviceName(String name);

    void readDeviceName();

    void readHourlyHistory();

    void setHourlyHistory(byte seconds);

    void readDailyHistory();

    void setDailyHistory(byte seconds);

    void readSecondsSinceMidnight();

    void setSecondsSinceMidnight(int seconds);

    void setGenericCommand(byte command);
}
