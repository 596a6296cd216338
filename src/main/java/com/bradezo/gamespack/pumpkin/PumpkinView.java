/*
 * Keeps a stack of PumpkinPiece bitmaps in the list items and draws them in list order, so later
 * entries appear above earlier ones. The selected piece, topItem, gets a red outline, a resize
 * handle on its top-right corner and a row of four toolbar icons when it is enabled. On touch
 * down, selectAt decides whether the finger hit the handle, a toolbar slot or the uppermost piece.
 * Moves then drag, pinch-scale or resize activeItem according to dragMode, and lifting the finger
 * ends the gesture. Icons, sizes, metrics, id lists, currentType and the button come from static
 * state in PumpkinMain, and resources are decoded through a Context kept in a ThreadLocal.
 */
package com.bradezo.gamespack.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class PumpkinView extends View {

    /**
     * Set to resize by a handle hit, to drag on the first move from none, and to zoom by a second
     * pointer; lifting a pointer sets drag, and lifting the finger sets none.
     */
    public enum DragMode {
        drag,
        zoom,
        resize,
        none,
    }

    private static Paint sharedPaint;

    /**
     * Filled in the constructor; addItem reads it for every type except rot.
     */
    private static final ThreadLocal contextHolder = new ThreadLocal();

    /**
     * Draw order: the last entry is drawn on top and is checked first by selectAt.
     */
    ArrayList items = new ArrayList();
    /**
     * Piece being moved or resized during the current gesture; null between gestures.
     */
    PumpkinPiece activeItem = null;
    /**
     * Current selection; addItem and selectAt replace it and disable the previous one.
     */
    PumpkinPiece topItem = null;
    /**
     * Outline of the last highlighted piece, reused by handleTouchHit for the handle hit box and
     * as scratch space while resizing.
     */
    RectF bounds = new RectF();
    Paint paint = new Paint();
    DragMode dragMode = DragMode.none;
    long touchTime;

    /**
     * The drag offset is the finger's position inside the piece at touch down, so the piece does
     * not jump: a touch at (150,220) on a piece at (100,200) gives (50,20), and a move to
     * (300,400) places it at (250,380).
     */
    int originTop, originLeft, dragOffsetX, dragOffsetY;
    /**
     * pinchDistance holds the two-finger distance from the previous zoom step.
     */
    float pinchDistance, savedRight, savedBottom;
    /**
     * Bottom edge of the drawing area, set in onSizeChanged; the toolbar row is drawn above it.
     */
    public int toolbarTop;

    private float lastTouchX, lastTouchY;

    /**
     * Also fills bounds, which handleTouchHit relies on. The handle is centred on the top-right
     * corner. The toolbar row sits two icon heights above toolbarTop with no banner and one with a
     * banner: toolbarTop 1700 and iconSize 100 give y 1500 with no banner, with slots at x 0, 100,
     * 200 and 300.
     */
    private void drawHighlight(Canvas canvas, PumpkinPiece item)
    {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        bounds.left = item.getCurrentX();
        bounds.top = item.getCurrentY();
        bounds.right = bounds.left + item.getBitmapWidth();
        bounds.bottom = bounds.top + item.getBitmapHeight();
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
        canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
        canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
        canvas.drawBitmap(PumpkinMain.resizeHandleBitmap,
                bounds.right - PumpkinMain.iconSize / 2f, bounds.top - PumpkinMain.iconSize / 2f, null);
        float toolbarY;
        if (PumpkinMain.bannerHeight == 0)
            toolbarY = toolbarTop - PumpkinMain.iconSize * 2;
        else
            toolbarY = toolbarTop - PumpkinMain.iconSize;
        canvas.drawBitmap(PumpkinMain.toolbarIcon1, 0, toolbarY, null);
        canvas.drawBitmap(PumpkinMain.toolbarIcon2, 0 + PumpkinMain.iconSize,
                toolbarY, null);
        canvas.drawBitmap(PumpkinMain.toolbarIcon3, 0 + PumpkinMain.iconSize * 2,
                toolbarY, null);
        canvas.drawBitmap(PumpkinMain.toolbarIcon4, 0 + PumpkinMain.iconSize * 3,
                toolbarY, null);
    }

    /**
     * Returns 4 for the handle (and enters resize mode), 5 for either rotate slot, 3 for raise or
     * delete, and −1 for a miss. Each slot test widens the right edge and the tests are chained,
     * so the first match wins: x = 150 with iconSize 100 fails x < 100 and passes x < 200, which
     * is clockwise rotation.
     */
    private int handleTouchHit(int x, int y) {
        // Resize handler
        if (x >= bounds.right - PumpkinMain.iconSize / 2f &&
                x <= bounds.right + PumpkinMain.iconSize / 2f &&
                y >= bounds.top - PumpkinMain.iconSize / 2f &&
                y < bounds.top + PumpkinMain.iconSize / 2f) {
            dragMode = DragMode.resize;
            invalidate();
            return 4;
        }

        // Toolbar
        float top = toolbarTop - PumpkinMain.iconSize * (PumpkinMain.bannerHeight == 0 ? 2 : 1);
        int hit = 5; // Rotate
        if (x >= 0 && x < (0 + PumpkinMain.iconSize) && y >= top && y < top + PumpkinMain.iconSize)
            rotateItem(false);
        else if (x >= 0 && x < (0 + PumpkinMain.iconSize * 2) && y >= top && y < top + PumpkinMain.iconSize)
            rotateItem(true);
        else if (x >= 0 && x < (0 + PumpkinMain.iconSize * 3) && y >= top && y < top + PumpkinMain.iconSize) {
            // Moving the piece to the end of the list draws it last, above the rest.
            items.remove(topItem);
            items.add(topItem);
            hit = 3; // On top
        }
        else if (x >= 0 && x < (0 + PumpkinMain.iconSize * 4) && y >= top && y < top + PumpkinMain.iconSize) {
            // Removed from the list and its bitmap recycled.
            items.remove(topItem);
            topItem.recycle();
            hit = 3; // Delete
        }
        else return -1;

        invalidate();
        return hit;
    }

    // Utils
    private float pointerDistance(MotionEvent e) {
        // Euclidean distance between the first two pointers, e.g. (100,0) and (400,400) give 500.
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Add a piece of the current type, centred above the toolbar
    public void addItem(int index)
    {
        // An index beyond the current list leaves bmp null. The assert lines do nothing unless
        // assertions are enabled, so the NullPointerException from bmp.getWidth() is caught below
        // and nothing is added.
        try {
            Bitmap bmp = null;

            int w, h;
            switch (PumpkinMain.currentType) {
                case pumpkin:
                    if (index < PumpkinMain.pumpkinIds.size()) {
                        Context context = (Context) contextHolder.get();
                        assert context != null;
                        // Pumpkin pieces are forced to a square as wide as the screen, e.g.
                        // 1080x1080, whatever the drawable's shape.
                        bmp = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), (int) PumpkinMain.pumpkinIds.get(index)));
                        w = PumpkinMain.screenMetrics.widthPixels;
                        h = w;
                        bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
                    }
                    break;
                case rot:
                    if (index < PumpkinMain.rotIds.size())
                        bmp = BitmapFactory.decodeResource(this.getResources(), (int) PumpkinMain.rotIds.get(index));
                    break;
                case nos:
                    if (index < PumpkinMain.nosIds.size()) {
                        Context context = (Context) contextHolder.get();
                        assert context != null;
                        bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) PumpkinMain.nosIds.get(index));
                        bmp = Bitmap.createBitmap(bmp);
                    }
                    break;
                case glaza:
                    if (index < PumpkinMain.glazaIds.size()) {
                        Context context = (Context) contextHolder.get();
                        assert context != null;
                        bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) PumpkinMain.glazaIds.get(index));
                        bmp = Bitmap.createBitmap(bmp);
                    }
                    break;
            }
            Point pt = new Point();
            w = PumpkinMain.screenMetrics.widthPixels;
            assert bmp != null;
            // Centred horizontally (screen 1080, bitmap 400 gives x 340), with the bottom edge at
            // the button's top.
            pt.x = (w - bmp.getWidth()) / 2;
            Button button = (Button) PumpkinMain.buttonHolder.get();
            assert button != null;
            pt.y = button.getTop() - bmp.getHeight();

            // Only the newest piece stays a candidate for the highlight; the old one is disabled.
            if (topItem != null)
                topItem.setEnabled(false);
            topItem = new PumpkinPiece(bmp, pt, PumpkinMain.currentType);
            items.add(topItem);
            invalidate();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Drawing routines
    public void drawItems(Canvas canvas, boolean checkLocation)
    {
        try {
            for (int i = 0; i < items.size(); i++) {
                PumpkinPiece item = (PumpkinPiece) items.get(i);
                if (item.getCurrentY() > ((Button) PumpkinMain.buttonHolder.get()).getTop() -
                        ((Button) PumpkinMain.buttonHolder.get()).getHeight()) {
                    item.recycle();
                    items.remove(i--);
                } else {
                    if (item.getBitmap() != null) {
                        canvas.drawBitmap(item.getBitmap(), item.getCurrentX(), item.getCurrentY(), null);
                        if (item.isEnabled() && checkLocation) {
                            drawHighlight(canvas, item);
                        }
                    }
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Touch handling routines
    void selectAt(int x, int y) {
        int toolHit;
        if (topItem != null && topItem.isEnabled()) {
            if (x > topItem.getCurrentX() &&
                    x < topItem.getCurrentX() + topItem.getBitmapWidth() &&
                    y > topItem.getCurrentY() &&
                    y < topItem.getCurrentY() + topItem.getBitmapHeight()) {
                activeItem = topItem;
                originLeft = topItem.getCurrentX();
                originTop = topItem.getCurrentY();
                dragOffsetX = x - originLeft;
                dragOffsetY = y - originTop;
                savedBottom = bounds.bottom;
                savedRight = bounds.right;
                topItem.setEnabled(true);
                return;
            } else if ((toolHit = handleTouchHit(x, y)) != -1)
            {
                // a tool acts once: the items below are not hit-tested again
                if (toolHit == 4)
                    activeItem = topItem;
                return;
            }
        }

        for (int i = items.size() - 1; i >= 0; i--) {
            PumpkinPiece item = (PumpkinPiece) items.get(i);
            if (item != null) {
                if (x > item.getCurrentX() &&
                        x < item.getCurrentX() + item.getBitmapWidth() &&
                        y > item.getCurrentY() &&
                        y < item.getCurrentY() + item.getBitmapHeight()) {
                    activeItem = item;
                    originLeft = item.getCurrentX();
                    originTop = item.getCurrentY();
                    dragOffsetX = x - originLeft;
                    dragOffsetY = y - originTop;
                    // The selection switches to the touched piece, and currentType follows it.
                    topItem.setEnabled(false);
                    PumpkinMain.currentType = item.getOwner();
                    item.setEnabled(true);
                    topItem = item;
                    savedBottom = bounds.bottom;
                    savedRight = bounds.right;
                    return;
                } else if (item.isEnabled()) {
                    int hit = handleTouchHit(x, y);
                    if (hit == 4) {
                        activeItem = item;
                    }
                    if (hit == -1) {
                        item.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Only the first enabled piece in list order turns, by +10 when cw is true and −10 otherwise.
     */
    public void rotateItem(boolean cw) {

        for (int i = 0; i < items.size(); i++) {
            PumpkinPiece item = (PumpkinPiece) items.get(i);
            if (item.isEnabled()) {
                item.rotate(cw ? 10f : -10f);
                break;
            }
        }
    }

    // Event processing routines
    private void setLastTouch(float x, float y) { lastTouchX = x; lastTouchY = y; }

    public PumpkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        sharedPaint = new Paint();
        sharedPaint.setAntiAlias(true);
        // Stored so addItem can decode resources without holding a Context field.
        setContext(context);
    }

    // The toolbar's button exists once the layout is set, so its place is worked out here.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads buttonHolder, so setSelectedButton must run before the first layout; e.g. 1920 −
        // 160 − 150 gives toolbarTop 1610.
        ViewGroup.LayoutParams params = ((Button) PumpkinMain.buttonHolder.get()).getLayoutParams();
        toolbarTop = PumpkinMain.screenMetrics.heightPixels - params.height - PumpkinMain.bannerHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            // checkLocation true draws the outline, handle and toolbar for the enabled piece.
            drawItems(canvas, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action keeps its pointer-index bits, so the first switch matches only primary
        // events (a second finger's 0x105 matches none), while the second switch masks with 255 to
        // catch pointer events.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        try {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (activeItem != null) {
                        dragMode = DragMode.none;
                        activeItem = null;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchTime = System.currentTimeMillis();
                    selectAt(x, y);
                    setLastTouch(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activeItem != null) {
                        // The first move after a plain selection turns none into drag.
                        if (dragMode == DragMode.none || dragMode == DragMode.drag) {
                            dragMode = DragMode.drag;
                            activeItem.setCurrentX(x - dragOffsetX);
                            activeItem.setCurrentY(y - dragOffsetY);
                        } else if (dragMode == DragMode.zoom) {
                            // Scale is relative to the previous step and pinchDistance is then
                            // updated, so steps compound: 200 to 220 scales by 1.1.
                            float scale = pointerDistance(event) / pinchDistance;
                            pinchDistance = pointerDistance(event);
                            activeItem.setSize((int) (activeItem.getBitmapWidth() * scale), (int) (activeItem.getBitmapHeight() * scale));
                        } else {
                            // Resize moves the top and right edges with the finger while left and
                            // bottom stay put: a delta of (+20, −30) widens the piece by 20 and
                            // makes it 30 taller.
                            bounds.left = activeItem.getCurrentX();
                            bounds.top = activeItem.getCurrentY();
                            bounds.right = bounds.left + activeItem.getBitmapWidth();
                            bounds.bottom = bounds.top + activeItem.getBitmapHeight();
                            float top, right;
                            top = bounds.top + (y - lastTouchY);
                            right = bounds.right + (x - lastTouchX);
                            lastTouchY = y;
                            lastTouchX = x;
                            bounds.top = top;
                            bounds.right = right;
                            activeItem.setCurrentY((int) top);
                            activeItem.setSize((int) (bounds.right - bounds.left), (int) (bounds.bottom - bounds.top));
                        }
                    }
                    break;
            }
            switch (action & 255) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (activeItem != null) {
                        dragMode = DragMode.zoom;
                        pinchDistance = pointerDistance(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (activeItem != null) {
                        dragMode = DragMode.drag;
                        // Lifting the second finger sets the size from the bitmap's own dimensions
                        // and clears activeItem, so the remaining finger moves nothing until a new
                        // touch down.
                        activeItem.setWidth(activeItem.getBitmap().getWidth());
                        activeItem.setHeight(activeItem.getBitmap().getHeight());
                        activeItem = null;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Redraws after every event and returns true so the rest of the gesture keeps arriving.
        invalidate();
        return true;
    }

    public void setContext(Context context) {
        // Readable only on the thread that set it; addItem runs there.
        contextHolder.set(context);
    }
}
