/*
 * Hosts the sum game. When the layout is inflated, it creates the game view and adds it to the
 * game container. It then forwards the fragment's pause to the view's pause and the fragment's
 * destroy to the view's destroy.
 */
package b4;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;
import com.bradezo.gamespack.sum_game.GameView;

import e3.Scene;
import f3.LayoutIds;
import f3.ViewIds;

// The scene of the sum game: holds its game view, and pauses and frees it with the scene.
public class GameScene extends Scene {
    private BaseSurfaceViewFPS gameView;

    public static Scene newInstance(Bundle arg) {
        GameScene f = new GameScene();
        if (arg != null) {
            f.setArguments(arg);
        }
        return f;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.gameScene;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gameView is still null if the fragment is paused or destroyed before onViewReady ran.
        if (gameView != null) {
            gameView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameView != null) {
            gameView.pause();
        }
    }

    protected BaseSurfaceViewFPS createGameView() {
        // The view is built with the first two entries of GameConfig.gridSize, which must
        // therefore hold at least two values.
        return new GameView(getContext(), GameConfig.gridSize[0], GameConfig.gridSize[1]);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        LinearLayout linearLayout = view.findViewById(ViewIds.gameContainer);
        gameView = createGameView();
        // The view is added to the container looked up by ViewIds.gameContainer, so the scene's
        // layout must contain a LinearLayout with that id.
        linearLayout.addView(gameView);
    }
}
