package com.bradezo.gamespack.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import b3.Tile;

import f3.GameSettings;

import java.util.Random;

/**
 * -----------------------------------------------------------------------------
 * RotateView.java
 * -----------------------------------------------------------------------------
 * Custom view implementing a rotating-tile image puzzle game.
 * <p>
 * Responsibilities:
 * - Load and display one source image
 * - Split it into multiple tiles based on the selected layout
 * - Randomize tiles with rotation
 * - Rotate a tile when it is tapped
 * - Detect win condition
 * - Signal the host activity to play win sound / advance level
 * <p>
 * -----------------------------------------------------------------------------
 */
public class RotateView extends View {

    public static final ThreadLocal contextHolder = new ThreadLocal();
    /**
     * Static, so it is shared by all instances. setupBoard makes it equal to the view width, which
     * gives a square board.
     */
    static int boardHeight;               // Height of the scaled board image
    /**
     * Vertical start of the board, centering it in the space left by the hint button and the ad.
     */
    static int topOffset;                 // Top offset of bitmap at start
    // ---------------------------------------------------------------------
    // Tile geometry and dimensions for currently loaded image
    // ---------------------------------------------------------------------
    int viewWidth;               // Board width in screen pixels
    int rows;
    int cols;
    Bitmap[] tileBitmaps;       // Bitmap of each tile
    int tileCount;
    int[] pixels;             // Pixels of the scaled source image
    int tileWidth;            // Width of one tile
    int tileHeight;           // Height of one tile
    // Runtime state for touch handling and rotation.
    int dragOffsetX;          // Touch offset from the tile's top-left
    int dragOffsetY;
    int dragStartX;
    int dragStartY;
    /**
     * 0 while no tile is held, 1 between a press on a tile and its release.
     */
    int dragState = 0;
    /**
     * Set on release over the pressed tile. The next onDraw applies the turn.
     */
    public boolean rotatePending =false;
    int[] tileBuffer;                     // Pixel buffer for one tile
    // ---------------------------------------------------------------------
    // Core tile data
    // ---------------------------------------------------------------------
    private Tile[] tiles;             // Array of all puzzle tiles
    private Point[] tilePositions;     // Screen position of each tile
    private Point[] tileHomes;         // Home position of each tile
    private int selectedTile;          // Tile last pressed
    private int targetIndex;                  // Tile under the finger on release
    Random random;                // Shared Randomizer

    /**
     * The board counts as solved only when getAngle() returns 0 for every tile.
     */
    private boolean allSolved() {
        for (int i = 0; i < tileCount; i++) {
            if (tiles[i].getAngle() != 0)
                return false;
        }

        return true;
    }

    /**
     * Rotate a bitmap clockwise by 90 degrees.
     * Used when a tile is tapped.
     */
    public static Bitmap rotate90(Tile tile) {
        Bitmap source = tile.getBitmap();

        // Create a rotation matrix
        Matrix matrix = new Matrix();
        // A fixed quarter turn clockwise, matching the 90 that onDraw adds to the tile's angle.
        matrix.postRotate(90);

        // Create a new bitmap with matrix applied
        return Bitmap.createBitmap(
                source,
                0, 0,
                source.getWidth(),
                source.getHeight(),
                matrix,
                true);
    }


    /**
     * Rotate a tile's bitmap by the given degrees.
     */

    public static Bitmap rotateBitmap(Tile tile, float offset) {
        Bitmap source = tile.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();

        // Create a rotation matrix
        Matrix matrix = new Matrix();
        matrix.postRotate(offset);

        // Create a new bitmap with matrix applied
        return Bitmap.createBitmap(
                source,
                0, 0,
                width,
                height,
                matrix,
                true);
    }

    // =====================================================================
    // Image loading and tile creation
    // =====================================================================

    /**
     * Loads the image associated with the current level.
     * Scales it to match the view width while maintaining tile grid alignment,
     * then slices the image into individual tile bitmaps.
     */
    private void loadTiles() {
        // Reset interaction state.
        selectedTile = 0;
        targetIndex = 0;
        Tile.reset();

        try {
            // Decode the source image resource
            Bitmap source = BitmapFactory.decodeResource(getResources(), RotateMain.imageResId);
            if (source != null) {
                // Scale the source image so it matches the view width for clean tile slicing.
                Bitmap scaled = Bitmap.createScaledBitmap(source, viewWidth, boardHeight, true);
                source.recycle();

                // Copy scaled image pixels into a pixel buffer used during tile slicing
                scaled.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, boardHeight);
                // Both bitmaps are recycled right after use. Only the int pixel copy is kept for
                // slicing.
                scaled.recycle();
                int row, col, buffer, pixel, line;

                // Extract individual tile pixels and create a tile bitmap for each segment
                for (row = 0; row < rows; row++) {
                    for (col = 0; col < cols; col++) {
                        int tileIndex = (row * cols) + col;
                        // Offset of the tile's top-left pixel. With viewWidth 1080 and 360 px
                        // tiles, row 1 col 2 gives 720 + 360 * 1080 = 389520.
                        pixel = (col * tileWidth) + (row * tileHeight * viewWidth);
                        buffer = 0;
                        // Copy tile pixels into a temporary buffer.
                        for (line = 0; line < tileHeight; line++) {
                            System.arraycopy(pixels, pixel, tileBuffer, buffer, tileWidth);
                            buffer += tileWidth;
                            // Jump one full board row down for the next line of the tile.
                            pixel += viewWidth;
                        }
                        // Convert pixel data into a new tile bitmap.
                        tileBitmaps[tileIndex] = Bitmap.createBitmap(tileBuffer, tileWidth, tileHeight, Bitmap.Config.RGB_565);

                        // Store the screen position of this tile.
                        Point point = new Point();
                        point.x = col * tileWidth;
                        // Positions are in screen coordinates including topOffset; the touch hit
                        // tests compare against them.
                        point.y = topOffset + (row * tileHeight);
                        tilePositions[tileIndex] = point;
                        // The home position is the same point.
                        tileHomes[tileIndex] = point;
                    }
                }

                // Create actual tile objects with their initial position and bitmap reference.
                for (int i = 0; i < tileCount; i++)
                    tiles[i] = new Tile(tileBitmaps[i], tilePositions[i], tileHomes[i]);

                // Randomly rotate tiles before play begins.
                shuffle();
            }
        } catch (Exception ignored) {
            // Ignore failures while loading the board.
        }
    }

    /**
     * Release bitmap resources and clear memory.
     * Called by RotateMain when it is destroyed.
     */
    public void release() {
        pixels = null;
        tileBuffer = null;
        tilePositions = null;
        tileHomes = null;

        // Walks rows by cols, the same count setupBoard used to size the arrays.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int tileIndex = (row * cols) + col;
                Bitmap bitmap = tileBitmaps[tileIndex];
                if (bitmap != null) {
                    bitmap.recycle();
                    tileBitmaps[tileIndex] = null;
                }
                Tile tile = tiles[tileIndex];
                if (tile != null) {
                    tile.recycle();
                    tiles[tileIndex] = null;
                }
            }
        }

        tileBitmaps = null;
        tiles = null;
        random = null;
    }

    /**
     * Randomly rotates each tile by 90/180/270 degrees and updates its bitmap.
     * This creates the initial scrambled puzzle state.
     */
    public void shuffle() {
        for (int col = 0; col < cols; col++) {
            // Each tile gets 1 to 3 quarter turns, so none keeps the angle it had before
            // shuffling.
            for (int row = 0; row < rows; row++) {
                // Choose random quarter turns (90/180/270 degrees)
                int turns = random.nextInt(3) + 1;
                // Column-major index. On the square boards in levelTable it still visits each tile
                // exactly once.
                int index = rows * col + row;

                // Store the new angle.
                tiles[index].setAngle(tiles[index].getAngle() + 90 * turns);

                // Rotate the bitmap to match.
                tiles[index].setBitmap(rotateBitmap(tiles[index], 90 * turns));
            }
        }
    }

    public void setupBoard() {
        try {
            // Does nothing until RotateMain has stored the hint button, whose height is needed to
            // place the board.
            if (RotateMain.buttonHolder.get() != null) {
                rows = RotateMain.rows;
                cols = RotateMain.columns;
                tileCount = rows * cols;
                tiles = new Tile[tileCount];
                tilePositions = new Point[tileCount];
                tileHomes = new Point[tileCount];
                tileBitmaps = new Bitmap[tileCount];
                RotateMain.imageResId = GameSettings.imageIds.get(RotateMain.imageIndex % GameSettings.imageIds.size());
                ViewGroup.LayoutParams params = ((View) RotateMain.buttonHolder.get()).getLayoutParams();
                DisplayMetrics metrics = RotateMain.metrics;
                viewWidth = metrics.widthPixels;
                boardHeight = viewWidth;
                // Example: height 1920, width 1080, button 135 and ad 150 give (1920 - 135 - 1080
                // - 150) / 2 = 277.
                topOffset = (metrics.heightPixels - params.height - boardHeight - RotateMain.adOffset) / 2;
                pixels = new int[viewWidth * boardHeight];
                // Integer division drops leftover pixels. 1080 / 7 = 154, so 7 tiles cover 1078 px
                // and the last 2 px are not shown.
                tileWidth = viewWidth / cols;
                tileHeight = boardHeight / rows;
                tileBuffer = new int[tileWidth * tileHeight];

                // Loading needs every array and dimension above to be set first.
                loadTiles();
            }
        } catch (NullPointerException ignored) {
        }
    }


    // =====================================================================
    // Constructor
    // =====================================================================

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Allow view to receive touch input.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Shared random generator used for shuffling tiles.
        random = new Random();
    }

    // =====================================================================
    // Drawing logic
    // =====================================================================

    /**
     * Draws all puzzle tiles; the selected tile is drawn last and
     * rotated by 90 degrees when a rotation is pending.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(0xFF68C5DC);

            // Draw all tiles except the selected one, which is drawn last.
            for (int i = 0; i < tileCount; i++) {
                if (i != selectedTile) {
                    Tile tile = tiles[i];
                    canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);
                }
            }

            if (rotatePending) {
                // The turn is applied during drawing. It takes effect only on the redraw that
                // onTouchEvent requests with invalidate.
                tiles[selectedTile].setAngle(tiles[selectedTile].getAngle() + 90);
                rotatePending = false;

                // All tiles upright: the level is solved.
                if (allSolved()) {
                    // RotateMain's ticker picks this up within about 500 ms and advances the
                    // level.
                    RotateMain.musicPending = true;
                }

                // Rotate the selected tile's bitmap.
                tiles[selectedTile].setBitmap(rotate90(tiles[selectedTile]));
            }

            // Draw the selected tile.
            canvas.drawBitmap(tiles[selectedTile].getBitmap(), tiles[selectedTile].getX(), tiles[selectedTile].getY(), null);
        } catch (Exception ignored) {
        }
    }

    // =====================================================================
    // Touch logic
    // =====================================================================

    /**
     * Selects a tile on press and rotates it when the press is released
     * over the same tile.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (eventAction) {
            case MotionEvent.ACTION_UP:
                // On release, find the tile under the finger.
                if (dragState == 1) {
                    // Defaults to the pressed tile. It changes only if the finger lifts over
                    // another tile.
                    targetIndex = selectedTile;

                    // Iterate through all tiles to determine which one the user released over.
                    for (int i = 0; i < tileCount; i++) {
                        Tile tile = tiles[i];
                        if ((tile.getIndex() != selectedTile)
                                && (x > tile.getX())
                                && (x < tile.getX() + tile.getWidth())
                                && (y > tile.getY())
                                && (y < tile.getY() + tile.getHeight())) {
                            targetIndex = tile.getIndex();
                            break;
                        }
                    }

                    // Released over the same tile: restore its position and rotate it.
                    if (selectedTile == targetIndex) {
                        tiles[selectedTile].setX(dragStartX);
                        tiles[selectedTile].setY(dragStartY);
                        rotatePending = true;
                    }

                    // Lifting over a different tile skips the rotation. Either way the hold ends
                    // here.
                    dragState = 0;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                try {
                    // When press is initiated, determine if the user selected a tile.
                    if (dragState == 0)
                        for (int i = 0; i < tileCount; i++) {
                            Tile tile = tiles[i];
                            // Bounds are strict, so a press exactly on a tile edge selects
                            // nothing.
                            if ((x > tile.getX())
                                    && (x < tile.getX() + tile.getWidth())
                                    && (y > tile.getY())
                                    && (y < tile.getY() + tile.getHeight())
                            ) {
                                selectedTile = tile.getIndex();
                                dragStartX = tile.getX();
                                dragStartY = tile.getY();
                                dragOffsetX = x - dragStartX;
                                dragOffsetY = y - dragStartY;
                                dragState = 1;
                                break;
                            }
                        }
                } catch (NullPointerException ignored) {
                }
                break;
        }

        // Redraw after every event so a pending rotation reaches onDraw.
        invalidate();
        return true;
    }

    public void setContext(Context context) {
        contextHolder.set(context);
    }
}

// EOF
