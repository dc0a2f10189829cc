/*
 * Wraps one characteristic write so it can be queued and sent later over a GATT connection.
 */
package com.melnovex.pooltempsensor.gattcommandqueue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class WriteCommand extends Command {

    private static String TAG = WriteCommand.class.getSimpleName();


    private BluetoothGattCharacteristic characteristic;

    public WriteCommand( BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public void run(BluetoothGatt gatt) {
        if (gatt == null)
        {
            Log.d(TAG, "no connection to write to");
            return;
        }
        // Sends the value already stored on the characteristic, so it must be set before run; a
        // false return is only logged.
        if ( gatt.writeCharacteristic(characteristic) == false )
        {
            Log.d (TAG, "ERROR failed to write characeristic");
        }
    }
}
