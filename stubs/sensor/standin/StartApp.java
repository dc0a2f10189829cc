/*
 * The start: Robolectric is the host that runs the app here. It does the host's part (Bluetooth on,
 * coarse location granted, two sensor stand-ins and one other device in the air), starts
 * MainActivity as Android would, scans, taps the first sensor, opens the screen MainActivity asked
 * for, prints what the screens show and writes pictures of them into target/screens/.
 * Run it with: mvn test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.melnovex.pooltempsensor.MainActivity;
import com.melnovex.pooltempsensor.PoolTempSensorActivity;
import com.melnovex.pooltempsensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorStandIn pool = new SensorStandIn("AA:BB:CC:DD:EE:01", "Pool", 78, 87);
        SensorStandIn spa = new SensorStandIn("AA:BB:CC:DD:EE:02", "Spa", 101, 64);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:03");
        shadowOf(other).setName("Heart Rate Strap");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.scanButton).performClick();
        pool.advertise();
        SensorStandIn.advertise(other, SensorStandIn.scanRecord(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")));
        spa.advertise();
        idle();
        System.out.println("Main screen: " + text(main, R.id.tvVersion) + ", button " + text(main, R.id.scanButton));
        ListView devices = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < devices.getChildCount(); i++) {
            System.out.println("  row " + i + ": " + text(devices.getChildAt(i), android.R.id.text1)
                    + " " + text(devices.getChildAt(i), android.R.id.text2));
        }
        picture(main, "main");

        devices.performItemClick(devices.getChildAt(0), 0, 0);
        PoolTempSensorActivity sensor = Robolectric.buildActivity(PoolTempSensorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        System.out.println("Sensor screen: " + text(sensor, R.id.tvName) + ", " + text(sensor, R.id.tvConnectionState)
                + ", " + text(sensor, R.id.tvTemperature) + ", " + text(sensor, R.id.tvBattery));
        picture(sensor, "sensor");
        TabLayout tabs = (TabLayout) sensor.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            idle();
            LineChart chart = (LineChart) sensor.findViewById(R.id.lineChart);
            System.out.println("  tab " + tabs.getTabAt(i).getText() + ": \"" + chart.getDescription() + "\", "
                    + chart.getData().getDataSets().get(0).getEntryCount() + " points a line");
            picture(sensor, "tab" + i);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws when the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
