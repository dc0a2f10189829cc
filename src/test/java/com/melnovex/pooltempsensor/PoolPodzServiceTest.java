/*
 * Tests PoolPodzService against the sensor at ADDRESS: connection states, decoded reads, writes
 * that change later reads, history pages, queue order and behaviour after close(). setUp starts
 * MainActivity so that the application binds the service, then registers one listener that records
 * each callback as a short string in heard. Assertions follow the calls with no further looper
 * idling, so each queued operation and its callback must have finished by the time the calls
 * return.
 */
package com.melnovex.pooltempsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melnovex.pooltempsensor.app.MelnoVexApplication;
import com.melnovex.pooltempsensor.utility.PoolPodzGattAttributes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class PoolPodzServiceTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * Each callback appends one string, such as 78F 87% or hourly 2 80/77, in arrival order.
     */
    private final List<String> heard = new ArrayList<>();
    private IPoolPodzService service;
    private SensorStandIn sensor;
    /**
     * One-shot hook run from inside the next name callback, used to queue work while a command is
     * still in flight.
     */
    private Runnable afterName;

    @Before
    public void setUp() {
        MelnoVexApplication app = (MelnoVexApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        service = app.getPoolPodzService();
        sensor = new SensorStandIn(ADDRESS, "Pool", 78, 87);
        service.addListener(new PoolPodzService.PoolPodzListener() {
            public void connectionStateChanged(PoolPodzService.ConnectionState state) {
                heard.add(state.name());
            }

            public void tempAndBatteryRead(int tempF, int battery) {
                heard.add(tempF + "F " + battery + "%");
            }

            public void deviceNameRead(String name) {
                heard.add(name);
                Runnable then = afterName;
                // Cleared before running, so names read by the hook itself do not run it again.
                afterName = null;
                if (then != null) {
                    then.run();
                }
            }

            public void hourlyHistoryRead(HistoricData history) {
                heard.add("hourly " + page(history));
            }

            public void dailyHistoryRead(HistoricData history) {
                heard.add("daily " + page(history));
            }

            public void secondsSinceMidnightRead(int seconds) {
                heard.add(seconds + "s");
            }
        });
    }

    private static String page(HistoricData history) {
        // Formats a page as its index followed by its high/low pairs, for example 13 81/75 80/75.
        StringBuilder page = new StringBuilder(Integer.toString(history.getIndex()));
        for (HistoricData.HighLow highLow : history.getHighLow()) {
            page.append(' ').append(highLow.high).append('/').append(highLow.low);
        }
        return page.toString();
    }

    private void connect() {
        service.connect(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        // Connection events are cleared so each test sees only the effects of its own calls.
        heard.clear();
    }

    @Test
    public void connectDiscoversTheSixCharacteristicsAndDisconnectReportsIt() {
        service.connect(ADDRESS);
        // CONNECTING is reported during connect() itself; the later states arrive when the looper
        // is idled.
        assertEquals(PoolPodzService.ConnectionState.CONNECTING, service.getConnectionState());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("CONNECTING", "CONNECTED", "SERVICES_DISCOVERED"), heard);
        // The map must hold exactly the six characteristics of the custom service, including the
        // generic command one.
        assertEquals(6, service.getCharacteristics().size());
        assertTrue(service.getCharacteristics().containsKey(PoolPodzGattAttributes.GENERIC_COMMAND));

        service.disconnect();
        // The state must already be DISCONNECTED when disconnect() returns, with that event fourth
        // in heard.
        assertEquals(PoolPodzService.ConnectionState.DISCONNECTED, service.getConnectionState());
        assertEquals("DISCONNECTED", heard.get(3));
    }

    @Test
    public void readsReachTheListenerDecoded() {
        connect();
        // 45296 seconds is 12:34:56.
        sensor.setSecondsSinceMidnight(45296);

        service.readTempAndBattery();
        service.readDeviceName();
        service.readSecondsSinceMidnight();

        // Three reads queued back to back answer in queue order.
        assertEquals(Arrays.asList("78F 87%", "Pool", "45296s"), heard);
    }

    @Test
    public void setsChangeWhatTheSensorAnswersNext() {
        connect();

        service.setDeviceName("Deck");
        service.setSecondsSinceMidnight(3600);
        // Write callbacks add nothing to heard; after command 0x01, hourly page 0 comes back with
        // its index and no pairs.
        service.setGenericCommand((byte) 0x01);
        service.readDeviceName();
        service.readSecondsSinceMidnight();
        service.setHourlyHistory((byte) 0);
        service.readHourlyHistory();

        assertEquals(Arrays.asList("Deck", "3600s", "hourly 0"), heard);
        assertEquals("Deck", sensor.getName());
    }

    @Test
    public void historyPagesCarryTheirIndexAndPairs() {
        connect();

        service.setHourlyHistory((byte) 2);
        service.readHourlyHistory();
        service.setDailyHistory((byte) 13);
        service.readDailyHistory();

        // Page 2 carries six pairs and page 13 three; each index is echoed back ahead of its
        // pairs.
        assertEquals(Arrays.asList("hourly 2 80/77 81/76 78/75 79/77 80/76 81/75", "daily 13 81/75 80/75 81/75"), heard);
    }

    @Test
    public void operationsQueuedWhileOneRunsCompleteInOrderEachWithItsOwnBytes() {
        connect();
        // Queued from inside the first name callback, while that read still counts as running: the
        // four commands must wait and then run in order, each write sending its own name, giving B
        // then C rather than C twice.
        afterName = () -> {
            service.setDeviceName("B");
            service.readDeviceName();
            service.setDeviceName("C");
            service.readDeviceName();
        };

        service.readDeviceName();

        assertEquals(Arrays.asList("Pool", "B", "C"), heard);
    }

    @Test
    public void nothingRunsOnAClosedConnectionAndTheNextConnectionStartsAfresh() {
        connect();
        // The rename is issued on a closed connection, as is the temperature read after the second
        // close; neither may leave a trace.
        service.close();
        service.setDeviceName("Deck");
        connect();
        service.close();
        service.readTempAndBattery();
        connect();

        service.readDeviceName();

        // Only the final name read is heard, and the name is still Pool, so the rename never
        // reached the sensor.
        assertEquals(Arrays.asList("Pool"), heard);
    }
}
