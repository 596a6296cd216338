package app.hexagon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import f3.GameSettings;

/**
 * Draws a hex board and three preview stacks on a SurfaceView. Dragging a stack from its slot onto
 * the board shows a preview and places it on release. Every touch event then redraws the whole
 * surface.
 */
public class HexagonBoardView extends SurfaceView implements SurfaceHolder.Callback {
    private float cellSpacing, slotSpacing, tileRadius, highlightRadius, stackRadius, cellSize;
    /**
     * Adds extra height to each row pair when sizing the board rectangle in layoutBoard.
     */
    private final float blockRatio = 0.08f;

    private float boardLeft, boardTop;
    private RectF boardRect;

    private int boardRadius;
    private HexagonStack[] stacks;
    private HexagonBoard board;
    private RectF[] stackSlots;

    private SurfaceHolder holder;
    private Paint paint;

    private HexagonGameListener listener;

    private int score = 0;
    private boolean noMovesLeft; // The listener has heard that no stack fits.

    // Refresh the temporary (TEMP) colored cells on the board.
    private void refreshTempColors() {
        for (int r = 0; r < board.rows; r++)
            for (int c = 0; c < board.columns; c++) {
                if (!board.cells[r][c].isBlank() && board.cells[r][c].getState() == GameSettings.CellState.STATE_TEMP_COLOR)
                    board.cells[r][c].refresh(getContext().getApplicationContext());
            }
    }

    // Draw the game background.
    private void drawBackground(Canvas canvas) {
        canvas.drawRGB(255, 255, 255);
    }

    // Utility: snap a float to an even integer.
    private int roundToEven(float value) {
        // The cast applies before the division, so this truncates toward zero to an even number.
        // For example, 5.7 becomes 4, and since 1.7 >= 1 the result is 6, while 4.3 gives 4.
        int even = (int) value / 2 * 2;
        return even + (value - even < 1f ? 0 : 2);
    }

    // Utility: snap a float to an odd integer.
    private int roundToOdd(float value) {
        // Gives the even truncation plus one. For example, 4.9 gives 5, 5.7 gives 5 and 6.2 gives
        // 7.
        return (int) value / 2 * 2 + 1;
    }

    // Returns true for non-negative even values.
    private boolean isEvenColumn(int index) {
        // Negative even numbers count as not even here.
        return index >= 0 && index % 2 == 0;
    }

    // Compute cell size from width and boardRadius so the board fits the available width.
    public float computeCellSize(float width, float height) {
        // Height is only checked for being positive; it does not limit the size. A radius of zero
        // or less gives 0.
        if (width <= 0 || height <= 0 || boardRadius <= 0) return 0f;

        // A hexagon with circumradius cellSize is sqrt(3)·cellSize wide, so 2R-1 of them span the
        // width. For R = 6 and width 1000 this gives 1000 / 11 / 1.732 ≈ 52.5.
        return (float) (width / (boardRadius * 2.0 - 1.0) / Math.sqrt(3.0));
    }

    // Callback invoked once the SurfaceView surface is available: compute layout sizes and initial draw.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int width = getWidth(), height = getHeight();

        boardLeft = width * 0.05f;
        boardTop = height * 0.15f;

        final float kHeight = 90f;
        // Whatever the height-based value above was, the board top ends at 180 dp.
        boardTop = kHeight * 2 * Resources.getSystem().getDisplayMetrics().density;

        // Leaves a 5% margin on each side.
        float boardWidth = width - (2 * boardLeft);

        // Order matters: cellSize from layoutSizes feeds boardRect.bottom in layoutBoard, and
        // layoutStacks needs both.
        layoutSizes(boardWidth, height);
        layoutBoard(boardWidth);
        layoutStacks(width);
        redraw();
    }
    /**
     * A size change after creation does not recompute the layout.
     */
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    @Override public void surfaceDestroyed(SurfaceHolder holder) {}

    // Layout stack slots below the board.
    // Three slots split the width evenly.
    private void layoutStacks(float width) {
        int stackCount = 3;
        stackSlots = new RectF[stackCount];

        float padding = cellSize / 2;
        // Slots are square and span the full view width less half a cell on each side. With width
        // 1080 and cellSize 50, each slot is 343.3 px.
        float slotSize = (width - 2 * padding) / stackCount;

        for (int i = 0; i < stackCount; i++) {
            RectF slotRect = new RectF();
            slotRect.left = padding + i * slotSize;
            slotRect.right = slotRect.left + slotSize;

            final float kMarginBottom = 20f;
            slotRect.top = boardRect.bottom  + kMarginBottom * Resources.getSystem().getDisplayMetrics().density;
            slotRect.bottom = slotRect.top + slotSize;
            stackSlots[i] = slotRect;
        }
    }

    // Create the three preview stacks at startup.
    private void createStacks(Context context) {
        // Must stay the same length as stackSlots; drawStacks indexes both with the same i.
        stacks = new HexagonStack[3];

        for (int i = 0; i < stacks.length; i++)
            stacks[i] = new HexagonStack(context, boardRadius);
    }

    // Create a single stack at the provided index.
    private void createStack(int index) {
        stacks[index] = new HexagonStack(getContext(), boardRadius);
    }

    // Initialize the view state: create grid/stacks, setup SurfaceHolder callbacks, and paint object.
    private void initBoard(Context context, int radius) {
        boardRadius = radius;
        createGrid(context, boardRadius);
        createStacks(context);

        holder = getHolder();
        // surfaceCreated runs later through this callback and relies on board and stacks already
        // existing.
        holder.addCallback(this);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // A SOLID blur draws the shape plus a 5 px glow outside its edge.
        paint.setMaskFilter(new BlurMaskFilter(5f, BlurMaskFilter.Blur.SOLID));
    }

    // Allocate the HexagonBoard data model instance.
    private void createGrid(Context context, int radius) {
        board = new HexagonBoard(context, radius);
    }

    // Layout the board rectangle and cell sizes given a computed boardWidth.
    private void layoutBoard(float boardWidth) {
        boardRect = new RectF();
        boardRect.left = boardLeft;
        boardRect.right = boardLeft + boardWidth;
        boardRect.top = boardTop;
        // Height is cellSize × ((R-1) + 2R·1.08). For R = 6 and cellSize 50 that is 50 × 17.96 =
        // 898. rowAt divides this height evenly by board.rows.
        boardRect.bottom = boardTop + cellSize * ((boardRadius -1) + (boardRadius * 2)*(1 + blockRatio));
    }

    // Compute runtime layout sizes: cell spacing, tile radii, stack radii, etc.
    private void layoutSizes(float boardWidth, float boardHeight) {
        cellSize = computeCellSize(boardWidth, boardHeight);

        cellSpacing = cellSize;
        // Preview stacks in their slots use 60% of the board spacing.
        slotSpacing = 0.6f * cellSize;

        final float kTileRadiusRatio = 0.95f;
        tileRadius = kTileRadiusRatio * cellSize;
        stackRadius = kTileRadiusRatio * slotSpacing;
        // The dragged stack uses board spacing but a smaller tile radius.
        highlightRadius = 0.8f * tileRadius;
    }

    // Returns false if any stack can be placed anywhere on the board;
    // otherwise notifies the listener, once, that no moves are left and returns true.
    private boolean checkNoMovesLeft() {
        // Tries every stack at every anchor cell. The first fit stops the scan.
        for (HexagonStack stack : stacks)
            for (int r = 0; r < board.rows; r++)
                for (int c = 0; c < board.columns; c++)
                    if (canPlace(c, r, board, stack))
                        return false;

        // noMovesLeft is never cleared in this view, so a game-over is reported at most once per
        // view instance.
        if (listener != null && !noMovesLeft)
            listener.onNoMovesLeft();
        noMovesLeft = true;

        return true;
    }

    // Draw a hexagon path centered at (centerX, centerY) with given radius and paint.
    private void drawHexagonPath(Canvas canvas, float centerX, float centerY, float radius, double startAngle, Paint paint) {
        Path path = new Path();

        // Seven points, because i = 6 returns to the first vertex and closes the outline.
        // Coordinates are truncated to whole pixels.
        for (int i = 0; i <= 6; i++) {
            double angleDeg = startAngle + i * 60;
            double angleRad = angleDeg / 180.0 * Math.PI;
            int y = (int) (centerY + radius * Math.sin(angleRad)),
                    x = (int) (centerX + radius * Math.cos(angleRad));
            if (i == 0) {
                path.moveTo(x, y);
            } else
                path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    // Default hexagon draw convenience wrapper that calls drawHexagonPath with offset 30°.
    private void drawHexagon(Canvas canvas, float centerX, float centerY, float radius, Paint paint) {
        // Starting at 30° puts vertices at 90° and 270°, so hexagons are pointy-top.
        final double startAngle = 30;
        drawHexagonPath(canvas, centerX, centerY, radius, startAngle, paint);
    }

    // Return index of the stack slot whose rect contains pixel coordinate (x,y) or -1.
    private int stackAt(float x, float y) {
        for (int i = 0; i < stackSlots.length; i++) {
            RectF slot = stackSlots[i];

            // Edges are inclusive; the first slot that contains the point wins.
            if (inBounds(x, y, slot.left, slot.top, slot.right, slot.bottom, 0)) {
                return i;
            }
        }
        return -1;
    }

    // Returns true if point (x,y) is within [minX,maxX] x [minY,maxY] with an optional margin.
    private boolean inBounds(float x, float y, float minX, float minY, float maxX, float maxY, float margin) {
        return x <= maxX + margin && x >= minX - margin && y <= maxY + margin && y >= minY - margin;
    }

    private float touchX, touchY, touchOffsetX = 0, touchOffsetY = 0;
    private int selectedStack = -1;

    // --- Elimination / clearing logic start ---

    // Scan the board for any completed lines (horizontal, diagonal, anti-diagonal).
    // - Mark the cells that belong to completed lines,
    // - Increment score, and call onScoreUpdated.
    private void eliminateLines() {
        // combo counts completed lines and eliminated sums their filled cells. A cell shared by
        // crossing lines is counted once per line.
        int combo = 0, eliminated = 0;
        // Horizontal rows.
        for (int r = 0; r < board.rows; r++) {
            int filledCells = 0; // number of filled cells found in this row
            for (int c = 0; c < board.columns; c++) {
                HexagonCell cell = board.cells[r][c];
                // Blank cells are not part of the board shape and never break a line.
                if (cell.isBlank()) continue;

                if (!cell.isFilled()) {
                    filledCells = 0;
                    break;
                }

                filledCells++;
            }

            // If the row had filled cells (not broken earlier), mark them for elimination.
            if (filledCells > 0) {
                ++combo;
                eliminated += filledCells;

                for (int c = 0; c < board.columns; c++) {
                    HexagonCell cell = board.cells[r][c];
                    if (!cell.isBlank() && cell.isFilled())
                        cell.setState(GameSettings.CellState.STATE_NEED_ELIMINATE);
                }
            }
        }

        // ---- Diagonals: the column decreases as the row increases ----
        for (int startC = 0; startC < board.columns + board.rows - 1; startC++) {
            int filledCells = 0;

            for (int r = 0, c = startC - r; r < board.rows && c >= 0; r++, c--) {
                if (c < board.columns) {
                    HexagonCell cell = board.cells[r][c];
                    if (cell.isBlank()) continue;

                    if (!cell.isFilled()) {
                        filledCells = 0;
                        break;
                    }

                    filledCells++;
                }
            }

            if (filledCells > 0) {
                ++combo;
                eliminated += filledCells;

                for (int r = 0, c = startC - r; r < board.rows && c >= 0; r++, c--) {
                    if (c < board.columns) {
                        HexagonCell cell = board.cells[r][c];
                        if (!cell.isBlank() && cell.isFilled())
                            cell.setState(GameSettings.CellState.STATE_NEED_ELIMINATE);
                    }
                }
            }
        }

        // ---- Anti-diagonals: the column increases as the row increases ----
        for (int startC = 0; startC < board.columns + board.rows - 1; startC++) {
            int filledCells = 0;

            for (int r = 0, c = board.columns - (startC - r); r < board.rows; r++, c++) {
                if (c >= 0 && c < board.columns) {
                    HexagonCell cell = board.cells[r][c];
                    if (cell.isBlank()) continue;

                    if (!cell.isFilled()) {
                        filledCells = 0;
                        break;
                    }

                    filledCells++;
                }
            }

            if (filledCells > 0) {
                ++combo;
                eliminated += filledCells;

                for (int r = 0, c = board.columns - (startC - r); r < board.rows; r++, c++) {
                    if (c >= 0 && c < board.columns) {
                        HexagonCell cell = board.cells[r][c];
                        if (!cell.isBlank() && cell.isFilled())
                            cell.setState(GameSettings.CellState.STATE_NEED_ELIMINATE);
                    }
                }
            }
        }

        // Refreshing waits until all three directions have been marked.
        for (int r = 0; r < board.rows; r++)
            for (int c = 0; c < board.columns; c++) {
                HexagonCell cell = board.cells[r][c];
                if (cell.getState() == GameSettings.CellState.STATE_NEED_ELIMINATE)
                    cell.refresh(getContext().getApplicationContext());
            }

        // For example, one line of 9 gives 9 × 2 = 18. Lines of 9 and 7 together give 16 × 3 = 48.
        // The listener hears the total even when nothing cleared.
        score += eliminated * (combo + 1);
        if (listener != null)
            listener.onScoreUpdated(score);
    }

    // --- Elimination / clearing logic end ---

    // Compute the row under the pointer's Y coordinate.
    private int rowAt(float y, float top, float bottom, int rows) {
        float rowHeight = (bottom - top) / rows;
        // Adding half a row height before truncating picks the nearest row. Points just above top
        // still truncate to 0.
        return (int) ((y + rowHeight / 2f - top) / rowHeight);
    }

    // Compute the column under the pointer's X coordinate; rows alternate between even and odd columns.
    // Returns 0 when no stack is selected.
    private int columnAt(int row, float x, float left, float right, int columns) {
        float columnWidth = (right - left) / columns;
        float column = (x + columnWidth / 2f - left) / columnWidth;
        // The column is computed but ignored when no stack is held.
        if (selectedStack < 0) return 0;
        final boolean dark = stacks[selectedStack].cells[0][0].isDark();

        // Column parity follows the row's parity relative to boardRadius and the darkness of the
        // stack's anchor cell. Same parity with a dark anchor means even; different parity with a
        // light anchor also means even.
        boolean even = ((isEvenColumn(boardRadius) == isEvenColumn(row)) && dark) || ((isEvenColumn(boardRadius) != isEvenColumn(row)) && !dark);

        return even ? roundToEven(column) : roundToOdd(column);
    }

    // Central draw routine: background, board, then stacks and the moving piece.
    private void redraw() {
        Canvas canvas = holder.lockCanvas();
        drawBackground(canvas);

        // The board is drawn before the stacks so the dragged stack lands on top.
        drawBoard(canvas);
        drawStacks(canvas);

        holder.unlockCanvasAndPost(canvas);
    }

    // Draw the main board cells.
    private void drawBoard(Canvas canvas) {
        drawCellsIn(canvas, board.cells, boardRect, cellSize, tileRadius, paint);
    }

    // Draw preview stacks and, if a stack is currently being moved (selectedStack >= 0),
    // draw it at the touch point. The other stacks are drawn at their slots.
    private void drawStacks(Canvas canvas) {
        for (int i = 0; i < stacks.length; i++) {
            // Skip drawing the selected stack here; it's drawn at touch location.
            if (i == selectedStack) continue;
            drawCellsIn(canvas, stacks[i].cells, stackSlots[i], slotSpacing, stackRadius, paint);
        }

        if (selectedStack >= 0 && selectedStack < stacks.length) {
            // The held stack follows the touch point at full board spacing so it lines up with
            // board cells.
            drawCells(canvas, stacks[selectedStack].cells, touchX, touchY, cellSpacing, highlightRadius, paint);
        }
    }

    // Small wrapper used for drawing cells from a rect's top-left coordinates.
    private void drawCellsIn(Canvas canvas, HexagonCell[][] cells, RectF drawSlot, float spacing, float radius, Paint paint) {
        drawCells(canvas, cells, drawSlot.left, drawSlot.top, spacing, radius, paint);
    }

    // Generic routine to draw a grid/pattern of cells using the provided spacing and tile radius.
    // - cells: the grid of cells to draw
    // - baseX, baseY: top-left coordinates to use as the origin for the pattern
    // - spacing: cell spacing used to compute positions
    // - radius: radius of hexagon used to fill the shape
    // - paint: preconfigured Paint instance used to set color and alpha
    private void drawCells(Canvas canvas, HexagonCell[][] cells, float baseX, float baseY, float spacing, float radius, Paint paint) {
        // Only cells[0].length is read, so every row must be at least that long.
        if (cells == null || cells.length <= 0 || cells[0].length <= 0) return;

        for (int row = 0; row < cells.length; row++)
            for (int col = 0; col < cells[0].length; col++) {
                HexagonCell cell = cells[row][col];

                if (cell.isBlank()) continue;

                // Columns step by half a hex width (spacing·cos 30°), so neighbouring columns
                // overlap and a row uses every other column. Rows step a little over 1.5 ×
                // spacing.
                final float x = (float) (baseX + (col + 1) * spacing * Math.cos(Math.PI / 6)),
                        y = row * spacing * 1.58f + (baseY + spacing);

                paint.setColor(cell.getColor());
                // Preview cells are drawn at alpha 160, placed cells opaque.
                paint.setAlpha(cell.getState() == GameSettings.CellState.STATE_TEMP_COLOR ? 160 : 255);
                drawHexagon(canvas, x, y, radius, paint);
            }
    }

    // Drag a preview stack onto the board; every event then clears lines, checks for moves left and redraws.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int stackIndex;

        // Adjust touch coordinates with offset when a stack was just selected.
        touchX = event.getX() + touchOffsetX;
        // Offsets are zero at ACTION_DOWN because UP and CANCEL reset them, so slot hit-testing
        // uses raw coordinates.
        touchY = event.getY() + touchOffsetY;

        // getAction() is compared unmasked, so secondary-pointer actions match no branch and only
        // run the shared tail below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Determine which stack (if any) was touched and compute offset so pointer isn't directly under piece.
            stackIndex = stackAt(touchX, touchY);
            selectedStack = stackIndex;
            if (stackIndex >= 0) {
                final float kHeight = 50f;

                // Lifts the piece above the finger by twice its row count in cells plus 50 dp.
                touchOffsetY = -cellSize * stacks[selectedStack].rows * 2 - kHeight * Resources.getSystem().getDisplayMetrics().density;
                // Makes the touch point line up with the slot's left edge, where the stack's
                // origin is drawn.
                touchOffsetX = -(touchX - stackSlots[selectedStack].left);

                // Immediately update piece position so it appears grabbed at the finger location.
                touchX += touchOffsetX;

                touchY += touchOffsetY;
            }
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // On move, preview the selected stack where it would be placed.
            int row = rowAt(touchY, boardRect.top, boardRect.bottom, board.rows),
                    col = columnAt(row, touchX, boardRect.left, boardRect.right, board.columns);

            if (selectedStack != -1) {
                // placePiece clears the previous preview first; when the stack doesn't fit, the
                // old preview is cleared alone.
                if (canPlace(col, row, board, stacks[selectedStack]))
                    placePiece(col, row, stacks[selectedStack], false);
                else
                    refreshTempColors();
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            int row = rowAt(touchY, boardRect.top, boardRect.bottom, board.rows),
                    col = columnAt(row, touchX, boardRect.left, boardRect.right, board.columns);

            if (selectedStack != -1 && canPlace(col, row, board, stacks[selectedStack])) {
                // Place the stack on the board at computed position.
                placePiece(col, row, stacks[selectedStack], true);
                // The listener learns of these points through eliminateLines below, which reports
                // the running score.
                score += stacks[selectedStack].points;

                // Replace the used stack with a new one.
                stacks[selectedStack] = new HexagonStack(getContext(), boardRadius);
                createStack(selectedStack);
            }

            selectedStack = -1;
            touchOffsetX = touchOffsetY = 0;
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            // The gesture was taken away: put the stack back and clear its preview.
            refreshTempColors();
            selectedStack = -1;
            touchOffsetX = touchOffsetY = 0;
        }

        // Runs after every event type, not only after a drop.
        eliminateLines();
        checkNoMovesLeft();
        redraw();

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    // Place the selected stack onto the board at (col,row): copy colors and set cell state.
    private void placePiece(int col, int row, HexagonStack stack, boolean stay) {
        // Clears any earlier preview so only one placement is shown at a time.
        refreshTempColors();
        for (int r = 0; r < stack.rows; r++)
            for (int c = 0; c < stack.columns; c++)
                if (!stack.cells[r][c].isBlank()) {
                    // Callers check canPlace first, so every non-blank stack cell maps inside the
                    // board.
                    HexagonCell cell = board.cells[row + r][col + c];

                    cell.setColor(stack.color);
                    cell.setState(stay ? GameSettings.CellState.STATE_HAS_COLOR : GameSettings.CellState.STATE_TEMP_COLOR);
                }
    }

    /**
     * (column, row) is where stack cell [0][0] lands. Every non-blank stack cell must land on an
     * on-board, non-blank, unfilled cell.
     */
    public boolean canPlace(int column, int row, HexagonBoard board, HexagonStack target) {
        if (board == null || target == null || column < 0 || row < 0
                || column >= board.columns || row >= board.rows)
            return false;

        // The anchor cell's darkness must match the stack's [0][0] cell, even if that stack cell
        // is blank.
        if (board.cells[row][column].isDark() != target.cells[0][0].isDark())
            return false;

        for (int r = 0; r < target.rows; r++)
            for (int c = 0; c < target.columns; c++) {
                if (target.cells[r][c].isBlank())
                    continue;

                int brow = row + r, bcol = column + c;
                if (brow < 0 || bcol < 0 || brow >= board.rows || bcol >= board.columns)
                    return false;
                if (board.cells[brow][bcol].isFilled())
                    return false;
                if (board.cells[brow][bcol].isBlank())
                    return false;
            }

        return true;
    }


    public void setGameListener(HexagonGameListener listener) {
        this.listener = listener;
    }

    /**
     * Private so every instance goes through initBoard with a radius.
     */
    private HexagonBoardView(Context context) {
        super(context);
    }

    public HexagonBoardView(Context context, int radius) {
        this(context);

        initBoard(context, radius);
    }
}
