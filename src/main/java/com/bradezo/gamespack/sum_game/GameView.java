/*
 * Runs a grid game where the player drags across neighbouring number cells to build a chain whose
 * values add up to a target. newGame lays out the cells from the view size, fills them with random
 * signed values and loads the best score. On each touch, onTouchEvent grows or shrinks the chain
 * held in selectedCells. On release, a chain whose sum equals the target scores, the target rises
 * by one and the grid is refilled. drawFrame reads the same shared fields to paint the chain line,
 * the cells, the score line and either the running sum or the target label.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import b4.GameConfig;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import d3.TouchHelper;

import f3.ColorIds;
import f3.GameSettings;
import f3.StringIds;

import java.util.concurrent.CopyOnWriteArrayList;

public class GameView extends BaseSurfaceViewFPS {
    /**
     * Cells in the current chain, in drag order. The copy-on-write list lets drawing iterate it
     * while touch handling adds and removes cells without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<NumberCell> selectedCells = new CopyOnWriteArrayList<>();
    /**
     * Indexed [row][column], and null until layoutGrid runs.
     */
    private NumberCell[][] cells;
    private int columns = GameConfig.gridSize[0];
    private int rows = GameConfig.gridSize[1];
    /**
     * Starts at 1 and rises by one after each scoring chain; fillGrid also widens its random value
     * range as the target grows.
     */
    private int target = 1;
    /**
     * Kept at 0 while fewer than two cells are selected, so a single cell can never score.
     */
    private long sum = 0;
    private int score = 0;
    private int bestScore = 0;
    /**
     * Cell most recently touched in the current drag, or null when no drag is in progress.
     */
    private NumberCell lastCell = null;

    /**
     * Uses the given grid size instead of the GameConfig default; the XML constructors keep the
     * default.
     */
    public GameView(Context context, int width, int height) {
        super(context);
        columns = width;
        rows = height;
    }

    private void drawCells(Canvas canvas, Paint paint) {
        if (isGridInvalid()) {
            return;
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberCell cell = cells[r][c];
                long value = cell.getValue();
                // Values above zero take the positive colour, and zero or below take the negative
                // one; the selected colours below then override both.
                cell.setBackgroundColor(getResources().getColor(value > 0 ? ColorIds.positiveCell : ColorIds.negativeCell));
                cell.setTextColor(getResources().getColor(ColorIds.cellText));
                if (cell.isSelected()) {
                    cell.setBackgroundColor(getResources().getColor(ColorIds.selectedCell));
                    cell.setTextColor(getResources().getColor(ColorIds.selectedCellText));
                }

                cell.draw(canvas, paint);
            }
        }
    }

    private void drawSelectionPath(Canvas canvas, Paint paint) {
        if (selectedCells.size() < 2) return;
        paint.setStrokeWidth(viewWidth * 0.02f);
        paint.setColor(getResources().getColor(ColorIds.selectionLine));
        for (int i = 0; i < selectedCells.size() - 1; i++) {
            NumberCell start = selectedCells.get(i);
            NumberCell end = selectedCells.get(i + 1);
            canvas.drawLine(start.getCenterX(), start.getCenterY(), end.getCenterX(), end.getCenterY(), paint);
        }
    }

    private void drawScore(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(ColorIds.negativeCell));
        paint.setTextSize(viewHeight * 0.03f);
        String text = "Score: " + score + "  Best score: " + bestScore;
        canvas.drawText(text, viewWidth * 0.5f, viewHeight * 0.95f, paint);
    }

    private void drawSum(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(ColorIds.sumText));
        paint.setTextSize(viewHeight * 0.05f);
        String text = String.valueOf(this.sum);
        // With fewer than two cells selected there is no sum to show, so the target label is drawn
        // instead.
        if (selectedCells.size() < 2) {
            text = getResources().getString(StringIds.targetLabel) + " " + target;
        }

        canvas.drawText(text, viewWidth * 0.5f, viewHeight * 0.8f, paint);
    }

    /**
     * Fits a board of square cells between 80 dp reserved at the top and 120 dp at the bottom,
     * with 4% horizontal padding. Example: a 1000x2000 view at density 2 with 5 columns and 6 rows
     * gives pad 40, topUi 160 and bottomUi 240. Cell size is then min(920/5, 1600/6) = 184, startX
     * is 0 and startY is (1600 - 1104) / 2 = 248.
     */
    private void layoutGrid() {
        final float pad = viewWidth * 0.04f;
        final float topUi = 80 * Resources.getSystem().getDisplayMetrics().density;
        final float bottomUi = 120 * Resources.getSystem().getDisplayMetrics().density;
        final float availW = viewWidth - pad * 2f;
        final float availH = viewHeight - topUi - bottomUi;
        // Taking the smaller fit keeps cells square while the board fits both ways.
        final float cellSize = Math.min(availW / columns, availH / rows);
        final float boardW = columns * cellSize;
        final float boardH = rows * cellSize;
        final float startX = (viewWidth - pad * 2f - boardW) * 0.5f;
        final float startY =  (viewHeight - topUi - bottomUi - boardH) * 0.5f;
        // A fresh array is built on every call, so cells hold no values until fillGrid runs.
        cells = new NumberCell[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                final float cx = pad + startX + (c + 0.5f) * cellSize;
                final float cy = topUi + startY + (r + 0.5f) * cellSize;
                cells[r][c] = (NumberCell) new NumberCell
                        .Builder()
                        .setColumn(c)
                        .setRow(r)
                        .setWidth(cellSize * 0.6f)
                        .setHeight(cellSize * 0.6f)
                        .setCenter(cx, cy)
                        .build();
            }
        }
    }

    /**
     * Guards drawing and filling against a grid that is not built yet or whose shape no longer
     * matches rows and columns.
     */
    private boolean isGridInvalid() {
        return cells == null ||
                cells.length != rows ||
                cells[0].length != columns;
    }

    /**
     * Row and column distances are checked separately, so diagonal neighbours count as adjacent.
     */
    private boolean isAdjacent(NumberCell current, NumberCell last) {
        return (current != null && last != null) &&
                (Math.abs(current.getColumn() - last.getColumn()) <= 1) &&
                (Math.abs(current.getRow() - last.getRow()) <= 1);
    }

    @Override
    public void drawFrame() {
        // Drawn before the cells so each cell covers the ends of the line segments that join the
        // chain.
        drawSelectionPath(canvas, paint);
        drawCells(canvas, paint);
        drawScore(canvas, paint);
        drawSum(canvas, paint);
    }

    @Override
    protected void onInit() {
        newGame();
    }

    @Override
    protected void update() {
    }

    /**
     * layoutGrid must run first, because fillGrid does nothing while the grid is invalid. The best
     * score is read from the same preference key that onTouchEvent writes.
     */
    public void newGame() {
        layoutGrid();
        target = 1;
        fillGrid(target);
        score = 0;
        bestScore = GameSettings.preferences.getInt("SumGameBestScore", 0);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fillGrid(long target) {
        if (isGridInvalid()) {
            return;
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberCell numberCell = cells[r][c];
                // Sets the scale step to 0, the value for which computeRadius yields a zero
                // radius.
                numberCell.setScaleStep(0L);
                // Gives a whole number from 1 to 5 + target, for example 1 to 6 when the target is
                // 1; about 30% of cells are then negated.
                long value = (long) (Math.random() * (5 + target) + 1);
                if (Math.random() < 0.3) {
                    value *= -1;
                }

                numberCell.setValue(value);
            }
        }

        // Make sure a neighbouring pair adds up to the target
        int startColumn = (int) (Math.random() * (columns - 1));
        // The start cell is picked from the first columns - 1 and rows - 1 indices, so a right or
        // lower neighbour always exists.
        int startRow = (int) (Math.random() * (rows - 1));
        int otherColumn = startColumn + (int) (Math.random() * 2);
        // The partner cell is to the right of, below, or diagonally below-right of the start cell.
        // It is never the start cell itself, because keeping the same column forces the next row.
        int otherRow = startRow + (otherColumn == startColumn ? 1 : (int) (Math.random() * 2));
        NumberCell cellA = cells[otherRow][otherColumn];
        NumberCell cellB = cells[startRow][startColumn];
        // This is the partner value that completes the target; for example, target 4 with a start
        // cell of -2 gives 6.
        long value = target - cellB.getValue();
        if (value == 0) {
            cells[startRow + 1][startColumn].setValue(-cells[startRow][startColumn + 1].getValue());
        } else {
            cellA.setValue(value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This sum reflects the chain before the event is handled and is what a release checks;
        // like drawSum, it ignores chains shorter than two cells.
        sum = 0;
        if (selectedCells.size() > 1) {
            for (int i = 0; i < selectedCells.size(); i++) {
                sum += selectedCells.get(i).getValue();
            }
        }

        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Releasing ends the drag: a chain matching the target scores, and the chain is cleared
        // either way.
        if (action == MotionEvent.ACTION_UP) {
            if (sum == target) {
                // Longer chains score more; reaching target 3 with 1 + 2 adds 3 * 2 = 6.
                score = score + target * selectedCells.size();
                if (bestScore < score) {
                    bestScore = score;
                    // commit writes synchronously each time a new best is set.
                    GameSettings.editor.putInt("SumGameBestScore", bestScore);
                    GameSettings.editor.commit();
                }

                // The target rises before the refill, so the new grid is generated for the next
                // target.
                fillGrid(++target);
            }

            sum = 0;
            lastCell = null;
            for (NumberCell e : selectedCells) {
                e.setSelected(false);
            }

            selectedCells.clear();
            return true;
        }

        // Any other action, such as a press or a move, hit-tests the cells and handles only the
        // first cell that contains the point. Points outside every cell change nothing.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberCell cell = cells[r][c];
                if (TouchHelper.isInside(cell, x, y)) {
                    if (lastCell != null) {
                        // Staying inside the same cell across move events leaves the chain
                        // unchanged.
                        if (cell == lastCell) {
                            return true;
                        }

                        if (selectedCells.contains(cell)) {
                            // Moving back onto the previous cell drops the last one
                            int index = selectedCells.indexOf(cell) + 1;
                            // Only the cell just before the last one counts. With chain A, B, C,
                            // touching B gives index 2, which equals size - 1, so C is removed.
                            // Touching A gives index 1, so the touch is ignored.
                            if (index != selectedCells.size() - 1) {
                                return true;
                            }

                            // Always reads position index, because each removal shifts the next
                            // cell into it; with the check above, the loop runs once.
                            for (int i = index, len = selectedCells.size(); i < len; i++) {
                                NumberCell c1 = selectedCells.get(index);
                                c1.setSelected(false);
                                selectedCells.remove(c1);
                            }
                        } else {
                            // A drag that jumps past a cell does not extend the chain, because the
                            // new cell must touch the last one.
                            if (!isAdjacent(cell, lastCell)) {
                                return true;
                            }

                            cell.setSelected(true);
                            selectedCells.add(cell);
                        }
                    } else {
                        // The first cell of a drag is selected with no adjacency check.
                        cell.setSelected(true);
                        selectedCells.add(cell);
                    }

                    // Recomputed after the change, so drawSum shows the current total during the
                    // drag.
                    sum = 0;
                    if (selectedCells.size() > 1) {
                        for (NumberCell e : selectedCells) {
                            sum += e.getValue();
                        }
                    }

                    // Also updated after stepping back, so the chain's new last cell becomes the
                    // reference for adjacency.
                    lastCell = cell;
                    return true;
                }
            }
        }

        return true;
    }
}
