/*
 * Cuts a background image into a grid of tiles, groups the tiles that hold enough opaque pixels
 * into pieces that move together, and scatters them in a band below the image for the user to drag
 * back into place. Setup runs allocateBuffers, then reloadImage, then linkPieces (which calls
 * buildPieces), then sliceBitmaps, then scatterGroups, all filling shared fields: pixels, pieces,
 * groups and the tile bitmaps. On touch, selectAt picks a group and dragGroup moves it, snapping
 * it to its target when close. On release, isSolved checks every group. onDraw paints each group's
 * tiles at the group's position plus each piece's offset.
 */
package com.bradezo.gamespack.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import b3.BitmapLoader;
import b3.Tile;

import java.util.LinkedList;
import java.util.Random;

public class ShapeView extends View {

    /**
     * PieceRefs for tiles whose weight is above zero but below ShapeMain.ratio; linkPieces drains
     * it by attaching each one to a group.
     */
    protected LinkedList queue;

    /**
     * Pieces that are dragged and drawn as one unit. x and y are the current top-left corner, and
     * targetX and targetY are the solved corner. Once dragGroup snaps the group, placed is true,
     * and after that selectAt skips it and dragGroup leaves it still.
     */
    protected static class PieceGroup {
        protected boolean placed;
        protected int x;
        protected int y;
        protected int width;
        protected int height;
        /**
         * Kept equal to the length of pieceIndices, because only addPiece changes either one.
         */
        protected int pieceCount;
        protected LinkedList pieceIndices;
        protected int targetX;
        protected int targetY;
        /**
         * Set to groupCount at creation, which matches the group's slot in groups, since each new
         * group is appended and groupCount then grows by one.
         */
        protected int index;

        public PieceGroup(int index) {
            this.index = index;
            pieceIndices = new LinkedList();
            pieceCount = 0;
            placed = false;
        }

        public void setTargetX(int targetX) {
            this.targetX = targetX;
        }

        public void setTargetY(int targetY) {
            this.targetY = targetY;
        }

        public int getTargetX() {
            return targetX;
        }

        public int getTargetY() {
            return targetY;
        }

        public boolean isPlaced() {
            return placed;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void addPiece(int pieceIndex) {
            PieceRef pieceRef = new PieceRef(pieceIndex);

            pieceIndices.add(pieceRef);
            pieceCount++;
        }

        /**
         * sequence is the order in which pieces were added, so 0 is the first piece, which
         * selectAt and linkPieces use as a starting point.
         */
        public int getPieceIndex(int sequence) {
            PieceRef pieceRef = (PieceRef) pieceIndices.get(sequence);

            return pieceRef.getIndex();
        }

        public int getPieceCount() {
            return pieceCount;
        }
    }

    /**
     * Data for one tile, stored at x + y * columns. A group of -1 means the tile never joined a
     * group, and such tiles are never drawn.
     */
    public static class Piece {
        /**
         * An OR of edgeUp, edgeDown, edgeLeft and edgeRight, set by buildPieces.
         */
        private int edgeFlags = 0;

        public int getEdgeFlags() {
            return edgeFlags;
        }

        /**
         * Share of opaque pixels in the tile. Once a piece joins a group it is raised to ratio +
         * 0.01, so it counts as a group member that other pieces can join.
         */
        private float weight = 0.0f;
        public float getWeight() {
            return weight;
        }

        private int group = -1;
        public int getGroup() {
            return group;
        }

        /**
         * Runs from the tile's top edge to its lowest opaque pixel row, so it is at most
         * tileHeight.
         */
        private int height = 0;
        public int getHeight() {
            return height;
        }

        /**
         * Runs from the tile's left edge to its rightmost opaque pixel column.
         */
        private int width = 0;

        private int originY = 0;
        private int originX = 0;
        /**
         * Position of the tile's origin relative to the top-left of its group's bounding box,
         * filled at the end of linkPieces.
         */
        private int offsetX;
        private int offsetY;

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getWidth() {
            return width;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setOffsetX(int offset) {
            this.offsetX = offset;
        }

        public void setOffsetY(int offset) {
            this.offsetY = offset;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setOriginX(int originX) {
            this.originX = originX;
        }

        public void setOriginY(int originY) {
            this.originY = originY;
        }
    }

    /**
     * Wraps a tile index so it can sit in the untyped LinkedLists queue and pieceIndices.
     */
    protected static class PieceRef {
        public int index;

        public int getIndex() {
            return index;
        }

        public PieceRef(int index) {
            this.index = index;
        }
    }

    protected LinkedList groups;
    /**
     * ARGB pixels of the scaled image, row-major with stride viewWidth and size viewWidth *
     * panelHeight; a value of 0 counts as empty.
     */
    int[] pixels;
    Bitmap scaledImage;
    Matrix matrix;
    /**
     * One bitmap of tileWidth by tileHeight per tile, made in sliceBitmaps.
     */
    Bitmap[] tileBitmaps;
    private Tile[] tileViews;
    private Point[] tileOrigins;
    private Point[] tileCenters;
    int tileWidth, tileHeight;
    /**
     * Denominator of each piece's weight and the length of tilePixels.
     */
    private int tilePixelCount;
    /**
     * Last pointer position; dragGroup moves the group by the difference from it.
     */
    int touchX, touchY;
    Random random;
    private Piece[] pieces;
    private int groupCount;
    /**
     * Index into groups of the group being dragged. It starts at 0, and onDraw paints it last.
     */
    private int selectedGroup;
    /**
     * Scratch buffer shared by sliceBitmaps and selectAt.
     */
    int[] tilePixels;
    private ViewGroup.LayoutParams layoutParams;
    int rows;
    int columns;
    int tileCount;
    int viewWidth;
    // Sides of a tile on which the piece has opaque pixels
    final int edgeUp = 1;
    final int edgeDown = 2;
    final int edgeLeft = 4;
    final int edgeRight = 8;
    /**
     * Static, so every instance shares it; allocateBuffers sets it to two thirds of the height
     * left for the game.
     */
    static int panelHeight;
    /**
     * 0 means idle and 1 means a group is being dragged.
     */
    int touchState = 0;
    /**
     * Static and per thread: a value set through setContext is seen only by the thread that set
     * it.
     */
    public static final ThreadLocal contextHolder   = new ThreadLocal();

    /**
     * Pieces that are heavy enough to stand alone start their own groups in buildPieces. The light
     * pieces in queue then try to join a flagged neighbour. After that, each group's bounding box
     * and each piece's offset within it are worked out.
     */
    private void linkPieces() {

        pieces = new Piece[tileCount];
        queue = new LinkedList();
        groups = new LinkedList();
        buildPieces();
        // Pieces too small to stand alone are attached to a neighbouring group
        int failedTries = 0;
        while(!queue.isEmpty()) {
            boolean groupMerged;
            PieceRef pieceRef = (PieceRef) queue.removeFirst();
            groupMerged = false;
            int index;
            index = pieceRef.getIndex();
            // A queued piece that a later tryMerge already used as a destination now has a weight
            // of ratio + 0.01, so it is dropped here and not queued again.
            if (pieces[index].getWeight() < ShapeMain.ratio) {
                // edgeRight is only set off the last column, so index + 1 stays in the same row.
                // Likewise, edgeDown is only set off the last row, so index + columns stays inside
                // the array.
                if ((pieces[index].getEdgeFlags() & edgeRight) != 0)
                    groupMerged = tryMerge(index, index + 1);
                if (!groupMerged && (pieces[index].getEdgeFlags() & edgeDown) != 0)
                    groupMerged = tryMerge(index, columns + index);
                if (!groupMerged && (pieces[index].getEdgeFlags() & edgeLeft) != 0)
                    groupMerged = tryMerge(index, index - 1);
                if (!groupMerged && (pieces[index].getEdgeFlags() & edgeUp) != 0)
                    groupMerged = tryMerge(index, index - columns);
                if(groupMerged) {
                    failedTries = 0;
                } else if(++failedTries <= queue.size()) {
                    queue.addLast(pieceRef);
                } else {
                    // No queued piece can join a group any more: this one becomes a group of its own
                    PieceGroup pieceGroup = new PieceGroup(groupCount);
                    groups.add(pieceGroup);
                    pieceGroup.addPiece(index);
                    pieces[index].setWeight((float) (ShapeMain.ratio + 0.01));
                    pieces[index].setGroup(groupCount);
                    groupCount++;
                    failedTries = 0;
                }
            }
        }
        // For example, pieces at origin (0,0) with size 40x30 and at (40,0) with size 20x30 give a
        // box at (0,0) of 60x30, and the second piece gets offset (40,0). The target is set to the
        // current spot, so the board is solved until scatterGroups moves the groups.
        for (int i = 0; i < groupCount; i++) {
            PieceGroup pieceGroup = (PieceGroup) groups.get(i);
            int left = pieces[pieceGroup.getPieceIndex(0)].originX;
            int top = pieces[pieceGroup.getPieceIndex(0)].originY;
            int right = pieces[pieceGroup.getPieceIndex(0)].originX + pieces[pieceGroup.getPieceIndex(0)].width;
            int bottom = pieces[pieceGroup.getPieceIndex(0)].originY + pieces[pieceGroup.getPieceIndex(0)].height;
            for (int j = 1; j < pieceGroup.getPieceCount(); j++) {
                if (left > pieces[pieceGroup.getPieceIndex(j)].originX)
                    left = pieces[pieceGroup.getPieceIndex(j)].originX;
                if (top > pieces[pieceGroup.getPieceIndex(j)].originY)
                    top = pieces[pieceGroup.getPieceIndex(j)].originY;
                if (right < pieces[pieceGroup.getPieceIndex(j)].originX + pieces[pieceGroup.getPieceIndex(j)].width)
                    right = pieces[pieceGroup.getPieceIndex(j)].originX + pieces[pieceGroup.getPieceIndex(j)].width;
                if (bottom < pieces[pieceGroup.getPieceIndex(j)].originY + pieces[pieceGroup.getPieceIndex(j)].height)
                    bottom = pieces[pieceGroup.getPieceIndex(j)].originY + pieces[pieceGroup.getPieceIndex(j)].height;
            }
            pieceGroup.setWidth(right - left);
            pieceGroup.setHeight(bottom - top);
            pieceGroup.setX(left);
            pieceGroup.setY(top);
            pieceGroup.setTargetX(left);
            pieceGroup.setTargetY(top);
            for (int j = 0; j < pieceGroup.getPieceCount(); j++) {
                pieces[pieceGroup.getPieceIndex(j)].setOffsetX(pieces[pieceGroup.getPieceIndex(j)].originX - left);
                pieces[pieceGroup.getPieceIndex(j)].setOffsetY(pieces[pieceGroup.getPieceIndex(j)].originY - top);
            }
        }
    }

    /**
     * If the destination already belongs to a group, the source joins that group. Only when no
     * group exists yet (groupCount == 0), and the two weights reach ratio together, do both pieces
     * form a new group; for example, if ratio were 0.5, weights 0.2 and 0.35 would qualify.
     * Otherwise nothing changes and the call returns false.
     */
    private boolean tryMerge(int sourceIndex, int destinationIndex) {

        boolean merged = false;

        // Every piece with a weight at or above ratio has been given a group, so the groups.get
        // call below finds one.
        if (pieces[destinationIndex].getWeight() >= ShapeMain.ratio) {
            ((PieceGroup) groups.get(pieces[destinationIndex].getGroup())).addPiece(sourceIndex);
            // Marks the source as grouped, so pieces later in the queue can merge into it.
            pieces[sourceIndex].setWeight((float) (ShapeMain.ratio + 0.01));
            pieces[sourceIndex].setGroup(pieces[destinationIndex].getGroup());
            merged = true;
        } else if (groupCount == 0 && pieces[destinationIndex].getWeight() + pieces[sourceIndex].getWeight() >= ShapeMain.ratio) {
            PieceGroup pieceGroup = new PieceGroup(groupCount);

            groups.add(pieceGroup);
            pieceGroup.addPiece(sourceIndex);
            pieces[sourceIndex].setGroup(groupCount);
            groupCount++;
            pieceGroup.addPiece(destinationIndex);
            pieces[destinationIndex].setWeight((float) (ShapeMain.ratio + 0.01));
            pieces[destinationIndex].setGroup(pieces[sourceIndex].getGroup());
            merged = true;
        }
        return merged;
    }

    /**
     * Exact equality works because dragGroup snaps each group onto its target. With no groups at
     * all, this returns true.
     */
    private boolean isSolved() {
        for (int i = 0; i < groupCount; i++) {
            PieceGroup pieceGroup = (PieceGroup) groups.get(i);

            if (pieceGroup.getX() != pieceGroup.getTargetX() ||
                    pieceGroup.getY() != pieceGroup.getTargetY())
                return false;
        }
        return true;
    }

    /**
     * Scans each tile's rectangle of pixels, counting the non-zero ones, tracking how far they
     * reach right and down, and flagging shared borders they touch. Tiles go in row-major order,
     * so the groups formed here are numbered in tile order.
     */
    private void buildPieces() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int index = x + y * columns;
                int left = x * tileWidth;
                int top = y * tileHeight;
                // For example, with viewWidth 600 and tiles of 100x80, the tile at x=2, y=1 starts
                // at 200 + 80 * 600 = 48200.
                int source = left + top * viewWidth;
                int pixelIndex;
                // Starts at 0, so a tile with no opaque pixels still gets a width and height of 1.
                int rightmostColumn = 0;
                int bottommostRow = 0;
                int nonZeroPixelCount = 0;
                pieces[index] = new Piece();
                pieces[index].setOriginX(x * tileWidth);
                pieces[index].setOriginY(y * tileHeight);
                for (int j = 0; j < tileHeight; j++) {
                    for (int i = 0; i < tileWidth; i++) {
                        pixelIndex = source + j * viewWidth + i;
                        if (pixels[pixelIndex] != 0) {
                            nonZeroPixelCount++;
                            if (i > rightmostColumn)
                                rightmostColumn = i;
                            if (j > bottommostRow)
                                bottommostRow = j;
                            // Borders are flagged only where a neighbouring tile exists, so the
                            // image's outer edges never lead tryMerge outside the grid.
                            if (i == 0 && x != 0)
                                pieces[index].edgeFlags |= edgeLeft;
                            if (i == tileWidth - 1 && x != columns - 1)
                                pieces[index].edgeFlags |= edgeRight;
                            if (j == 0 && y != 0)
                                pieces[index].edgeFlags |= edgeUp;
                            if (j == tileHeight - 1 && y != rows - 1)
                                pieces[index].edgeFlags |= edgeDown;
                        }
                    }
                }
                pieces[index].setWidth(rightmostColumn + 1);
                pieces[index].setHeight(bottommostRow + 1);
                // A tile whose opaque pixels touch no shared border keeps weight 0 and group -1,
                // so it is neither queued nor drawn.
                if (pieces[index].getEdgeFlags() != 0) {
                    // Share of opaque pixels in the tile
                    pieces[index].setWeight((float) nonZeroPixelCount / tilePixelCount);
                    if (pieces[index].getWeight() >= ShapeMain.ratio) {
                        PieceGroup pieceGroup = new PieceGroup(groupCount);
                        groups.add(pieceGroup);
                        pieceGroup.addPiece(index);
                        pieces[index].setGroup(groupCount);
                        groupCount++;
                    } else if (pieces[index].getWeight() > 0.0f) {
                        PieceRef pieceRef = new PieceRef(index);
                        queue.add(pieceRef);
                    }
                }
            }
        }
    }

    /**
     * The SRC_IN filter keeps only the image's alpha and fills it with translucent grey, drawn
     * through an identity matrix at the solved spot. Any exception is dropped, and the silhouette
     * is left out for that frame.
     */
    private void drawHighlight(Canvas canvas) {

        try {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(0x80C0C0C0, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaledImage, matrix, paint);
        } catch(Exception e) { }
    }

    /**
     * allocateBuffers reads the grid size from ShapeMain again itself and does nothing when no
     * button holder is present.
     */
    public void buildBoard() {
        rows = ShapeMain.gridRows;
        columns = ShapeMain.gridCols;
        tileCount = rows * columns;
        Log.w("Pause start\n", "");
        allocateBuffers();
        Log.w("Pause end\n", "");
    }

    /**
     * Checks groups in list order and selects the first unplaced one whose box holds the point and
     * whose piece under the point has a non-zero pixel there. A transparent hit does not stop the
     * search; it moves on to the later groups.
     */
    public boolean selectAt(int x, int y) {

        for(int i = 0; i < groupCount; i++) {
            PieceGroup pieceGroup = (PieceGroup) groups.get(i);
            Piece piece = pieces[pieceGroup.getPieceIndex(0)];

            if((x >= pieceGroup.getX() && x < pieceGroup.getX() + pieceGroup.getWidth()) &&
                    (y >= pieceGroup.getY() && y < pieceGroup.getY() + pieceGroup.getHeight()) &&
                    !pieceGroup.isPlaced()) {
                int j = 0;

                for(j = 0; j < pieceGroup.getPieceCount(); j++) {
                    piece = pieces[pieceGroup.getPieceIndex(j)];
                    if(x - pieceGroup.getX() >= piece.getOffsetX() &&
                            x - pieceGroup.getX() < piece.getOffsetX() + piece.getWidth() &&
                            y - pieceGroup.getY() >= piece.getOffsetY() &&
                            y - pieceGroup.getY() < piece.getOffsetY() + piece.getHeight())
                        break;
                }
                if(j >= pieceGroup.getPieceCount())
                    j = -1;
                if(j != -1) {
                    Bitmap bitmap = tileViews[pieceGroup.getPieceIndex(j)].getBitmap();
                    // Reads only the piece's top-left rectangle of width by height, with stride
                    // piece.width, which fits inside the tile bitmap.
                    bitmap.getPixels(tilePixels, 0, piece.width, 0, 0, piece.width, piece.height);
                    // For example, a group at (100,200), a piece offset of (40,0), width 60, and a
                    // touch at (150,210) give 10 + 10 * 60 = 610.
                    int pixelIndex = (x - pieceGroup.getX() - piece.getOffsetX()) +
                            (y - pieceGroup.getY() - piece.getOffsetY()) * piece.width;
                    if(tilePixels[pixelIndex] != 0) {
                        selectedGroup = i;
                        touchX = x;
                        touchY = y;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Frees the tile and image bitmaps and drops the buffers. Afterwards, drawing and touch rely
     * on their catch blocks until the board is built again. The tile loop must run before
     * tileBitmaps and tileViews are set to null.
     */
    public void recycleResources() {

        pixels = null;
        tilePixels = null;
        tileCenters = null;
        tileOrigins = null;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int index = x + y * columns;
                Bitmap tileBitmap = tileBitmaps[index];
                if(tileBitmap != null) {
                    tileBitmap.recycle();
                    tileBitmaps[index] = null;
                }
                Tile tileView = tileViews[index];
                if(tileView != null) {
                    tileView.recycle();
                    tileViews[index] = null;
                }
            }
        }
        tileBitmaps = null;
        tileViews = null;
        random = null;
        matrix = null;
        queue.clear();
        queue = null;
        groups.clear();
        groups = null;
        pieces = null;
        scaledImage.recycle();
        scaledImage = null;
    }

    /**
     * Each axis is checked on its own. The left edge must stay strictly between 0 and viewWidth -
     * width, and the top strictly between 0 and screenHeightPixels - 100, so a blocked axis stays
     * put while the other moves. The touch point is updated either way.
     */
    public void dragGroup(int x, int y) {
        PieceGroup pieceGroup = (PieceGroup) groups.get(selectedGroup);

        if(!pieceGroup.isPlaced()) {
            int dX, dY;
            int left, top;

            left = pieceGroup.getX() + (x - touchX);
            top = pieceGroup.getY() + (y - touchY);
            if(left > 0 && left < viewWidth - pieceGroup.getWidth())
                pieceGroup.setX(left);
            if(top > 0 && top < ShapeMain.screenHeightPixels - 100)
                pieceGroup.setY(top);
            touchX = x;
            touchY = y;
            // Snap into place when close enough to the target
            dX = pieceGroup.getX() - pieceGroup.getTargetX();
            dY = pieceGroup.getY() - pieceGroup.getTargetY();
            // For example, a target of (200,80) with the group at (196,84) gives dX -4 and dY 4,
            // so the group snaps. A target left of 0 can only be reached this way, because a drag
            // never accepts a left of 0.
            if(dX >= -5 && dX <= 5 && dY >= -5 && dY <= 5) {
                pieceGroup.setX(pieceGroup.getTargetX());
                pieceGroup.setY(pieceGroup.getTargetY());
                ShapeMain.pendingSfx = true;
                pieceGroup.placed = true;
            }
        }
    }

    /**
     * Copies each tile's rectangle one row at a time into tilePixels, with stride tileWidth, and
     * builds its bitmap. Each tile's point sits to the right of the image when the panel is taller
     * than it is wide, or below it otherwise, with a 5 px gap. The same Point object is given to
     * Tile as both the center and the origin.
     */
    public void sliceBitmaps() {
        int offset, pixelIndex;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int index = x + y * columns;

                // For example, with viewWidth 600 and tiles of 100x80, the tile at x=2, y=1 starts
                // at 200 + 1 * 80 * 600 = 48200.
                offset = x * tileWidth + y * tileHeight * viewWidth;
                pixelIndex = 0;
                for(int j = 0; j < tileHeight; j++) {
                    System.arraycopy(pixels, offset, tilePixels, pixelIndex, tileWidth);
                    pixelIndex += tileWidth;
                    offset += viewWidth;
                }
                tileBitmaps[index] = Bitmap.createBitmap(tilePixels, tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
                Point point = new Point();
                if(panelHeight > viewWidth) {
                    point.x = x * tileWidth + viewWidth + 5;
                    point.y = y * tileHeight;
                } else {
                    point.x = x * tileWidth;
                    point.y = y * tileHeight + panelHeight + 5;
                }
                tileCenters[index] = point;
                tileOrigins[index] = point;
            }
        }
        for(int i = 0; i < tileCount; i++)
            tileViews[i] = new Tile(tileBitmaps[i], tileCenters[i], tileOrigins[i]);
    }

    /**
     * Puts each group at a random x in [0, viewWidth - width), or at 0 when the group spans the
     * whole width, and at a random y from panelHeight up to 1.5 * panelHeight. For example, with
     * panelHeight 400, childY falls in 400..599. A group 150 high drawn at 500 would reach 650, so
     * it is pulled back to 600 - 150 = 450.
     */
    public void scatterGroups() {

        for(int i = 0; i < groupCount; i++) {
            PieceGroup pieceGroup = (PieceGroup) groups.get(i);

            // Created on first use, because recycleResources sets it to null.
            if(random == null)
                random = new Random();
            int x = viewWidth - pieceGroup.getWidth();
            int y = panelHeight;
            int childX, childY;

            childX = x > 0 ? random.nextInt(x) : 0;
            childY = panelHeight + random.nextInt((y * 3) / 2 - y);
            if(childY + pieceGroup.getHeight() > (panelHeight * 3) / 2)
                childY = (panelHeight * 3) / 2 - pieceGroup.getHeight();
            pieceGroup.setX(childX);
            pieceGroup.setY(childY);
        }
    }

    /**
     * Runs only when ShapeMain.buttonHolder.get() returns a view, whose layout height is taken off
     * the display height together with the banner. For example, a display 1920 high with a 200
     * button bar and a 150 banner gives 2 * 1570 / 3 = 1046. Integer division means a width of
     * 1080 over 7 columns gives tiles 154 wide, so the last 2 pixels belong to no tile.
     */
    public void allocateBuffers() {
        if (ShapeMain.buttonHolder.get() != null) {
            if(matrix == null)
                matrix = new Matrix();
            rows = ShapeMain.gridRows;
            columns = ShapeMain.gridCols;
            tileCount = rows * columns;
            tileViews = new Tile[tileCount];
            tileCenters = new Point[tileCount];
            tileOrigins = new Point[tileCount];
            tileBitmaps = new Bitmap[tileCount];
            layoutParams = ShapeMain.buttonHolder.get().getLayoutParams();
            panelHeight = 2 * (ShapeMain.displayMetrics.heightPixels - layoutParams.height - ShapeMain.bannerHeight) / 3;
            viewWidth = ShapeMain.displayMetrics.widthPixels;
            pixels = new int[viewWidth * panelHeight];
            tileWidth = viewWidth / columns;
            tileHeight = panelHeight / rows;
            tilePixelCount = tileWidth * tileHeight;
            tilePixels = new int[tilePixelCount];
            reloadImage();
        }
    }

    /**
     * Must follow allocateBuffers, since it fills pixels and rebuilds groups. groupCount goes back
     * to 0 because group numbers are slots in the fresh groups list. After an OutOfMemoryError it
     * asks for garbage collection and tries once more; a second failure is not caught.
     */
    public void reloadImage() {

        Tile.reset();
        try {
            Bitmap decodedResource = BitmapLoader.decodeSampledBitmap(getResources(), ShapeMain.currentBackground,
                    viewWidth, panelHeight);
            scaledImage = Bitmap.createScaledBitmap(decodedResource, viewWidth, panelHeight, true);
            scaledImage.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, panelHeight);
            groupCount = 0;
            linkPieces();
            sliceBitmaps();
            scatterGroups();
        } catch(OutOfMemoryError oome) {
            System.gc();
            Bitmap decodedResource = BitmapLoader.decodeSampledBitmap(getResources(),
                    ShapeMain.currentBackground, viewWidth, panelHeight);
            scaledImage = Bitmap.createScaledBitmap(decodedResource, viewWidth, panelHeight, true);
            scaledImage.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, panelHeight);
            groupCount = 0;
            linkPieces();
            sliceBitmaps();
            scatterGroups();
        }
    }

    /**
     * Focusable so it can take touch input. The board is built later by buildBoard.
     */
    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    /**
     * Draws the background color, then the optional silhouette, then every group except the
     * selected one, and the selected group last. If groups does not exist yet, the catch stops
     * drawing after the background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PieceGroup pieceGroup;
        int left, top;

        try {
            canvas.drawColor(ShapeMain.paintColor);
            if(ShapeMain.showSilhouette)
                drawHighlight(canvas);
            for(int i = 0; i < groupCount; i++) {
                if(i != selectedGroup) {
                    pieceGroup = (PieceGroup) groups.get(i);
                    for(int j = 0; j < pieceGroup.getPieceCount(); j++) {
                        Tile tileView = tileViews[pieceGroup.getPieceIndex(j)];
                        left = pieceGroup.getX() + pieces[pieceGroup.getPieceIndex(j)].getOffsetX();
                        top = pieceGroup.getY() + pieces[pieceGroup.getPieceIndex(j)].getOffsetY();
                        if(tileView != null)
                            canvas.drawBitmap(tileView.getBitmap(), left, top, null);
                    }
                }
            }
            // The selected group is drawn last so it stays on top
            pieceGroup = (PieceGroup) groups.get(selectedGroup);
            for(int j = 0; j < pieceGroup.getPieceCount(); j++) {
                Tile tileView = tileViews[pieceGroup.getPieceIndex(j)];
                left = pieceGroup.getX() + pieces[pieceGroup.getPieceIndex(j)].getOffsetX();
                top = pieceGroup.getY() + pieces[pieceGroup.getPieceIndex(j)].getOffsetY();
                if(tileView != null)
                    canvas.drawBitmap(tileView.getBitmap(), left, top, null);
            }
        } catch(Exception e) { }
    }

    /**
     * ACTION_DOWN tries to select a group, ACTION_MOVE drags it while touchState is 1, and
     * ACTION_UP checks for a solved board. Returning true keeps the rest of the gesture coming
     * here, and invalidate redraws after every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            PieceGroup pieceGroup;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if(touchState == 0) {
                        if(selectAt(x, y)) {
                            touchState = 1;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(touchState == 1) {
                        pieceGroup = (PieceGroup) groups.get(selectedGroup);
                        int dY = y - touchY;
                        int dX = x - touchX;

                        // If the group's new bottom stays above the button bar and banner, the
                        // move goes through, except when its right edge minus 30 would reach the
                        // screen width; then x is replaced by touchX, so only the vertical part
                        // applies. If the bottom would pass that limit, y is pinned to touchY. In
                        // that case the horizontal part applies only when it fits, and otherwise
                        // nothing moves.
                        if(pieceGroup.getY() + pieceGroup.getHeight() + dY < ShapeMain.displayMetrics.heightPixels - layoutParams.height -
                                ShapeMain.bannerHeight) {
                            if(pieceGroup.getX() + pieceGroup.getWidth() + dX - 30 >= ShapeMain.displayMetrics.widthPixels)
                                dragGroup(touchX, y);
                            else {
                                dragGroup(x, y);
                            }
                        } else {
                            if(pieceGroup.getX() + pieceGroup.getWidth() + dX - 30 < ShapeMain.displayMetrics.widthPixels) {
                                y = touchY;
                                dragGroup(x, y);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(touchState == 1) {
                        // The sound flag is set only when this release leaves every group at its
                        // target.
                        if(isSolved()) {
                            ShapeMain.playNextSound = true;
                        }
                        touchState = 0;
                    }
                    break;
            }
            invalidate();
        } catch(Exception e) { }
        return true;
    }

    /**
     * Only the calling thread sees the stored context.
     */
    public void setContext(Context context) {
        contextHolder.set(context);
    }
}
