package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BoardLayoutTest {

    // The deal fills every place with a tile of the shuffled four of each type: no more, no fewer,
    // and no two tiles of a layer on the same squares.
    @Test
    public void everyLayoutHoldsFourTilesOfEachType() {
        for (int level = 0; level < BoardLayout.layouts.length; level++) {
            BoardLayout layout = new BoardLayout(null, level);
            int count = 0;
            for (int z = 0; z < layout.getLevels(); z++)
                for (int r = 0; r < layout.getRowExtent(); r++)
                    for (int c = 0; c < layout.getColumnExtent(); c++)
                        if (layout.hasTile(z, r, c)) {
                            count++;
                            // A tile covers two rows and two columns from its anchor, so no anchor
                            // may sit in the last row or column.
                            assertFalse(r > layout.getRowExtent() - 2 || c > layout.getColumnExtent() - 2);
                            // An anchor within one step of another on the same layer would share a
                            // square. For example, (3,4) covers rows 3–4 and columns 4–5, as does
                            // any anchor from (2,3) to (4,5).
                            for (int i = Math.max(0, r - 1); i <= r + 1 && i < layout.getRowExtent(); i++)
                                for (int j = Math.max(0, c - 1); j <= c + 1 && j < layout.getColumnExtent(); j++)
                                    assertFalse((i != r || j != c) && layout.hasTile(z, i, j));
                        }
            // Every type is dealt exactly four times.
            assertEquals("level " + level, 4 * BoardLayout.tileTypes, count);
        }
    }
}
