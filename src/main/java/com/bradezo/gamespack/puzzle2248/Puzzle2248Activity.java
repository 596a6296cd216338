/*
 * Full-screen portrait activity that hosts the game: onCreate sets window options before inflating
 * the layout, creates the first scene only on a fresh launch, and then posts a readiness check to
 * the container view.
 */
package com.bradezo.gamespack.puzzle2248;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import b3.ActivityHelper;

import com.bradezo.framework_library.activity.core.BaseActivity;

import e3.Scene;

import f3.LayoutIds;
import f3.ViewIds;

import s3.Scenes;

public class Puzzle2248Activity extends BaseActivity {
    private FrameLayout container;

    protected int getLayoutResId() {
        return LayoutIds.GAME;
    }

    protected void handleIntent(Intent intent) {
    }

    protected Scene createScene() {
        return Scenes.create(null);
    }

    @Override
    protected int getFragmentContainerId() {
        return ViewIds.ROOT;
    }

    /**
     * Hides the action bar if there is one, and sets immersive full-screen flags so the status and
     * navigation bars stay hidden while the layout uses the whole screen.
     */
    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().getDecorView().
                setSystemUiVisibility(0
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());

        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // The scene is created only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Scene scene = createScene();
            if (scene != null) {
                showScene(scene);
            }
        }

        container = findViewById(ViewIds.CONTAINER);

        // The runnable runs on the container's message queue after this setup, and onReady is
        // called only if both ActivityHelper flags are true at that moment.
        container.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityHelper.ready && ActivityHelper.visible) {
                    onReady();
                }
            }
        });// END container.post()
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onReady() {
    }

    private void releaseResources() {
    }
}
