package s3;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bradezo.gamespack.puzzle2248.GameView;

import e3.Scene;
import f3.LayoutIds;
import f3.ViewIds;

// The scenes of the 2248 game.
public abstract class Scenes {

    public static Scene create(Bundle arg) {
        GameScene f = new GameScene();
        if (arg != null) {
            f.setArguments(arg);
        }
        return f;
    }

    // Holds the game view.
    public static class GameScene extends Scene {
        private GameView gameView;

        @Override
        protected int getLayoutResId() {
            return LayoutIds.gameScene;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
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

        @Override
        protected void onViewReady(View view, Bundle savedInstanceState) {
            LinearLayout linearLayout = view.findViewById(ViewIds.gameContainer);
            gameView = new GameView(getContext(), GameDefaults.DEFAULTS[0], GameDefaults.DEFAULTS[1], GameDefaults.DEFAULTS[2]);
            linearLayout.addView(gameView);
        }
    }
}
