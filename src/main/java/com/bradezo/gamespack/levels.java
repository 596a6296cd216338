/*
 * Lists the levels of the game chosen on the previous screen as a four-column grid of square
 * tiles. Unlocked levels are drawn as numbered copies of an open image, and locked ones as a
 * single shared locked image. The game comes from the integer extra "Game", used as an ordinal
 * into Start.GameType. For each game type, the adapter reads the level count from that game's
 * static table and the unlock limit from its static highest-level field. selectLevel checks the
 * same limit, writes the chosen index into the game's static level field and starts its activity.
 * Per-tile bitmap copies are tracked in copiedBitmaps and recycled in onDestroy along with the two
 * base images.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.mahjong.BoardLayout;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;

import f3.DrawableIds;
import f3.LayoutIds;
import f3.ViewIds;

import sokoban.SokobanLevels;

import java.util.LinkedList;

public class levels extends Activity
{

    /**
     * Holds the last view built or reused by getView; it is set to null in onDestroy.
     */
    private ImageView levelView;
    private LevelAdapter adapter;
    private Start.GameType gameType;
    private GridView gridView;
    /**
     * Scaled once in onCreate to the tile side; each unlocked tile draws its number on its own
     * copy of it, so this original stays blank.
     */
    private Bitmap baseBitmap;
    /**
     * Set when a tap starts a game, so further taps are ignored; it is cleared in onCreate and
     * again in onResume.
     */
    private boolean launching;
    private Bitmap lockedBitmap;
    /**
     * Tracks every tile copy still in use, so onDestroy can recycle them; getView removes a copy
     * when its view is reused.
     */
    LinkedList<Bitmap> copiedBitmaps;
    /**
     * Static, so any code can set it; onResume reads it, clears it and rebuilds the grid.
     */
    public static boolean needsRefresh;

    /* Operations to perform when user presses a grid item. */
    private void selectLevel (AdapterView<?> parent, View v,
                             int position, long id)
    {
        // Stops a second tap from starting another game while the first launch is still pending.
        if (!launching)
        {
            Intent gameIntent;
            switch (gameType)
            {
                case MEMORY:
                    // Positions are 0-based and the limit is inclusive: a highestLevel of 2 opens
                    // positions 0, 1 and 2, shown as tiles 1 to 3.
                    if (position <= MemoryMain.highestLevel)
                    {
                        launching = true;
                        // The level is passed only through this static field; the intent built
                        // next carries no extras.
                        MemoryMain.currentLevel = position;
                        gameIntent = new Intent(levels.this, MemoryMain.class);
                    }
                    else
                    {
                        // For a locked tile, no intent is made and launching stays false, so
                        // another tap still works.
                        gameIntent = null;
                    }
                    break;
                case JIGSAW:
                    if (position <= PuzzleMain.maxLevel)
                    {
                        launching = true;
                        PuzzleMain.levelIndex = position;
                        gameIntent = new Intent(levels.this, PuzzleMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case ROTATE:
                    if (position <= RotatePuzzleMain.maxUnlockedLevel)
                    {
                        launching = true;
                        RotatePuzzleMain.levelIndex = position;
                        gameIntent = new Intent(levels.this, RotatePuzzleMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case PUZZLE_N:
                    if (position <= Puzzle8Main.lastOpenLevel)
                    {
                        launching = true;
                        Puzzle8Main.currentLevel = position;
                        gameIntent = new Intent(levels.this, Puzzle8Main.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case SHAPE:
                    if (position <= ShapeMain.maxLevel)
                    {
                        launching = true;
                        ShapeMain.currentLevel = position;
                        gameIntent = new Intent(levels.this, ShapeMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case ROTATE_ONLY:
                    if (position <= RotateMain.maxLevel)
                    {
                        launching = true;
                        RotateMain.levelIndex = position;
                        gameIntent = new Intent(levels.this, RotateMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case MATCH:
                    if (position <= MatchMain.lastOpenLevel)
                    {
                        launching = true;
                        MatchMain.levelIndex = position;
                        gameIntent = new Intent(levels.this, MatchMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case REPEAT:
                    if (position <= RepeatMain.highestLevel)
                    {
                        launching = true;

                        RepeatMain.level = position;
                        gameIntent = new Intent (levels.this, RepeatMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case MAHJONG:
                    if (position <= MahjongMain.maxOpenLevel)
                    {
                        launching = true;

                        MahjongMain.currentLevel = position;
                        gameIntent = new Intent (levels.this, MahjongMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case ATTACK:
                    if (position <= HalloweenAttackMain.highestLevel)
                    {
                        launching = true;

                        HalloweenAttackMain.currentLevel = position;
                        gameIntent = new Intent (levels.this, HalloweenAttackMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case SOCOBAN:
                    if (position <= SokobanMain.lastOpenLevel)
                    {
                        launching = true;

                        SokobanMain.currentLevel = position;
                        gameIntent = new Intent (levels.this, SokobanMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                case COUNT:
                    if (position <= BallColorMain.highestLevel)
                    {
                        launching = true;
                        BallColorMain.currentLevel = position;
                        gameIntent = new Intent(levels.this, BallColorMain.class);
                    }
                    else
                    {
                        gameIntent = null;
                    }
                    break;
                default:
                    gameIntent = null;
                    break;
            }
            if (gameIntent != null)
            {
                // NEW_TASK is added to every game intent before it is started.
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gameIntent);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Portrait, either way up, following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature (Window.FEATURE_NO_TITLE);

        // Hide all windows decorations
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView (LayoutIds.grid_screen);

        // The extra is an ordinal into GameType.values(), so it must match the order of the enum's
        // constants; an extra of 0 selects the first constant.
        gameType = Start.GameType.values()[getIntent().getIntExtra("Game", -1)];

        launching = false;

        gridView = findViewById (ViewIds.grid_view);
        adapter = new LevelAdapter(this);
        gridView.setAdapter (adapter);

        gridView.setOnItemClickListener(this::selectLevel);

        // Cache as the images are small and repeatedly used.
        final int COLUMN_NUMBER = 4;
        // Uses the same quarter-width side as the adapter's cells, so the cached bitmaps fit the
        // tiles exactly; 1080 px wide gives 270 px.
        int SIDE = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / COLUMN_NUMBER;

        baseBitmap = BitmapFactory.decodeResource (getResources(), DrawableIds.level_open);
        // The decoded bitmap is replaced by a copy scaled to the tile side, so each tile copy
        // starts at cell size.
        baseBitmap = Bitmap.createScaledBitmap(baseBitmap, SIDE, SIDE, true);

        lockedBitmap = BitmapFactory.decodeResource (getResources(), DrawableIds.level_locked);
        lockedBitmap = Bitmap.createScaledBitmap(lockedBitmap, SIDE, SIDE, true);

        // Created here before the grid asks for views, because getView adds to this list.
        copiedBitmaps = new LinkedList<>();
    }

    /* The final call you receive before your activity is destroyed. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Reduces memory by releasing every object
        // and de-referencing all class attributes.

        adapter = null;

        // The remaining steps recycle the shared bitmaps, then every tracked copy, and finally
        // detach drawables from the grid cells.
        levelView = null;

        lockedBitmap.recycle();
        lockedBitmap = null;

        baseBitmap.recycle();
        baseBitmap = null;

        // Each remaining copy is taken off the list and recycled until the list is empty.
        while (!copiedBitmaps.isEmpty())
        {
            Bitmap currBitmap = copiedBitmaps.removeLast();

            currBitmap.recycle();
        }
        copiedBitmaps = null;

        // Iterate through image views to recycle bitmaps displayed therein.
        final GridView grid = findViewById(ViewIds.grid_view);
        // The count is the adapter's item count, which can exceed the number of laid-out children.
        int n = grid.getCount();
        for (int i = 0; i < n; ++i)
        {
            ImageView item = (ImageView) grid.getChildAt(i);
            // getChildAt returns null past the children actually laid out, so those indices are
            // skipped.
            if (item != null && item.getDrawable() != null )
            {
                // Clearing the callback and the image leaves the cells holding no drawable over
                // the bitmaps just recycled.
                item.getDrawable().setCallback(null);
                item.setImageDrawable(null);
            }
        }
    }

    /* Called after onRestoreInstanceState, onRestart, or onPause. */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Returning from a game lets taps start a level again.
        launching = false;

        // Rebuild the grid when a refresh was requested.
        if (needsRefresh)
        {
            // The flag is cleared first, so a single request triggers only one rebuild.
            needsRefresh = false;
            adapter.notifyDataSetChanged();
            // Setting the adapter again makes the grid rebuild every tile, so unlock limits
            // changed by a game are drawn fresh.
            gridView.setAdapter(adapter);
        }
    }

    public class LevelAdapter extends BaseAdapter
    {
        private final Context context;

        public LevelAdapter (Context c)
        {
            context = c;
        }

        public int getCount ()
        {
            int nResult;

            // The count is the length of the level table kept by each game; a type outside these
            // cases shows no tiles.
            switch (gameType)
            {
                case ROTATE:
                    nResult = RotatePuzzleMain.levelTable.length;
                    break;
                case PUZZLE_N:
                    nResult = Puzzle8Main.levelSizes.length;
                    break;
                case MEMORY:
                    nResult = MemoryMain.levelSizes.length;
                    break;
                case JIGSAW:
                    nResult = PuzzleMain.GRID_SIZES.length;
                    break;
                case ROTATE_ONLY:
                    nResult = RotateMain.levelTable.length;
                    break;
                case SHAPE:
                    nResult = ShapeMain.levelSizes.length;
                    break;
                case MATCH:
                    nResult = MatchMain.levelSizes.length;
                    break;
                case REPEAT:
                    nResult = RepeatMain.levelTable.length;
                    break;
                case MAHJONG:
                    nResult = BoardLayout.layouts.length;
                    break;
                case ATTACK:
                    nResult = HalloweenAttackMain.levelTable.length;
                    break;
                case SOCOBAN:
                    nResult = SokobanLevels.LEVELS.size();
                    break;
                case COUNT:
                    nResult = BallColorMain.levelConfig.length;
                    break;
                default:
                    nResult = 0;
                    break;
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
            int SIDE = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / COLUMN_NUMBER;

            // A new view gets its size, scaling and padding only once; a recycled view keeps them.
            if (convertView == null)
            {
                levelView = new ImageView(context);
                levelView.setLayoutParams(new GridView.LayoutParams(SIDE, SIDE));
                levelView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                levelView.setPadding(2, 2, 2, 2);
            }
            else
            {
                levelView = (ImageView) convertView;
                // The copy the view showed before is let go.
                if (levelView.getDrawable() instanceof BitmapDrawable)
                {
                    // Bitmaps are matched by equals, so this removes the copy this view was
                    // showing; a locked tile's shared bitmap finds no match here.
                    copiedBitmaps.remove(((BitmapDrawable) levelView.getDrawable()).getBitmap());
                }
            }

            final int highestUnlockedLevel;
            // These limits are the same fields selectLevel checks, so a tile drawn as open can
            // always be launched.
            switch (gameType)
            {
                case ROTATE:
                    highestUnlockedLevel = RotatePuzzleMain.maxUnlockedLevel;
                    break;

                case PUZZLE_N:
                    highestUnlockedLevel = Puzzle8Main.lastOpenLevel;
                    break;

                case MEMORY:
                    highestUnlockedLevel = MemoryMain.highestLevel;
                    break;

                case JIGSAW:
                    highestUnlockedLevel = PuzzleMain.maxLevel;
                    break;

                case ROTATE_ONLY:
                    highestUnlockedLevel = RotateMain.maxLevel;
                    break;

                case SHAPE:
                    highestUnlockedLevel = ShapeMain.maxLevel;
                    break;

                case MATCH:
                    highestUnlockedLevel = MatchMain.lastOpenLevel;
                    break;
                case REPEAT:
                    highestUnlockedLevel = RepeatMain.highestLevel;
                    break;
                case MAHJONG:
                    highestUnlockedLevel = MahjongMain.maxOpenLevel;
                    break;
                case ATTACK:
                    highestUnlockedLevel = HalloweenAttackMain.highestLevel;
                    break;
                case SOCOBAN:
                    highestUnlockedLevel = SokobanMain.lastOpenLevel;
                    break;
                case COUNT:
                    highestUnlockedLevel = BallColorMain.highestLevel;
                    break;
                default:
                    highestUnlockedLevel = 0;
                    break;
            }
            // With a limit of 4, positions 0 to 4 get numbered copies and position 5 onward show
            // the locked image.
            if (position <= highestUnlockedLevel)
            {
                // Each unlocked tile gets a mutable ARGB_8888 copy, so its number can be drawn
                // without touching baseBitmap.
                try
                {copiedBitmaps.add(baseBitmap.copy (Bitmap.Config.ARGB_8888,true));}

                catch (OutOfMemoryError e)
                {System.gc();

                    // After an out-of-memory error, the copy is retried once after a
                    // garbage-collection request; a second failure finishes the activity and
                    // returns the view without a new image.
                    try
                    {copiedBitmaps.add(baseBitmap.copy (Bitmap.Config.ARGB_8888,true));}

                    catch (OutOfMemoryError e2) {finish(); return levelView;}
                }
                // The canvas draws on the copy just added, which is the last element of the list.
                Canvas canvas = new Canvas (copiedBitmaps.getLast());
                Paint paint = new Paint();
                paint.setColor (Color.BLUE);
                paint.setAntiAlias (true);
                // The sizes scale with the tile: for a 270 px side, the text is 81 px, centred at
                // x 90, with its baseline at y 202.5.
                paint.setTextSize (SIDE * 9 / 30.f);
                paint.setStrokeWidth (20);
                paint.setTextAlign (Paint.Align.CENTER);
                float x0 = SIDE/3.0f;
                float y0 = SIDE*3/4.0f;
                // Tiles are labelled from 1, while positions and level fields count from 0.
                int levelNum = position + 1;
                canvas.drawText (String.valueOf(levelNum),x0,y0,paint);
                // The copy stays listed in copiedBitmaps while this view shows it, until the view
                // is reused or the activity is destroyed.
                levelView.setImageDrawable (new BitmapDrawable(levelView.getContext().getResources(),copiedBitmaps.getLast()));
            }
            else
            {
                // Locked tiles all share one bitmap and add nothing to copiedBitmaps, so they cost
                // no extra memory.
                levelView.setImageDrawable (new BitmapDrawable(levelView.getContext().getResources(),lockedBitmap));
            }

            return levelView;
        }
    }
}
