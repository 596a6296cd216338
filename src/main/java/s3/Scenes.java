package s3;

import android.os.Bundle;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;
import com.bradezo.gamespack.puzzle2248.GameView;

import e3.Scene;

// The scenes of the 2248 game.
public abstract class Scenes {

    public static Scene create(Bundle arg) {
        GameScene f = new GameScene();
        if (arg != null) {
            f.setArguments(arg);
        }
        return f;
    }

    // Holds the game view, as the sum game's scene does.
    public static class GameScene extends b4.GameScene {

        @Override
        protected BaseSurfaceViewFPS createGameView() {
            return new GameView(getContext(), GameDefaults.DEFAULTS[0], GameDefaults.DEFAULTS[1], GameDefaults.DEFAULTS[2]);
        }
    }
}
