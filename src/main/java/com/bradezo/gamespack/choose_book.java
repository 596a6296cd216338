/*
 * Shows a full-screen four-column grid of preview images for the category held in
 * PumpkinMain.currentType and, on a tap, passes the tapped position to the PumpkinView held in
 * PumpkinMain.viewHolder, then closes. The inner adapter takes both its item count and each cell's
 * image from whichever static preview-id list matches currentType. A grid position is therefore an
 * index into that list, and that index is the value handed to addItem.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import b3.DisplayHelper;

import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.pumpkin.PumpkinView;

import f3.LayoutIds;
import f3.ViewIds;

import java.util.List;

public class choose_book extends Activity
{
    /* Upon choosing an image, place it in the selected puzzle object. */
    private void selectBook(AdapterView<?> parent, View v,
                             int position, long id)
    {
        // When the holder yields no view, the tap adds nothing, but the screen still closes below.
        if (PumpkinMain.viewHolder.get() != null)
        {
            ((PumpkinView) PumpkinMain.viewHolder.get()).addItem(position);
        }
        // Every tap ends this screen, whether or not an item was added.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide all windows decorations
        this.requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The no-title feature is requested above, before content is set, because Android only
        // accepts window feature requests before setContentView.
        setContentView(LayoutIds.grid_screen);

        GridView gridView = findViewById(ViewIds.grid_view);
        gridView.setAdapter(new BookAdapter(this));

        // The method reference fits OnItemClickListener's four-argument signature, so selectBook
        // receives each tap on a cell.
        gridView.setOnItemClickListener(this::selectBook);

    }

    /* Called when the system is about to start resuming a previous activity. */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /* Restore any visual state. */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    /* Called after onRestoreInstanceState. */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /* Called whenever the user chooses to leave the current activity (e.g. navigating to home). */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    /**
     * The adapter has no data of its own: item and id are both just the position, and the images
     * come from PumpkinMain's static lists.
     */
    public class BookAdapter extends BaseAdapter
    {
        private final Context context;

        public BookAdapter (Context c)
        {
            context = c;
        }

        public int getCount()
        {
            // Stays zero for a type outside the four cases, and also when currentType or the
            // chosen list is null, since the NullPointerException is caught and the grid then
            // shows as empty.
            int nResult = 0;

            try
            {
                switch (PumpkinMain.currentType)
                {
                    case pumpkin:
                        nResult = PumpkinMain.pumpkinPreviewIds.size();
                        break;
                    case rot:
                        nResult = PumpkinMain.rotPreviewIds.size();
                        break;
                    case nos:
                        nResult = PumpkinMain.nosPreviewIds.size();
                        break;
                    case glaza:
                        nResult = PumpkinMain.glazaPreviewIds.size();
                        break;
                    default:
                        break;
                }
            }
            catch (java.lang.NullPointerException NPE)
            {
                NPE.printStackTrace();
            }

            return nResult;
        }

        public Object getItem (int position)
        {
            return position;
        }

        public long getItemId (int position)
        {
            return position;
        }

        public View getView (int position, View convertView,ViewGroup parent)
        {
            final int COLUMN_NUMBER = 4;
            // Cells are square and a quarter of the screen width, so a 1080 px wide display gives
            // 270 px cells.
            int SIDE = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / COLUMN_NUMBER;

            ImageView imageView;
            // The grid passes a recycled cell as convertView; only a brand-new view needs its
            // size, scaling and padding set.
            if (convertView == null)
            {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(SIDE, SIDE));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
            }
            else
            {
                imageView = (ImageView) convertView;
            }

            List<Integer> selectedIds;
            switch (PumpkinMain.currentType)
            {
                case pumpkin:
                    selectedIds = PumpkinMain.pumpkinPreviewIds;
                    break;
                case rot:
                    selectedIds = PumpkinMain.rotPreviewIds;
                    break;
                case nos:
                    selectedIds = PumpkinMain.nosPreviewIds;
                    break;
                case glaza:
                    selectedIds = PumpkinMain.glazaPreviewIds;
                    break;
                default:
                    // For a type outside the four cases, the view is returned without setting an
                    // image, so a reused cell keeps its previous picture.
                    return imageView;
            }
            // The position is within the list size because getCount reported the size of the same
            // list.
            imageView.setImageResource (selectedIds.get(position));
            return imageView;
        }
    }
}
