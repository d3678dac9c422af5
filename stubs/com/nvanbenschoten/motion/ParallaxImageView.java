// Stand-in for the ParallaxImageView of the com.nvanbenschoten.motion library, which no registry
// here serves: a small working replacement with only what the app calls.
package com.nvanbenschoten.motion;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image, scaled to cover the view with a margin, shifts with the device's tilt
 * while the rotation sensor is registered.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {

    /** How far the image may move, as a share of the view, at a tilt of 90 degrees. */
    private static final float MAX_SHIFT = 0.05f;

    private SensorManager sensorManager;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void registerSensorManager() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensorManager() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // roll moves the image sideways, pitch up and down
        shift(tilt(orientation[2]), tilt(orientation[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static float tilt(float radians) {
        return Math.max(-1f, Math.min(1f, radians / (float) (Math.PI / 2)));
    }

    private void shift(float x, float y) {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = (1 + 2 * MAX_SHIFT) * Math.max((float) width / drawable.getIntrinsicWidth(),
                (float) height / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - scale * drawable.getIntrinsicWidth()) / 2 + x * MAX_SHIFT * width,
                (height - scale * drawable.getIntrinsicHeight()) / 2 + y * MAX_SHIFT * height);
        setImageMatrix(matrix);
    }
}
