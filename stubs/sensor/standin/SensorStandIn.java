/*
 * Stand-in for the pool temperature sensor, a Bluetooth LE device, on Robolectric's Bluetooth
 * shadows. It advertises the custom service UUID to the app's scan callbacks, offers the service
 * with its six characteristics to the app's GATT and answers reads and writes from its own state.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.melnovex.pooltempsensor.utility.PoolPodzGattAttributes;
import com.melnovex.pooltempsensor.utility.PoolPodzUuids;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Imitates the sensor's device side on Robolectric's Bluetooth shadows. The constructor builds 24
 * hourly and 120 daily [high, low] pairs and the six characteristics, then registers a connection
 * interceptor. When the app connects, connected wraps the app's GATT callback, so each read is
 * answered from read(), ignoring the value passed in, and each write goes through write() before
 * the app's own callback runs. Temperature and battery stay fixed; only the name, the clock
 * offset, the two page indexes and the history lists change.
 */
public class SensorStandIn {
    private static final int PAGE_SIZE = 9;
    private static final int HOURS_KEPT = 24;
    private static final int DAYS_KEPT = 120;

    private final BluetoothDevice device;
    private final BluetoothGattService service =
            new BluetoothGattService(PoolPodzUuids.poolPodzCustomServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final List<int[]> hourly = new ArrayList<>();
    private final List<int[]> daily = new ArrayList<>();
    private String name;
    private final int temperatureF;
    private final int battery;
    private long clockOffsetMillis;
    private int hourlyPage;
    private int dailyPage;

    /** Puts a sensor with this address, name, water temperature (°F) and battery (%) in the air. */
    public SensorStandIn(String address, String name, int temperatureF, int battery) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.name = name;
        this.temperatureF = temperatureF;
        this.battery = battery;
        shadowOf(device).setName(name);
        //  Its own rule: the water swings a few degrees a day, and warms over the season
        for (int hour = 0; hour < HOURS_KEPT; hour++) {
            hourly.add(new int[]{temperatureF + hour % 4, temperatureF - 1 - hour % 3});
        }
        for (int day = 0; day < DAYS_KEPT; day++) {
            // Lows drop one degree for every six days back from the newest. At 78 °F, day 119 gets
            // a low of 75 and day 0 gets 75 - 19 = 56.
            int low = temperatureF - 3 - (DAYS_KEPT - 1 - day) / 6;
            daily.add(new int[]{low + 5 + day % 2, low});
        }
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        addCharacteristic(PoolPodzGattAttributes.TEMP_AND_BATTERY, read);
        addCharacteristic(PoolPodzGattAttributes.DEVICE_NAME, read | write);
        addCharacteristic(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT, read | write);
        addCharacteristic(PoolPodzGattAttributes.HOURLY_HISTORY, read | write);
        addCharacteristic(PoolPodzGattAttributes.DAILY_HISTORY, read | write);
        addCharacteristic(PoolPodzGattAttributes.GENERIC_COMMAND, write);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private void addCharacteristic(String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        //  A GATT read calls back only for a characteristic that holds a value
        characteristic.setValue(new byte[0]);
        service.addCharacteristic(characteristic);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    /** Sends one advertisement carrying the custom service UUID to every running LE scan. */
    public void advertise() {
        advertise(device, scanRecord(PoolPodzUuids.poolPodzCustomServiceUuid));
    }

    public static void advertise(BluetoothDevice device, byte[] scanRecord) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, scanRecord);
        }
    }

    /** A flags structure, then one complete list of 128-bit service UUIDs, little-endian. */
    public static byte[] scanRecord(UUID... uuids) {
        ByteBuffer record = ByteBuffer.allocate(5 + 16 * uuids.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06, (byte) (1 + 16 * uuids.length), 0x07});
        for (UUID uuid : uuids) {
            record.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        }
        return record.array();
    }

    /** The sensor's clock, seconds since its midnight. */
    public int getSecondsSinceMidnight() {
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        return clock.get(Calendar.HOUR_OF_DAY) * 3600 + clock.get(Calendar.MINUTE) * 60 + clock.get(Calendar.SECOND);
    }

    public void setSecondsSinceMidnight(int seconds) {
        clockOffsetMillis += (seconds - getSecondsSinceMidnight()) * 1000L;
    }

    /** The app's GATT: offer the service, connect as a device would, and answer through its callback. */
    private void connected(BluetoothGatt gatt) {
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                characteristic.setValue(read(characteristic.getUuid().toString()));
                app.onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                write(characteristic.getUuid().toString(), characteristic.getValue());
                app.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    private byte[] read(String uuid) {
        if (uuid.equals(PoolPodzGattAttributes.TEMP_AND_BATTERY)) {
            return new byte[]{(byte) temperatureF, (byte) battery};
        } else if (uuid.equals(PoolPodzGattAttributes.DEVICE_NAME)) {
            return name.getBytes(StandardCharsets.US_ASCII);
        } else if (uuid.equals(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT)) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(getSecondsSinceMidnight()).array();
        } else if (uuid.equals(PoolPodzGattAttributes.HOURLY_HISTORY)) {
            return page(hourly, hourlyPage);
        } else if (uuid.equals(PoolPodzGattAttributes.DAILY_HISTORY)) {
            return page(daily, dailyPage);
        }
        return new byte[0];
    }

    /** The page index, then the [high, low] pairs of entries 9p to 9p+8, oldest first. */
    private static byte[] page(List<int[]> history, int page) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(page);
        // With 24 hourly entries, page 2 covers indexes 18 to 23 and gives 13 bytes: the index,
        // then six pairs. Page 3 or later gives only the index byte.
        for (int i = page * PAGE_SIZE; i < Math.min(history.size(), (page + 1) * PAGE_SIZE); i++) {
            bytes.write(history.get(i)[0]);
            bytes.write(history.get(i)[1]);
        }
        return bytes.toByteArray();
    }

    private void write(String uuid, byte[] value) {
        if (uuid.equals(PoolPodzGattAttributes.DEVICE_NAME)) {
            name = new String(value, StandardCharsets.US_ASCII);
            shadowOf(device).setName(name);
        } else if (uuid.equals(PoolPodzGattAttributes.SECONDS_SINCE_MIDNIGHT)) {
            setSecondsSinceMidnight(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt());
        } else if (uuid.equals(PoolPodzGattAttributes.HOURLY_HISTORY)) {
            hourlyPage = value[0] & 0xFF;
        } else if (uuid.equals(PoolPodzGattAttributes.DAILY_HISTORY)) {
            dailyPage = value[0] & 0xFF;
        } else if (uuid.equals(PoolPodzGattAttributes.GENERIC_COMMAND) && value[0] == 0x01) {
            hourly.clear();
            daily.clear();
        }
    }
}
