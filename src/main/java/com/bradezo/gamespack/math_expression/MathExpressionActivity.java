/*
 * Hosts a home menu and a game area in one layout and swaps their visibility rather than opening
 * other screens. The easy, medium and hard buttons start a fresh GameView with complexity 3, 4 or
 * 5, destroying any previous one. currentScreen records which layout is showing and decides what
 * the back button does: from the game it returns home, and from home it asks for confirmation
 * before finishing. Pausing the activity pauses the game view, while resuming does nothing extra.
 */
package com.bradezo.gamespack.math_expression;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import f3.ViewIds;
import f3.LayoutIds;
import f3.StringIds;

public class MathExpressionActivity extends AppCompatActivity implements View.OnClickListener {
    private Screen currentScreen = Screen.Home;
    private LinearLayout homeLayout;
    private LinearLayout gameLayout;
    private GameView gameView;

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(StringIds.exitPrompt)
                .setPositiveButton(StringIds.exitConfirm, (dialog, which) -> confirmExit(dialog, which))
                .setNegativeButton(StringIds.exitCancel, (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    private void startGame(int complexity) {
        currentScreen = Screen.Game;
        homeLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);

        // The previous game view is destroyed and dropped before a new one replaces it, so each
        // start begins a fresh game.
        if (gameView != null) {
            gameView.destroy();
            gameView = null;
        }

        gameView = new GameView(this, complexity);
        // Clears the old view from the container so it holds only the new game view.
        gameLayout.removeAllViews();
        gameLayout.addView(gameView);
    }

    private void confirmExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.finish();
    }

    /**
     * Static because it uses no activity state; cancelling only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (currentScreen == Screen.Home) {
            showExitDialog();
        } else if (currentScreen == Screen.Game) {
            // Returning home only hides the game layout; the game view is neither paused nor
            // destroyed here and is replaced on the next start.
            currentScreen = Screen.Home;
            homeLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.easyButton) {
            startGame(3);
        } else if (id == ViewIds.mediumButton) {
            startGame(4);
        } else if (id == ViewIds.hardButton) {
            startGame(5);
        } else if (id == ViewIds.exitButton) {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMathExpression);
        homeLayout = findViewById(ViewIds.homeLayout);
        gameLayout = findViewById(ViewIds.gameLayout);

        Button btnEasy = findViewById(ViewIds.easyButton);
        Button btnMed = findViewById(ViewIds.mediumButton);
        Button btnHard = findViewById(ViewIds.hardButton);
        Button btnExit = findViewById(ViewIds.exitButton);

        btnEasy.setOnClickListener(this);
        btnMed.setOnClickListener(this);
        btnHard.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(gameView != null) {
            gameView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
