/*
 * Base full-screen game activity. On create, it drops the title bar, hides the system UI, inflates
 * the game layout, passes on the launch intent, and on a first launch shows the scene its subclass
 * builds. It then posts a check of two readiness flags in ActivityHelper.
 */
package com.bradezo.gamespack.hexagon;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradezo.framework_library.activity.core.BaseActivity;

import b3.ActivityHelper;
import e3.Scene;
import f3.LayoutIds;
import f3.ViewIds;

public abstract class HexagonActivity extends BaseActivity {

    private FrameLayout gameLayout;

    /**
     * Called only from the post queued in onCreate, so flags that become true after that check do
     * not reach onGameReady through this path.
     */
    private void startWhenReady() {
        if(ActivityHelper.isEngineReady && ActivityHelper.isAssetsReady)
            onGameReady();
    }

    private void onGameReady() {
    }

    protected int getLayoutResId() {return LayoutIds.GAME_SCREEN;}

    protected void handleIntent(Intent intent) {
    }

    public void hideSystemUi() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Hides the status bar and lays the content out as if the bars were absent, so the layout
        // does not jump when they reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    @Override
    public int getThemeResId() { return ViewIds.THEME; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());
        if (getIntent() != null) {
            handleIntent(getIntent());
        }
        // When the activity is recreated from saved state, no new scene is built or shown.
        if (savedInstanceState == null) {
            Scene scene = createScene();
            if (scene != null) {
                showScene(scene);
            }
        }

        gameLayout = findViewById(ViewIds.GAME_LAYOUT);
        // Queued on the UI thread, so the readiness check runs only after onCreate has returned.
        gameLayout.post(() -> {
            startWhenReady();
        });
    }
    /**
     * Returning null leaves the layout without a starting scene.
     */
    protected abstract Scene createScene();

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
