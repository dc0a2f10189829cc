/*
 * Wraps one characteristic read so it can be queued and started later against a live GATT
 * connection.
 */
package com.melnovex.pooltempsensor.gattcommandqueue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class ReadCommand extends Command {

    private static String TAG = ReadCommand.class.getSimpleName();


    private BluetoothGattCharacteristic characteristic = null;

    public ReadCommand(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public void run(BluetoothGatt gatt) {
        // Nothing can be read without a connection or a characteristic.
        if ((gatt == null) || (characteristic == null))
        {
            Log.d(TAG, "something is null which shouldn't be");
            return;
        }

        // This only starts the read, and its value arrives later through the GATT callback; a
        // false return means the read could not be started, which is logged while run still
        // returns normally.
        boolean result = gatt.readCharacteristic(characteristic);
        if ( result == false )
        {
            Log.d(TAG, "Error; something bad happened");
        }
    }
}
