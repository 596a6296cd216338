/*
 * Cuts the level image into a grid of tiles, shuffles them, and lets the player drag one tile onto
 * another to swap their places. initBoard reads the grid size, image, screen metrics, preview
 * button and ad height from PuzzleMain's static state, sizes the board and calls loadPieces.
 * loadPieces slices the scaled image into one bitmap per tile and then shuffles. Touch events move
 * the selected tile and, on release, swap it with the tile under the finger. When every tile is at
 * its home position, the view sets PuzzleMain.puzzleSolved for the activity to act on.
 */
package com.bradezo.gamespack.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import b3.Tile;

import f3.GameSettings;

import java.util.Objects;
import java.util.Random;

public class PuzzleView extends View {

    public final static ThreadLocal currentContext = new ThreadLocal();

    /**
     * Image area height: screen height minus the preview button and the banner.
     */
    static int boardHeight;

    /**
     * Whole scaled image as ints, screenWidth per row.
     */
    int[] pixels;
    /**
     * Reused scratch area holding one tile's pixels.
     */
    int[] pieceBuffer;
    int rows;
    int columns;
    int pieceWidth;
    int pieceHeight;
    int pieceCount;
    int screenWidth;
    Random random;
    Bitmap[] pieceBitmaps;
    private int selectedIndex;
    private Tile[] pieces;
    private Point[] targetPoints;
    private Point[] homePoints;
    /**
     * 0 while idle, 1 while a tile is being dragged.
     */
    int dragState = 0;
    /**
     * Finger position minus the tile's corner at touch down, so the tile does not jump under the
     * finger.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Tile position at touch down; on release it is restored or given to the swapped tile.
     */
    int originX;
    int originY;
    private int targetIndex;


    /**
     * True only when each tile's position equals its home position as reported by Tile.
     */
    private boolean isSolved() {
        for (int i = 0; i < pieceCount; i++) {
            Tile p = pieces[i];
            if (p.getX() != p.getHomeX() || p.getY() != p.getHomeY()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales the image to exactly screenWidth x boardHeight, then copies each tile out row by row.
     * For column 1, row 2 of 270x400 tiles on a 1080 px wide board, the first source offset is 270
     * + 2*400*1080 = 864270, and each further row adds 1080. When the width does not divide
     * evenly, the rightmost pixels belong to no tile: 1080/7 gives 154 px tiles covering 1078 px.
     * An undecodable image or any exception leaves the tiles unbuilt.
     */
    private void loadPieces() {
        selectedIndex = 0;
        targetIndex = 0;

        Tile.reset();

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), PuzzleMain.imageResId);

            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, screenWidth, boardHeight, true);
                bitmap.recycle();
                scaled.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, boardHeight);
                scaled.recycle();

                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        int index = y * columns + x;

                        int dstOffset = 0;
                        int srcOffset = x * pieceWidth + y * pieceHeight * screenWidth;

                        for (int p = 0; p < pieceHeight; p++) {
                            System.arraycopy(pixels, srcOffset, pieceBuffer, dstOffset, pieceWidth);
                            dstOffset += pieceWidth;
                            srcOffset += screenWidth;
                        }

                        // RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888.
                        pieceBitmaps[index] = Bitmap.createBitmap(pieceBuffer, pieceWidth, pieceHeight, Bitmap.Config.RGB_565);

                        Point point = new Point();

                        point.x = x * pieceWidth;
                        point.y = y * pieceHeight;

                        // Home and target share the same Point object.
                        homePoints[index] = point;
                        targetPoints[index] = point;
                    }
                }

                for (int i = 0; i < pieceCount; i++) {
                    pieces[i] = new Tile(pieceBitmaps[i], homePoints[i], targetPoints[i]);
                }

                shuffle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With swap true, the two tiles simply exchange positions and x, y are ignored. With swap
     * false, index1 takes index2's position and index2 moves to (x, y). The drop handler uses this
     * to send the target tile to the dragged tile's starting place.
     */
    private void swapPieces(int index1, int index2, int x, int y, boolean swap) {
        Point point = new Point();

        if (swap) {
            point.x = pieces[index1].getX();
            point.y = pieces[index1].getY();
        } else {
            point.x = x;
            point.y = y;
        }

        // Swap index1 piece with index2 piece
        pieces[index1].setX(pieces[index2].getX());
        pieces[index1].setY(pieces[index2].getY());
        pieces[index2].setX(point.x);
        pieces[index2].setY(point.y);
    }
    /**
     * Recycles each tile bitmap and tile for the current rows and columns, then drops every array
     * and the random source.
     */
    public void release() {
        pixels = null;
        pieceBuffer = null;
        homePoints = null;
        targetPoints = null;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int index = y * columns + x;

                if (pieceBitmaps[index] != null) {
                    pieceBitmaps[index].recycle();
                    pieceBitmaps[index] = null;
                }

                if (pieces[index] != null) {
                    pieces[index].recycle();
                    pieces[index] = null;
                }
            }
        }
        pieceBitmaps = null;
        pieces = null;
        random = null;
    }

    /**
     * Walks every index once in column-major order, since x covers columns and y covers rows, and
     * swaps that tile with the tile at a random cell. When the same cell is drawn the swap is
     * skipped, so a tile can stay home.
     */
    public void shuffle() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                int index = x * rows + y;
                int rx = random.nextInt(columns);
                int ry = random.nextInt(rows);
                int rindex = rx * rows + ry;

                if (index != rindex) {
                    swapPieces(index, rindex, pieces[index].getX(), pieces[index].getY(), true);
                }
            }
        }
    }


    /**
     * Runs only after PuzzleMain.setButton has stored the preview button. Example: a 1080x1920
     * display, a 135 px button and a 150 px banner give boardHeight 1635, and a 3x2 grid then
     * makes 360x817 tiles. The arrays are made anew for each level; a NullPointerException is
     * ignored.
     */
    public void initBoard() {
        try {
            if (PuzzleMain.buttonHolder.get() != null) {
                rows = PuzzleMain.gridHeight;
                columns = PuzzleMain.gridWidth;
                pieceCount = rows * columns;

                pieces = new Tile[pieceCount];
                homePoints = new Point[pieceCount];
                targetPoints = new Point[pieceCount];
                pieceBitmaps = new Bitmap[pieceCount];

                // The image index is taken modulo the list size, so levels past the end of the
                // list reuse images.
                PuzzleMain.imageResId = GameSettings.imageIds.get(PuzzleMain.imageIndex % GameSettings.imageIds.size());

                boardHeight = PuzzleMain.displayMetrics.heightPixels - Objects.requireNonNull((View) PuzzleMain.buttonHolder.get()).getLayoutParams().height - PuzzleMain.adHeight;
                screenWidth = PuzzleMain.displayMetrics.widthPixels;
                pixels = new int[screenWidth * boardHeight];
                pieceWidth = screenWidth / columns;
                pieceHeight = boardHeight / rows;
                pieceBuffer = new int[pieceWidth * pieceHeight];

                loadPieces();
            }
        } catch (NullPointerException npe) {
        }
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    /**
     * The selected tile is drawn after the others so it shows above them; with no tiles yet, the
     * exception after the black fill is swallowed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(Color.BLACK);

            for (int i = 0; i < pieceCount; i++) {
                if (i != selectedIndex) {
                    Tile piece = pieces[i];
                    canvas.drawBitmap(piece.getBitmap(), piece.getX(), piece.getY(), null);
                }
            }

            canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getX(), pieces[selectedIndex].getY(), null);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // Picks the first tile in array order whose interior holds the finger; the
                    // strict comparisons exclude edges, and touching no tile leaves dragState at
                    // 0.
                    if (dragState == 0) {
                        for (int i = 0; i < pieceCount; i++) {
                            Tile piece = pieces[i];
                            if (x > piece.getX() && x < piece.getX() + piece.getWidth() && y > piece.getY() && y < piece.getY() + piece.getHeight()) {
                                selectedIndex = piece.getIndex();
                                originX = piece.getX();
                                originY = piece.getY();
                                dragOffsetX = x - originX;
                                dragOffsetY = y - originY;
                                dragState = 1;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                }
                break;

            case MotionEvent.ACTION_MOVE:
                try {
                    // Keeps the touch-down offset so the tile moves with the finger.
                    if (dragState == 1) {
                        pieces[selectedIndex].setX(x - dragOffsetX);
                        pieces[selectedIndex].setY(y - dragOffsetY);
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_UP:
                try {
                    if (dragState == 1) {
                        // Defaults the target to the dragged tile itself, meaning no other tile
                        // was under the finger.
                        targetIndex = selectedIndex;

                        for (int i = 0; i < pieceCount; i++) {
                            Tile piece = pieces[i];
                            if (piece.getIndex() != selectedIndex) {
                                if (x > piece.getX() && x < piece.getX() + piece.getWidth() && y > piece.getY() &&
                                        y < piece.getY() + piece.getHeight()) {
                                    targetIndex = piece.getIndex();
                                    break;
                                }
                            }
                        }

                        // The solved check is skipped when the drop leaves the pieces unchanged
                        boolean unchanged = false;
                        // When another tile was hit, the dragged tile takes its place and that
                        // tile moves to the dragged tile's origin, unless the dragged tile never
                        // left its origin.
                        if (selectedIndex != targetIndex) {
                            if (pieces[selectedIndex].getX() == originX && pieces[selectedIndex].getY() == originY) {
                                unchanged = true;
                            } else {
                                swapPieces(selectedIndex, targetIndex, originX, originY, false);
                            }
                        } else {
                            // Dropped on no other tile: it snaps back to where the drag began.
                            pieces[selectedIndex].setX(originX);
                            pieces[selectedIndex].setY(originY);
                        }

                        // Setting the flag is all the view does; PuzzleMain's ticker callback
                        // plays music and advances the level.
                        if (!unchanged && isSolved()) {
                            PuzzleMain.puzzleSolved = true;
                        }

                        dragState = 0;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;
        }
        // Redraws after every event and consumes all of them, so the MOVE and UP events that
        // follow a DOWN keep arriving here.
        invalidate();
        return true;
    }

    /**
     * Stores the context in the static per-thread holder, which every PuzzleView on that thread
     * shares.
     */
    public void setContext(Context currentContext) {
        this.currentContext.set(currentContext);
    }

}
