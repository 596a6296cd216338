/*
 * Launcher game screen that opens on the hexagon menu scene and keeps the display in portrait,
 * following the sensor between upright and upside-down.
 */
package com.bradezo.gamespack.hexagon;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.hexagon.HexagonMenuFragment;
import e3.Scene;

public class Hexagon extends HexagonActivity {

    @Override
    protected Scene createScene() {
        return HexagonMenuFragment.newInstance(null);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}
