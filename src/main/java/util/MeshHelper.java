package util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Warps a picture under the finger: a 20 x 20 mesh over the bitmap whose
 * vertices are pulled towards the touch point (drawn with Canvas.drawBitmapMesh).
 */
public abstract class MeshHelper {

    private static final int WIDTH = 20;
    private static final int HEIGHT = 20;
    private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);

    public static float[] meshVertices = new float[COUNT * 2];   // Warped vertices, x and y
    private static final float[] original = new float[COUNT * 2];
    private static final Matrix matrix = new Matrix();            // Identity: the overlay is drawn through it too

    // Lays an even mesh over the bitmap.
    public static void prepareBitmap(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            for (int x = 0; x <= WIDTH; x++) {
                original[index] = meshVertices[index] = w * x / WIDTH;
                original[index + 1] = meshVertices[index + 1] = h * y / HEIGHT;
                index += 2;
            }
        }
    }

    // Pulls the mesh, from its even state, towards the touch point.
    public static void applyTouch(MotionEvent event) {
        float cx = event.getX();
        float cy = event.getY();
        for (int i = 0; i < COUNT * 2; i += 2) {
            float dx = cx - original[i];
            float dy = cy - original[i + 1];
            float dd = dx * dx + dy * dy;
            float pull = 10000 / (dd + 0.000001f) / ((float) Math.sqrt(dd) + 0.000001f);
            if (pull >= 1) {
                meshVertices[i] = cx;
                meshVertices[i + 1] = cy;
            } else {
                meshVertices[i] = original[i] + dx * pull;
                meshVertices[i + 1] = original[i + 1] + dy * pull;
            }
        }
    }

    public static Matrix currentMatrix() {
        return matrix;
    }
}
