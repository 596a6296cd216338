/*
 * Draws the puzzle grid and moves its tiles. initBoard reads the grid size, picture and screen
 * metrics from Puzzle8Main's static fields and sizes the board. splitImage then cuts the scaled
 * picture into one bitmap per cell, wraps each in a Tile and shuffles them. Each slot of tiles
 * keeps its screen position, and a move trades tile objects between slots. isAdjacentToBlank both
 * tests a move and records the gap's slot in blankPos, which shuffle and onTouchEvent then use.
 * After each finger lift the board is checked, and Puzzle8Main.solved is set when every tile is
 * home.
 */
package com.bradezo.gamespack.puzzle8;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import b3.Tile;

import f3.GameSettings;

import java.util.Objects;

public class Puzzle8View extends android.view.View
// Displays the sliding puzzle board and handles tile moves.
{
    int[] pixels;
    int[] tilePixels;
    /**
     * blankId is the tile index treated as the gap (tileCount - 1). blankPos is the array slot
     * where isAdjacentToBlank last found that gap.
     */
    int rows, columns, tileCount, blankId, tileWidth, tileHeight, blankPos, boardWidth;
    static int boardHeight;
    Bitmap[] tileBitmaps;
    private Tile[] tiles;
    private Point[] tileOrigins, tileHomes;
    java.util.Random random;
    public static final ThreadLocal contextHolder = new ThreadLocal();

    /**
     * True when every tile's coordinates equal its home coordinates. A null array or tile, as
     * after recycle, counts as unsolved.
     */
    private boolean isSolved() {
        try {
            for (int i = 0; i < tileCount; i++) {
                Tile tile = tiles[i];
                if (tile.getX() != tile.getHomeX() ||
                        tile.getY() != tile.getHomeY()) {
                    return false;
                }
            }
            return true;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * Scales the picture to exactly boardWidth by boardHeight, copies it into pixels, then cuts
     * out each cell one row at a time. If the picture cannot be decoded nothing is built, and any
     * exception leaves the board partly built.
     */
    private void splitImage() {
        Tile.reset();
        try {
            Bitmap background = android.graphics.BitmapFactory.decodeResource(
                    getResources(), Puzzle8Main.pictureResId);


            if (background != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(background, boardWidth, boardHeight, true);
                background.recycle();
                background = null;
                bitmap.getPixels(pixels, 0, boardWidth, 0, 0,
                        boardWidth, boardHeight);
                bitmap.recycle();
                bitmap = null;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        int i = (y * columns + x);

                        // Offset of the cell's top-left pixel. With boardWidth 1080 and 360 by 408
                        // tiles, cell (1, 2) starts at 2*408*1080 + 360 = 881640, and each copied
                        // row then moves index on by boardWidth.
                        int index = (y * tileHeight * boardWidth)
                                + (x * tileWidth);

                        // Copy pixels into piece
                        int target = 0;
                        for (int yRow = 0; yRow < tileHeight; yRow++) {
                            System.arraycopy(this.pixels, index,
                                    tilePixels, target, tileWidth);
                            target += tileWidth;
                            index += boardWidth;
                        }
                        tileBitmaps[i] = Bitmap
                                .createBitmap(tilePixels, tileWidth,
                                        tileHeight,
                                        android.graphics.Bitmap.Config.RGB_565);
                        Point locationPoint = new Point();
                        locationPoint.x = x * tileWidth;
                        locationPoint.y = y * tileHeight;
                        tileOrigins[i] = locationPoint;
                        // Origin and home share the same Point object for each cell.
                        tileHomes[i] = locationPoint;
                    }
                }

                // Create all other puzzle pieces
                for (int i = 0; i < tileCount; i++) {
                    tiles[i] = new Tile(tileBitmaps[i], tileOrigins[i],
                            tileHomes[i]);
                }
                // The shuffle starts from the solved layout built above.
                shuffle();
            }  // if bitmap is not null
        } catch (Exception ex) {
            // ignore
        }

    }

    /**
     * Swaps the tile objects in slots oldPos and newPos, then swaps their x and y, so each slot
     * keeps its screen position and only the picture moves. Callers must set blankPos to newPos
     * afterwards.
     */
    private void swapTiles(int oldPos, int newPos) {
        Point location = new Point();

        Tile tile = tiles[oldPos];

        // Swap the tiles in the array
        tiles[oldPos] = tiles[newPos];
        tiles[newPos] = tile;

        // Save locations
        location.x = tiles[oldPos].getX();
        location.y = tiles[oldPos].getY();

        tiles[oldPos].setX(tiles[newPos].getX());
        tiles[oldPos].setY(tiles[newPos].getY());
        tiles[newPos].setX(location.x);
        tiles[newPos].setY(location.y);

    }

    /**
     * Frees the pixel buffers, bitmaps and tiles. Later calls to onDraw, isSolved and
     * isAdjacentToBlank then meet nulls, which they catch.
     */
    public void recycle() {
        pixels = null;
        tilePixels = null;
        tileOrigins = null;
        tileHomes = null;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {

                int i = (y * columns + x);
                if (tileBitmaps[i] != null) {
                    // Reclaim memory
                    tileBitmaps[i].recycle();
                    tileBitmaps[i] = null;
                }
                if (tiles[i] != null) {
                    tiles[i].recycle();
                    tiles[i] = null;
                }
            }
        }
        tileBitmaps = null;
        tiles = null;
        random = null;
    }

    /**
     * Makes 100 legal slides from the solved layout. A random pixel is mapped to its cell. Picks
     * that are not next to the gap, or that fall in the leftover strip right of or below the grid,
     * are rejected by isAdjacentToBlank and retried. For example, y 1634 / 408 = 4 when rows is 4.
     */
    public void shuffle() {
        int slideCount = 0;
        int newPos, oldPos;
        int targetX, targetY;
        while (slideCount < 100) {
            targetX = random.nextInt(boardWidth);
            targetY = random.nextInt(boardHeight);
            // Convert the random point to tile coordinates.
            targetX = targetX / tileWidth;
            targetY = targetY / tileHeight;
            newPos = (targetX + (targetY * columns));
            if (isAdjacentToBlank(targetX, targetY)) {
                oldPos = blankPos;
                swapTiles(oldPos, newPos);
                // Adjust the blank position
                blankPos = (targetX + (targetY * columns));
                slideCount++;
            }
        }
    }

    /**
     * Does nothing until Puzzle8Main.setButton has stored the button. The board height is the
     * screen height minus the button height and the ad height, for example 1920 - 135 - 150 =
     * 1635. With 3 columns and 4 rows on a 1080 px width, integer division gives 360 by 408 tiles
     * and leaves a 3 px strip unused.
     */
    public void initBoard() {
        try {
            if (Puzzle8Main.buttonHolder.get() != null) {
                rows = Puzzle8Main.rows;
                columns = Puzzle8Main.columns;
                tileCount = rows * columns;
                blankId = tileCount - 1;
                tiles = new Tile[tileCount];
                tileOrigins = new Point[tileCount];
                tileHomes = new Point[tileCount];
                tileBitmaps = new Bitmap[tileCount];
                // pictureIndex wraps modulo the image count, so levels past the last image reuse
                // pictures.
                Puzzle8Main.pictureResId = GameSettings.imageIds.get(Puzzle8Main.pictureIndex
                        % GameSettings.imageIds.size());
                View view = (View)Puzzle8Main.buttonHolder.get();
                Objects.requireNonNull(view);
                boardHeight = Puzzle8Main.metrics.heightPixels - view.getLayoutParams().height - Puzzle8Main.adHeight;
                boardWidth = Puzzle8Main.metrics.widthPixels;
                pixels = new int[boardWidth * boardHeight];
                tileWidth = boardWidth/columns;
                tileHeight = boardHeight/rows;
                tilePixels = new int[(tileWidth *tileHeight)];
                splitImage();
            }
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    /**
     * Rejects cells outside the grid first, then checks left, right, above and below in that
     * order. On a match it stores that neighbour's slot in blankPos as a side effect, and callers
     * use it as the swap source.
     */
    boolean isAdjacentToBlank(int x, int y) {
        if (x < 0 || x >= columns || y < 0 || y >= rows)
            return false;
        try {
            if ((x > 0) && (blankId == tiles[x - 1 + (y * columns)].getIndex())) {
                blankPos = x - 1 + (y * columns);
                return true;
            }
            if ((x < (columns - 1))
                    && (blankId == tiles[x + 1 + (y * columns)].getIndex())) {
                blankPos = x + 1 + (y * columns);
                return true;
            }
            if ((y > 0)
                    && (blankId == tiles[x + ((y - 1) * columns)].getIndex())) {
                blankPos = x + ((y - 1) * columns);
                return true;
            }
            if ((y < (rows - 1))
                    && (blankId == tiles[x + ((y + 1) * columns)]
                    .getIndex())) {
                blankPos = x + ((y + 1) * columns);
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public Puzzle8View(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new java.util.Random();
    }

    /**
     * Fills the canvas black and draws every tile except the gap at its own coordinates. Before
     * initBoard, tileCount is 0, so only black is drawn.
     */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        try {
            canvas.drawColor(android.graphics.Color.BLACK);
            for (int i = 0; i < tileCount; i++) {
                Tile tile = tiles[i];
                if (tile.getIndex() != blankId) {
                    canvas.drawBitmap(tile.getBitmap(), tile.getX(),
                            tile.getY(), null);
                }
            }
        } catch (Exception ex) {
            // Ignore
        }
        // Draw whatever is submitted for all non blank tiles.
    }

    /**
     * Slides the touched tile into the blank when they are adjacent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int oldPos, newPos;
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action == MotionEvent.ACTION_UP) {
            // Only a finger lift moves a tile. The pixel is turned into a cell: x 400 with 360 px
            // tiles gives column 1.
            x = x / tileWidth;
            y = y / tileHeight;

            try {
                if (isAdjacentToBlank(x, y)) {
                    oldPos = blankPos;
                    newPos = (x + (y * columns));
                    swapTiles(oldPos, newPos);
                    // Adjust the blank position
                    blankPos = (x + (y * columns));
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

            // Checked after every lift, whether or not a tile moved; the activity's ticker then
            // acts on the flag.
            if (isSolved()) {
                // Signals the activity to advance to the next level
                Puzzle8Main.solved = true;
            }
        }
        // Redraws and consumes every event, including presses and moves that change nothing.
        invalidate();
        return true;
    }
    public void setContext(android.content.Context context) { contextHolder.set(context); }
}
