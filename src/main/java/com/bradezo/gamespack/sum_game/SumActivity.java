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

    protected Scene createFragment() {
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
        decor.setSystemUiVisibility(3332);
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
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(this.getLayoutResId());
        SumActivity activity = this;
        if (this.getIntent() != null) {
            this.handleIntent(this.getIntent());
        }

        if (savedInstanceState == null) {
            Scene fragment = this.createFragment();
            if (fragment != null) {
                this.showScene(fragment);
            }
        }

        this.contentFrame = (FrameLayout) this.findViewById(ViewIds.contentFrame);
        this.contentFrame.post(() -> activity.onLayoutReady());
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
