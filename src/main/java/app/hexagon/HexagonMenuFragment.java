/*
 * Shows three board-size buttons. A click maps the button's id to a game mode of 5, 6 or 7, packs
 * that mode into arguments through the game fragment's builder, and opens the game fragment as a
 * new scene.
 */
package app.hexagon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradezo.framework_library.activity.core.BaseActivity;

import e3.Scene;

import f3.LayoutIds;
import f3.ViewIds;

public class HexagonMenuFragment extends Scene implements View.OnClickListener {

    public static HexagonMenuFragment newInstance(Bundle arguments) {
        HexagonMenuFragment fragment = new HexagonMenuFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.HEXAGON_MENU;
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = getBaseActivity();
        int gameMode;

        final int id = v.getId();
        if (id == ViewIds.BUTTON_SMALL) {
            gameMode = 5;
        } else if (id == ViewIds.BUTTON_MEDIUM) {
            gameMode = 6;
        } else if (id == ViewIds.BUTTON_LARGE) {
            gameMode = 7;
        } else {
            // Clicks from any view other than the three buttons open nothing.
            return;
        }

        // buildArguments also records this mode in the game fragment's static currentMode field.
        Bundle arguments = HexagonGameFragment.buildArguments(activity, gameMode);
        openScene(HexagonGameFragment.newInstance(arguments));
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        Button small = view.findViewById(ViewIds.BUTTON_SMALL);
        Button medium = view.findViewById(ViewIds.BUTTON_MEDIUM);
        Button large = view.findViewById(ViewIds.BUTTON_LARGE);

        // This fragment handles all three clicks itself; onClick tells them apart by view id.
        small.setOnClickListener(this);
        medium.setOnClickListener(this);
        large.setOnClickListener(this);
    }
}
