/*
 * Base type for queued GATT operations; run here does nothing.
 */
package com.melnovex.pooltempsensor.gattcommandqueue;

import android.bluetooth.BluetoothGatt;

public abstract class Command {
    public void run( BluetoothGatt gatt )
    {

    }
}
