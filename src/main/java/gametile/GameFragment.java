/*
 * Hosts a GameBoard inside a layout container and forwards pause and destroy to it. setupView
 * builds the board from a GAME_MODE argument. createArguments produces the bundle that newInstance
 * attaches and that setupView later reads.
 */
package gametile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import f3.LayoutIds;
import f3.ViewIds;
import e3.Scene;

public class GameFragment extends Scene {
    private GameBoard gameBoard;


    public static Bundle createArguments(int num) {
        Bundle arg = new Bundle();
        arg.putInt("GAME_MODE", num);
        return arg;
    }

    public static GameFragment newInstance(Bundle arg) {
        GameFragment f = new GameFragment();
        if (arg != null) {
            f.setArguments(arg);
        }
        return f;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.game;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gameBoard stays null until setupView runs, so lifecycle calls before that skip the
        // board.
        if (gameBoard != null) {
            gameBoard.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameBoard != null) {
            gameBoard.pause();
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        LinearLayout linearLayout = view.findViewById(ViewIds.gameContainer);
        Bundle arg = getArguments();
        int num = 5;
        if (arg != null) {
            // The mode defaults to 5 both when no arguments were set and when the key is absent.
            num = arg.getInt("GAME_MODE", 5);
        }
        gameBoard = new GameBoard(getContext(), num);
        linearLayout.addView(gameBoard);
    }
}
