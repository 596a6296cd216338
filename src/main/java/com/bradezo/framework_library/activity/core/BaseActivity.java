package com.bradezo.framework_library.activity.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import e3.Scene;

/**
 * An activity that shows its screens as scenes in one container.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getThemeResId() != 0) {
            setTheme(getThemeResId());
        }
        super.onCreate(savedInstanceState);
    }

    // The id of the view the scenes are shown in.
    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    // Shows the first scene.
    public void showScene(Scene scene) {
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), scene)
                .commit();
    }

    // Shows a scene over the current one; closeScene() goes back.
    public void openScene(Scene scene) {
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), scene)
                .addToBackStack(null)
                .commit();
    }

    // Goes back to the scene before, or ends the activity at the first one.
    public void closeScene() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
