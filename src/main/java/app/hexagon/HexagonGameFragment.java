package app.hexagon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import b3.ActivityHelper;

import com.bradezo.framework_library.activity.core.BaseActivity;

import e3.Scene;

import f3.GameSettings;
import f3.LayoutIds;
import f3.StringIds;
import f3.ViewIds;

// Fragment which manages the game board view and score UI for the hexagon puzzle screen.
public class HexagonGameFragment extends Scene implements HexagonGameListener, ActivityHelper.ActivityCallback {
    private static int currentMode; // Mode of the last built arguments.
    private int gameMode; // Mode id passed in arguments; used to construct preference keys.

    private TextView scoreView; // Current score display.
    private TextView bestScoreView; // Best-score display.

    private int bestScore; // Highest score persisted for this mode.
    private LinearLayout boardContainer;

    // Load best score from preferences for current mode.
    private int loadBestScore() {
        // The key must match saveBestScore, for example "HexagonBestScore6"; 0 when nothing is
        // stored.
        return GameSettings.preferences.getInt("HexagonBestScore" + gameMode, 0);
    }

    // Construct the game board view with the configured board size.
    private void showBoard() {
        BaseActivity mActivity = getBaseActivity();
        // The game mode is passed as the board radius. A new view also starts a new score and a
        // new game-over flag.
        HexagonBoardView gamePanel = new HexagonBoardView(mActivity, gameMode);
        gamePanel.setGameListener(this);
        boardContainer.removeAllViews();
        boardContainer.addView(gamePanel);
    }

    private void onRestartConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the current score is reset; bestScore is kept.
        setScoreText(0);
        showBoard();
    }

    private void onQuitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeScene();
    }

    // Arguments builder for launching the scene with an initial game mode argument.
    public static Bundle buildArguments(Context context, int gameMode) {
        currentMode = gameMode;
        Bundle argument = new Bundle();
        argument.putInt("GAME_MODE", gameMode);
        return argument;
    }

    public static HexagonGameFragment newInstance(Bundle arguments) {
        HexagonGameFragment fragment = new HexagonGameFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    // Save best score into preferences under the mode-specific key.
    private void saveBestScore(int newBest) {
        GameSettings.editor.putInt("HexagonBestScore" + gameMode, newBest);
        // commit() writes synchronously on the calling thread, and it runs each time the best
        // score is beaten.
        GameSettings.editor.commit();
    }

    // Update the best score display text.
    protected void setBestScoreText(int bestScore) {
        if (bestScoreView != null) {
            String bestScoreText = getResources().getText(StringIds.BEST_SCORE_LABEL)
                    + ": " + bestScore;
            bestScoreView.setText(bestScoreText);
        }
    }

    // Update the current score display text.
    protected void setScoreText(int score) {
        if (scoreView != null) {
            String scoreText = getResources().getText(StringIds.SCORE_LABEL)
                    + ": " + score;
            scoreView.setText(scoreText);
        }
    }

    @Override
    public void onScoreUpdated(int score) {
        setScoreText(score);

        // Update best score if the new score is higher than the best score.
        if (score > bestScore) {
            bestScore = score;
            saveBestScore(bestScore);
        }

        setBestScoreText(bestScore);
    }

    // Called when no moves remain: report game over through activity helper.
    @Override
    public void onNoMovesLeft() {
        // The game-over flow goes through the helper set up in onViewReady with this fragment as
        // callback.
        ActivityHelper.show(getBaseActivity());
    }

    // Show a game over dialog with Restart / Quit options.
    @Override
    public void onMessage(String message) {
        BaseActivity activity = getBaseActivity();
        Dialog gameOverDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(StringIds.GAME_OVER_TITLE))
                .setMessage(getString(StringIds.GAME_OVER_MESSAGE))
                .setPositiveButton(getString(StringIds.RESTART_BUTTON), (di, w) -> onRestartConfirmed(di, w))
                .setNegativeButton(getString(StringIds.QUIT_BUTTON), (di, w) -> onQuitConfirmed(di, w))
                .create();

        gameOverDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the player has to choose Restart or Quit.
        gameOverDialog.setCancelable(false);
        gameOverDialog.show();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.HEXAGON_GAME;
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

    // Initialize fragment UI: read mode from args, load best score and display the board.
    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null)
            gameMode = arguments.getInt("GAME_MODE", 6);

        scoreView = view.findViewById(ViewIds.SCORE_VIEW);
        bestScoreView = view.findViewById(ViewIds.BEST_SCORE_VIEW);
        boardContainer = view.findViewById(ViewIds.BOARD_CONTAINER);

        setScoreText(0);
        // Must come after gameMode is read, since the preference key depends on it.
        bestScore = loadBestScore();
        setBestScoreText(bestScore);

        // The helper is set up before the board exists so a no-moves report always has it ready.
        ActivityHelper.init(getBaseActivity(), this);
        showBoard();
    }
}
