/*
 * Hosts the sum game full screen in portrait. onCreate hides the title and system bars, then sets
 * the layout. It shows a new GameScene only on a fresh start. It then posts a callback that runs
 * onReady once the ActivityHelper ready and enabled flags are both set.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import b3.ActivityHelper;

import b4.GameScene;

import com.bradezo.framework_library.activity.core.BaseActivity;

import e3.Scene;

import f3.LayoutIds;
import f3.ViewIds;

public class SumActivity extends BaseActivity {
    private FrameLayout contentFrame;

    protected int getLayoutResId() {
        return LayoutIds.activitySum;
    }

    @Override
    protected int getFragmentContainerId() {
        return ViewIds.fragmentContainer;
    }

    protected Scene createScene() {
        // The scene is created with a null argument.
        return GameScene.newInstance(null);
    }

    protected void handleIntent(Intent launchIntent) {
    }

    private void onReady() {
    }

    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        View decor = this.getWindow().getDecorView();
        // Hides the status bar and lays content out as if the bars were hidden, so the game can
        // use the full screen height.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void onLayoutReady() {
        if (ActivityHelper.ready && ActivityHelper.enabled) {
            this.onReady();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Window features must be requested before setContentView, which follows below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(this.getLayoutResId());
        if (this.getIntent() != null) {
            this.handleIntent(this.getIntent());
        }

        // Only a fresh start creates a scene; when saved state exists, none is created here.
        if (savedInstanceState == null) {
            Scene fragment = this.createScene();
            if (fragment != null) {
                this.showScene(fragment);
            }
        }

        this.contentFrame = this.findViewById(ViewIds.contentFrame);
        // View.post queues onLayoutReady on the UI thread to run after onCreate returns.
        this.contentFrame.post(() -> this.onLayoutReady());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
