/*
 * Holds one BLE GATT connection and turns the read and set calls into commands on a first-in,
 * first-out queue. A command starts only when none is in flight: queue() runs it at once when
 * idle, and each read or write callback starts the next through runNext(), so the platform sees
 * one GATT operation at a time. Characteristics are looked up by UUID string in a map that is
 * filled at service discovery and emptied on disconnect, so operations belong after
 * SERVICES_DISCOVERED. Read values are decoded here and passed to every registered listener, and
 * connection changes are reported the same way.
 */
package com.melnovex.pooltempsensor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.melnovex.pooltempsensor.gattcommandqueue.Command;
import com.melnovex.pooltempsensor.gattcommandqueue.ReadCommand;
import com.melnovex.pooltempsensor.gattcommandqueue.WriteCommand;
import com.melnovex.pooltempsensor.utility.PoolPodzGattAttributes;
import com.melnovex.pooltempsensor.utility.PoolPodzUuids;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound service that talks to one Pool Podz sensor over Bluetooth LE. GATT operations are queued
 * and run one at a time; the next one is started from the GATT callback of the last.
 */
public class PoolPodzService extends Service implements IPoolPodzService {
    private final static String TAG = PoolPodzService.class.getSimpleName();

    /**
     * The activity indexes a string array by ordinal, so reordering these constants changes the
     * labels shown.
     */
    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, SERVICES_DISCOVERED
    }

    /**
     * Called from the GATT callback thread, and for CONNECTING from the thread that called
     * connect(), so implementations must move to the UI thread themselves.
     */
    public interface PoolPodzListener {
        void connectionStateChanged(ConnectionState state);

        /**
         * Each value comes from one unsigned byte, so each lies between 0 and 255.
         */
        void tempAndBatteryRead(int tempF, int battery);

        void deviceNameRead(String name);

        void hourlyHistoryRead(HistoricData history);

        void dailyHistoryRead(HistoricData history);

        void secondsSinceMidnightRead(int seconds);
    }

    /**
     * Lets a client in the same process take the service object straight from onBind.
     */
    public class LocalBinder extends Binder {
        public PoolPodzService getService() {
            return PoolPodzService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    // Listeners may be removed on the main thread while a GATT callback walks the list.
    private final List<PoolPodzListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by UUID.toString() of each characteristic; it is written on the GATT callback thread
     * and read when commands are queued.
     */
    private final HashMap<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    /**
     * Guarded by this service's monitor together with busy; both are touched only in synchronized
     * methods.
     */
    private final Queue<Command> commands = new LinkedList<>();
    /**
     * True from the moment a command is started until its callback calls runNext() on an empty
     * queue, or until the queue is dropped.
     */
    private boolean busy;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the last binding closes the GATT client, so a later bind starts with no
        // connection and an empty queue.
        close();
        return super.onUnbind(intent);
    }

    //==================================================================================
    //  General services
    @Override
    public void addListener(PoolPodzListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PoolPodzListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean initialize() {
        // Must succeed before connect(), which returns false while the adapter is null.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    @Override
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing first releases any earlier GATT client and its queued commands, so one
        // connection exists at a time and old commands never run on the new one.
        close();
        // Listeners hear CONNECTING synchronously on the caller's thread, before connectGatt is
        // issued.
        setConnectionState(ConnectionState.CONNECTING);
        // With autoConnect false a direct connection attempt is made; the outcome arrives in
        // gattCallback.onConnectionStateChange.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return true;
    }

    @Override
    public HashMap<String, BluetoothGattCharacteristic> getCharacteristics() {
        // The live map is returned, so callers see it change on discovery and on disconnect.
        return characteristics;
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only requests the disconnect; the client stays open until close(), and the
            // STATE_DISCONNECTED callback is what drops the queue, clears the map and reports the
            // state.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * A closed connection sends no more callbacks, so what was queued on it is dropped.
     */
    @Override
    public synchronized void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // This also clears busy, so the next queued command starts at once instead of waiting for
        // a callback that a closed client will not send.
        dropQueue();
    }

    //==================================================================================
    //  Operations
    @Override
    public void readTempAndBattery() {
        read(PoolPodzGattAttributes.TEMP_AND_BATTERY);
    }

    @Override
    public void setDeviceName(String name) {
        // Sent as ASCII bytes with no terminator; characters outside ASCII are encoded as '?'.
        write(PoolPodzGattAttributes.DEVICE_NAME, name.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void readDeviceName() {
        read(PoolPodzGattAttributes.DEVICE_NAME);
    }

    @Override
    public void readHourlyHistory() {
        read(PoolPodzGattAttributes.HOURLY_HISTORY);
    }

    @Override
    public void setHourlyHistory(byte seconds) {
        // The byte chooses the page that the next hourly read returns; callers queue this write
        // right before readHourlyHistory.
        write(PoolPodzGattAttributes.HOURLY_HISTORY, new byte[]{seconds});
    }

    @Override
    public void readDailyHistory() {
        read(PoolPodzGattAttributes.DAILY_HISTORY);
    }

    @Override
    public void setDailyHistory(byte seconds) {
        write(PoolPodzGattAttributes.DAILY_HISTORY, new byte[]{seconds});
    }

    @Override
    public void readSecondsSinceMidnight() {
        read(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT);
    }

    @Override
    public void setSecondsSinceMidnight(int seconds) {
        // Four bytes, least significant first: 3600 (0x00000E10) goes out as 10 0E 00 00.
        write(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT,
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(seconds).array());
    }

    @Override
    public void setGenericCommand(byte command) {
        write(PoolPodzGattAttributes.GENERIC_COMMAND, new byte[]{command});
    }

    //==================================================================================
    //  Command queue
    private void read(String uuid) {
        queue(new ReadCommand(characteristics.get(uuid)));
    }

    private void write(String uuid, final byte[] value) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        queue(new WriteCommand(characteristic) {
            @Override
            public void run(BluetoothGatt gatt) {
                //  The value is set only when the write runs, so queued writes keep their own bytes
                characteristic.setValue(value);
                super.run(gatt);
            }
        });
    }

    private synchronized void queue(Command command) {
        commands.add(command);
        // Starts the command directly only when idle; otherwise the running command's callback
        // reaches it through runNext().
        if (!busy) {
            runNext();
        }
    }

    /**
     * Busy is set before the command runs, since its callback may arrive inside run().
     */
    private synchronized void runNext() {
        Command command = commands.poll();
        // An empty queue clears busy, so the next queue() call starts its command straight away.
        busy = command != null;
        if (command != null) {
            // If the callback arrives on this same thread it reenters runNext() and the listeners;
            // the monitor is reentrant, so that nesting does not block.
            command.run(bluetoothGatt);
        }
    }

    private synchronized void dropQueue() {
        commands.clear();
        busy = false;
    }

    private void setConnectionState(ConnectionState state) {
        // Set before notifying, so a listener that calls getConnectionState() sees the new value.
        connectionState = state;
        for (PoolPodzListener listener : listeners) {
            listener.connectionStateChanged(state);
        }
    }

    //==================================================================================
    //  GATT callbacks
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery is requested right after CONNECTED is reported;
            // SERVICES_DISCOVERED follows only once onServicesDiscovered has filled the map.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnectionState(ConnectionState.CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The queue is dropped first so no leftover command runs on the lost link, then
                // the map is emptied so these characteristics are not reused on a later
                // connection.
                dropQueue();
                characteristics.clear();
                setConnectionState(ConnectionState.DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(PoolPodzUuids.poolPodzCustomServiceUuid);
            // On failure the state stays CONNECTED, so a listener waiting for SERVICES_DISCOVERED
            // hears nothing more for this connection.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w(TAG, "Pool Podz service not discovered: " + status);
                return;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                String uuid = characteristic.getUuid().toString();
                // Only characteristics of this one service are kept; the lookup only gives the log
                // a readable name.
                Log.d(TAG, "found " + PoolPodzGattAttributes.lookup(uuid, "Unknown Characteristic"));
                characteristics.put(uuid, characteristic);
            }
            setConnectionState(ConnectionState.SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is not reported to listeners, but the queue still moves on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                characteristicRead(characteristic);
            }
            runNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write status is not checked; each write callback simply advances the queue.
            runNext();
        }
    };

    /**
     * Decodes a read value and hands it to the listeners.
     */
    private void characteristicRead(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        byte[] value = characteristic.getValue();
        for (PoolPodzListener listener : listeners) {
            if (uuid.equals(PoolPodzGattAttributes.TEMP_AND_BATTERY)) {
                // Byte 0 is °F and byte 1 the battery, each masked to unsigned, so a byte of 0xC8
                // reads as 200 and not -56.
                listener.tempAndBatteryRead(value[0] & 0xFF, value[1] & 0xFF);
            } else if (uuid.equals(PoolPodzGattAttributes.DEVICE_NAME)) {
                listener.deviceNameRead(new String(value, StandardCharsets.US_ASCII));
            } else if (uuid.equals(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT)) {
                // Four bytes, little endian: 10 0E 00 00 decodes to 3600.
                listener.secondsSinceMidnightRead(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt());
            } else if (uuid.equals(PoolPodzGattAttributes.HOURLY_HISTORY)) {
                listener.hourlyHistoryRead(historicData(value));
            } else if (uuid.equals(PoolPodzGattAttributes.DAILY_HISTORY)) {
                listener.dailyHistoryRead(historicData(value));
            }
        }
    }

    /**
     * A history page: the page index, then [high, low] pairs in °F.
     */
    private static HistoricData historicData(byte[] value) {
        List<HistoricData.HighLow> highLow = new ArrayList<>();
        // Pairs start at byte 1 and a trailing odd byte is ignored: a 19-byte value yields pairs
        // at bytes 1, 3, and so on up to 17, which is nine pairs, and a 20-byte value yields nine
        // as well.
        for (int i = 1; i + 1 < value.length; i += 2) {
            highLow.add(new HistoricData.HighLow(value[i] & 0xFF, value[i + 1] & 0xFF));
        }
        // The page index is masked too, so it reads from 0 to 255.
        return new HistoricData(value[0] & 0xFF, highLow);
    }
}
