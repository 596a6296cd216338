package app.hexagon;

import android.content.Context;

import f3.ColorIds;
import f3.GameSettings;

// One position of the board or of a piece; blank where there is no hexagon.
public class HexagonCell {
    private final boolean blank; // No hexagon at this position.
    private final boolean dark; // Position on the gap parity of its grid.
    private GameSettings.CellState state = GameSettings.CellState.STATE_NO_COLOR;
    private int color;

    public HexagonCell(boolean blank, boolean dark) {
        this.blank = blank;
        this.dark = dark;
    }

    public boolean isBlank() {
        return blank;
    }

    public boolean isDark() {
        return dark;
    }

    // A placed hexagon, also while its line is being cleared.
    public boolean isFilled() {
        return state == GameSettings.CellState.STATE_HAS_COLOR || state == GameSettings.CellState.STATE_NEED_ELIMINATE;
    }

    public GameSettings.CellState getState() {
        return state;
    }

    public void setState(GameSettings.CellState state) {
        this.state = state;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // Empty the cell.
    public void refresh(Context context) {
        state = GameSettings.CellState.STATE_NO_COLOR;
        color = context.getResources().getColor(ColorIds.hexagonEmpty);
    }
}
