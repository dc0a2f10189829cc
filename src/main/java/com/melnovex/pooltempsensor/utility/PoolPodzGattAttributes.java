/*
 * Defines string UUIDs for the Pool Podz GATT characteristics and a static map from UUID strings
 * to readable names, which the static initializer fills once when the class loads. Callers compare
 * against the constants or pass a UUID string to lookup, which falls back to the caller's default
 * when the map has no entry, as for SW_REVISION_STRING, which is never added.
 */
package com.melnovex.pooltempsensor.utility;

import java.util.HashMap;

/*
 * Maps the GATT service and characteristic UUIDs used by Pool Podz to readable names.
 */

public class PoolPodzGattAttributes {

    /**
     * Keys are compared as exact strings, so a UUID written in upper case or in another format
     * finds no entry.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static  String SECONDS_SINCE_MIDNIGHT = "2de55ac6-1925-11e6-b6ba-3e1d05defe78";
    public static  String TEMP_AND_BATTERY = "2de55cec-1925-11e6-b6ba-3e1d05defe78";
    public static  String DEVICE_NAME =  "2de55ced-1925-11e6-b6ba-3e1d05defe78";
    public static  String HOURLY_HISTORY =  "2de55cee-1925-11e6-b6ba-3e1d05defe78";
    public static  String DAILY_HISTORY = "2de55cef-1925-11e6-b6ba-3e1d05defe78";
    public static  String GENERIC_COMMAND = "2de55cf0-1925-11e6-b6ba-3e1d05defe78";
    public static String SW_REVISION_STRING = "00002a28-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        // Characteristics.
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "Current Strain");
        attributes.put(SECONDS_SINCE_MIDNIGHT, "Seconds Since Midnight");
        attributes.put(TEMP_AND_BATTERY, "Temp and Battery");
        attributes.put(DEVICE_NAME, "DeviceName");
        attributes.put(HOURLY_HISTORY, "Hourly Histroy");
        attributes.put(DAILY_HISTORY, "Daily History");
        attributes.put(GENERIC_COMMAND, "Generic Command");

    }

    /**
     * A null or unknown uuid yields defaultName, since HashMap.get returns null for both.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
