/*
 * Detects shakes from the accelerometer and, once installed, opens a DroidDialog showing a log
 * file on each shake. The eager singleton is built without a context and only serves
 * InstallEasyShowLog. That method creates a second instance with the current activity on the UI
 * thread, and its constructor registers it as a sensor listener at game rate. onSensorChanged
 * turns throttled readings into a speed score, tallies fast readings against slow ones, and calls
 * the listener with a cooldown between shakes.
 */
package com.weltara.sdk.deviceutils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.weltara.sdk.tools.ActivityUtil;

public class SensorManagerHelper implements SensorEventListener {

    /**
     * Time of the last processed reading. Because it starts at 0, the first interval is huge and
     * its speed small.
     */
    private long lastUpdateTime;
    /**
     * Time of the last shake callback; the 500 ms cooldown is measured from it.
     */
    private long lastShakeUpdateTime;
    private float lastX, lastY, lastZ;

    private static SensorManagerHelper mInstance = new SensorManagerHelper();

    private OnShakeListener onShakeListener;
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    private static final int UPTATE_INTERVAL_TIME = 50;
    private static final int SPEED_SHRESHOLD = 5000;

    private int iShakeCount = 0;

    /**
     * The instance that actually listens; non-null means installation has already run.
     */
    private static SensorManagerHelper sensorHelper = null;

    private SensorManagerHelper(){

    }

    public static SensorManagerHelper getInstance() {

        return mInstance;
    }

    // 摇动设备时显示日志对话框
    public void InstallEasyShowLog(final String sLogPath)
    {
        if (sensorHelper != null)
        {
            return;
        }

        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                sensorHelper = new SensorManagerHelper(ActivityUtil.getInstance().getCurrentActivity());

                sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {

                    @Override
                    public void onShake() {
                        // Each shake reads the file afresh and builds a new dialog that neither
                        // the back key nor an outside touch can cancel.
                        new DroidDialog.Builder(ActivityUtil.getInstance().getCurrentActivity())
                                .readFile(sLogPath)
                                .cancelable(false, false)
                                .show();
                    }
                });
            }
        });
    }

    public SensorManagerHelper(Context c) {
        context = c;
        start();
    }

    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer, nothing is registered and no shakes are
        // reported.
        if (sensorManager != null) {
            // 获得加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Readings closer than 50 ms to the last processed one are dropped.
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // Change per millisecond, scaled by 10000. A change of magnitude 30 over 60 ms gives 30 /
        // 60 * 10000 = 5000, exactly the threshold.
        double speed = Math
                .sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;

        if (speed >= SPEED_SHRESHOLD) {
            iShakeCount++;
        }
        // Readings between 500 and 5000 leave the count unchanged, and the count is clamped at
        // zero below.
        if (speed < 500){
            iShakeCount--;
        }
        if (iShakeCount <= 0){
            iShakeCount = 0;
        }

        // Fires only when fast readings outnumber slow ones by five and at least 500 ms have
        // passed since the last shake.
        if (iShakeCount >= 5 && currentUpdateTime - lastShakeUpdateTime >= 500){
            onShakeListener.onShake();
            iShakeCount = 0;
            lastShakeUpdateTime = currentUpdateTime;
        }
        // Holds the count at zero during the cooldown, so motion right after a shake cannot
        // trigger another.
        if(currentUpdateTime - lastShakeUpdateTime < 500){
            iShakeCount = 0;
        }
    }

    public interface OnShakeListener {
        public void onShake();
    }
}
