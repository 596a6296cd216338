/*
 * Draws a connect-the-dots puzzle over a picture and handles the player's taps on it. initBoard
 * scales the selected image to the space left after the button, banner and grid margins, hands its
 * pixels to PathFinder, and then placeDots walks the returned moves, dropping a dot every
 * stepsPerDot steps; resolveOverlaps then nudges colliding dots apart. Dots must be tapped in
 * index order: onTouchEvent accepts only the dot after lastConnected and plays that dot's sound
 * from soundIds. onDraw draws the lines up to lastConnected, every placed dot and an optional
 * hint, and switches to the whole picture once every placed dot is connected. When sound is
 * enabled, setLanguage must have filled soundIds before the first accepted tap.
 */
package com.bradezo.gamespack.dot_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import pathing.Direction;
import pathing.PathFinder;
import pathing.PathState;

import f3.GameSettings;
import f3.ResourceIds;

import java.util.List;

public class DotView extends View {
  /**
   * Row of levelPatterns chosen by setLanguage, indexed by lastConnected in onTouchEvent, so it
   * needs an entry for every dot index that can be tapped.
   */
  public static Integer[] soundIds;
  /**
   * Twenty-four rows of twenty sound resource ids each; setLanguage takes one whole row, so valid
   * row indexes run 0 to 23 and a tapped dot index must stay below 20.
   */
  public static Integer[][] levelPatterns =
      new Integer[][] {

        // level 1
        {
          ResourceIds.level1Sound1,
          ResourceIds.level1Sound2,
          ResourceIds.level1Sound3,
          ResourceIds.level1Sound4,
          ResourceIds.level1Sound5,
          ResourceIds.level1Sound6,
          ResourceIds.level1Sound7,
          ResourceIds.level1Sound8,
          ResourceIds.level1Sound9,
          ResourceIds.level1Sound10,
          ResourceIds.level1Sound11,
          ResourceIds.level1Sound12,
          ResourceIds.level1Sound13,
          ResourceIds.level1Sound14,
          ResourceIds.level1Sound15,
          ResourceIds.level1Sound16,
          ResourceIds.level1Sound17,
          ResourceIds.level1Sound18,
          ResourceIds.level1Sound19,
          ResourceIds.level1Sound20
        },

        // level 2
        {
          ResourceIds.level2Sound1,
          ResourceIds.level2Sound2,
          ResourceIds.level2Sound3,
          ResourceIds.level2Sound4,
          ResourceIds.level2Sound5,
          ResourceIds.level2Sound6,
          ResourceIds.level2Sound7,
          ResourceIds.level2Sound8,
          ResourceIds.level2Sound9,
          ResourceIds.level2Sound10,
          ResourceIds.level2Sound11,
          ResourceIds.level2Sound12,
          ResourceIds.level2Sound13,
          ResourceIds.level2Sound14,
          ResourceIds.level2Sound15,
          ResourceIds.level2Sound16,
          ResourceIds.level2Sound17,
          ResourceIds.level2Sound18,
          ResourceIds.level2Sound19,
          ResourceIds.level2Sound20
        },

        // level 3
        {
          ResourceIds.level3Sound1,
          ResourceIds.level3Sound2,
          ResourceIds.level3Sound3,
          ResourceIds.level3Sound4,
          ResourceIds.level3Sound5,
          ResourceIds.level3Sound6,
          ResourceIds.level3Sound7,
          ResourceIds.level3Sound8,
          ResourceIds.level3Sound9,
          ResourceIds.level3Sound10,
          ResourceIds.level3Sound11,
          ResourceIds.level3Sound12,
          ResourceIds.level3Sound13,
          ResourceIds.level3Sound14,
          ResourceIds.level3Sound15,
          ResourceIds.level3Sound16,
          ResourceIds.level3Sound17,
          ResourceIds.level3Sound18,
          ResourceIds.level3Sound19,
          ResourceIds.level3Sound20
        },

        // level 4
        {
          ResourceIds.level4Sound1,
          ResourceIds.level4Sound2,
          ResourceIds.level4Sound3,
          ResourceIds.level4Sound4,
          ResourceIds.level4Sound5,
          ResourceIds.level4Sound6,
          ResourceIds.level4Sound7,
          ResourceIds.level4Sound8,
          ResourceIds.level4Sound9,
          ResourceIds.level4Sound10,
          ResourceIds.level4Sound11,
          ResourceIds.level4Sound12,
          ResourceIds.level4Sound13,
          ResourceIds.level4Sound14,
          ResourceIds.level4Sound15,
          ResourceIds.level4Sound16,
          ResourceIds.level4Sound17,
          ResourceIds.level4Sound18,
          ResourceIds.level4Sound19,
          ResourceIds.level4Sound20
        },

        // level 5
        {
          ResourceIds.level5Sound1,
          ResourceIds.level5Sound2,
          ResourceIds.level5Sound3,
          ResourceIds.level5Sound4,
          ResourceIds.level5Sound5,
          ResourceIds.level5Sound6,
          ResourceIds.level5Sound7,
          ResourceIds.level5Sound8,
          ResourceIds.level5Sound9,
          ResourceIds.level5Sound10,
          ResourceIds.level5Sound11,
          ResourceIds.level5Sound12,
          ResourceIds.level5Sound13,
          ResourceIds.level5Sound14,
          ResourceIds.level5Sound15,
          ResourceIds.level5Sound16,
          ResourceIds.level5Sound17,
          ResourceIds.level5Sound18,
          ResourceIds.level5Sound19,
          ResourceIds.level5Sound20
        },

        // level 6
        {
          ResourceIds.level6Sound1,
          ResourceIds.level6Sound2,
          ResourceIds.level6Sound3,
          ResourceIds.level6Sound4,
          ResourceIds.level6Sound5,
          ResourceIds.level6Sound6,
          ResourceIds.level6Sound7,
          ResourceIds.level6Sound8,
          ResourceIds.level6Sound9,
          ResourceIds.level6Sound10,
          ResourceIds.level6Sound11,
          ResourceIds.level6Sound12,
          ResourceIds.level6Sound13,
          ResourceIds.level6Sound14,
          ResourceIds.level6Sound15,
          ResourceIds.level6Sound16,
          ResourceIds.level6Sound17,
          ResourceIds.level6Sound18,
          ResourceIds.level6Sound19,
          ResourceIds.level6Sound20
        },

        // level 7
        {
          ResourceIds.level7Sound1,
          ResourceIds.level7Sound2,
          ResourceIds.level7Sound3,
          ResourceIds.level7Sound4,
          ResourceIds.level7Sound5,
          ResourceIds.level7Sound6,
          ResourceIds.level7Sound7,
          ResourceIds.level7Sound8,
          ResourceIds.level7Sound9,
          ResourceIds.level7Sound10,
          ResourceIds.level7Sound11,
          ResourceIds.level7Sound12,
          ResourceIds.level7Sound13,
          ResourceIds.level7Sound14,
          ResourceIds.level7Sound15,
          ResourceIds.level7Sound16,
          ResourceIds.level7Sound17,
          ResourceIds.level7Sound18,
          ResourceIds.level7Sound19,
          ResourceIds.level7Sound20
        },

        // level 8
        {
          ResourceIds.level8Sound1,
          ResourceIds.level8Sound2,
          ResourceIds.level8Sound3,
          ResourceIds.level8Sound4,
          ResourceIds.level8Sound5,
          ResourceIds.level8Sound6,
          ResourceIds.level8Sound7,
          ResourceIds.level8Sound8,
          ResourceIds.level8Sound9,
          ResourceIds.level8Sound10,
          ResourceIds.level8Sound11,
          ResourceIds.level8Sound12,
          ResourceIds.level8Sound13,
          ResourceIds.level8Sound14,
          ResourceIds.level8Sound15,
          ResourceIds.level8Sound16,
          ResourceIds.level8Sound17,
          ResourceIds.level8Sound18,
          ResourceIds.level8Sound19,
          ResourceIds.level8Sound20
        },

        // level 9
        {
          ResourceIds.level9Sound1,
          ResourceIds.level9Sound2,
          ResourceIds.level9Sound3,
          ResourceIds.level9Sound4,
          ResourceIds.level9Sound5,
          ResourceIds.level9Sound6,
          ResourceIds.level9Sound7,
          ResourceIds.level9Sound8,
          ResourceIds.level9Sound9,
          ResourceIds.level9Sound10,
          ResourceIds.level9Sound11,
          ResourceIds.level9Sound12,
          ResourceIds.level9Sound13,
          ResourceIds.level9Sound14,
          ResourceIds.level9Sound15,
          ResourceIds.level9Sound16,
          ResourceIds.level9Sound17,
          ResourceIds.level9Sound18,
          ResourceIds.level9Sound19,
          ResourceIds.level9Sound20
        },

        // level 10
        {
          ResourceIds.level10Sound1,
          ResourceIds.level10Sound2,
          ResourceIds.level10Sound3,
          ResourceIds.level10Sound4,
          ResourceIds.level10Sound5,
          ResourceIds.level10Sound6,
          ResourceIds.level10Sound7,
          ResourceIds.level10Sound8,
          ResourceIds.level10Sound9,
          ResourceIds.level10Sound10,
          ResourceIds.level10Sound11,
          ResourceIds.level10Sound12,
          ResourceIds.level10Sound13,
          ResourceIds.level10Sound14,
          ResourceIds.level10Sound15,
          ResourceIds.level10Sound16,
          ResourceIds.level10Sound17,
          ResourceIds.level10Sound18,
          ResourceIds.level10Sound19,
          ResourceIds.level10Sound20
        },

        // level 11
        {
          ResourceIds.level11Sound1,
          ResourceIds.level11Sound2,
          ResourceIds.level11Sound3,
          ResourceIds.level11Sound4,
          ResourceIds.level11Sound5,
          ResourceIds.level11Sound6,
          ResourceIds.level11Sound7,
          ResourceIds.level11Sound8,
          ResourceIds.level11Sound9,
          ResourceIds.level11Sound10,
          ResourceIds.level11Sound11,
          ResourceIds.level11Sound12,
          ResourceIds.level11Sound13,
          ResourceIds.level11Sound14,
          ResourceIds.level11Sound15,
          ResourceIds.level11Sound16,
          ResourceIds.level11Sound17,
          ResourceIds.level11Sound18,
          ResourceIds.level11Sound19,
          ResourceIds.level11Sound20
        },

        // level 12
        {
          ResourceIds.level12Sound1,
          ResourceIds.level12Sound2,
          ResourceIds.level12Sound3,
          ResourceIds.level12Sound4,
          ResourceIds.level12Sound5,
          ResourceIds.level12Sound6,
          ResourceIds.level12Sound7,
          ResourceIds.level12Sound8,
          ResourceIds.level12Sound9,
          ResourceIds.level12Sound10,
          ResourceIds.level12Sound11,
          ResourceIds.level12Sound12,
          ResourceIds.level12Sound13,
          ResourceIds.level12Sound14,
          ResourceIds.level12Sound15,
          ResourceIds.level12Sound16,
          ResourceIds.level12Sound17,
          ResourceIds.level12Sound18,
          ResourceIds.level12Sound19,
          ResourceIds.level12Sound20
        },

        // level 13
        {
          ResourceIds.level13Sound1,
          ResourceIds.level13Sound2,
          ResourceIds.level13Sound3,
          ResourceIds.level13Sound4,
          ResourceIds.level13Sound5,
          ResourceIds.level13Sound6,
          ResourceIds.level13Sound7,
          ResourceIds.level13Sound8,
          ResourceIds.level13Sound9,
          ResourceIds.level13Sound10,
          ResourceIds.level13Sound11,
          ResourceIds.level13Sound12,
          ResourceIds.level13Sound13,
          ResourceIds.level13Sound14,
          ResourceIds.level13Sound15,
          ResourceIds.level13Sound16,
          ResourceIds.level13Sound17,
          ResourceIds.level13Sound18,
          ResourceIds.level13Sound19,
          ResourceIds.level13Sound20
        },

        // level 14
        {
          ResourceIds.level14Sound1,
          ResourceIds.level14Sound2,
          ResourceIds.level14Sound3,
          ResourceIds.level14Sound4,
          ResourceIds.level14Sound5,
          ResourceIds.level14Sound6,
          ResourceIds.level14Sound7,
          ResourceIds.level14Sound8,
          ResourceIds.level14Sound9,
          ResourceIds.level14Sound10,
          ResourceIds.level14Sound11,
          ResourceIds.level14Sound12,
          ResourceIds.level14Sound13,
          ResourceIds.level14Sound14,
          ResourceIds.level14Sound15,
          ResourceIds.level14Sound16,
          ResourceIds.level14Sound17,
          ResourceIds.level14Sound18,
          ResourceIds.level14Sound19,
          ResourceIds.level14Sound20
        },

        // level 15
        {
          ResourceIds.level15Sound1,
          ResourceIds.level15Sound2,
          ResourceIds.level15Sound3,
          ResourceIds.level15Sound4,
          ResourceIds.level15Sound5,
          ResourceIds.level15Sound6,
          ResourceIds.level15Sound7,
          ResourceIds.level15Sound8,
          ResourceIds.level15Sound9,
          ResourceIds.level15Sound10,
          ResourceIds.level15Sound11,
          ResourceIds.level15Sound12,
          ResourceIds.level15Sound13,
          ResourceIds.level15Sound14,
          ResourceIds.level15Sound15,
          ResourceIds.level15Sound16,
          ResourceIds.level15Sound17,
          ResourceIds.level15Sound18,
          ResourceIds.level15Sound19,
          ResourceIds.level15Sound20
        },

        // level 16
        {
          ResourceIds.level16Sound1,
          ResourceIds.level16Sound2,
          ResourceIds.level16Sound3,
          ResourceIds.level16Sound4,
          ResourceIds.level16Sound5,
          ResourceIds.level16Sound6,
          ResourceIds.level16Sound7,
          ResourceIds.level16Sound8,
          ResourceIds.level16Sound9,
          ResourceIds.level16Sound10,
          ResourceIds.level16Sound11,
          ResourceIds.level16Sound12,
          ResourceIds.level16Sound13,
          ResourceIds.level16Sound14,
          ResourceIds.level16Sound15,
          ResourceIds.level16Sound16,
          ResourceIds.level16Sound17,
          ResourceIds.level16Sound18,
          ResourceIds.level16Sound19,
          ResourceIds.level16Sound20
        },

        // level 17
        {
          ResourceIds.level17Sound1,
          ResourceIds.level17Sound2,
          ResourceIds.level17Sound3,
          ResourceIds.level17Sound4,
          ResourceIds.level17Sound5,
          ResourceIds.level17Sound6,
          ResourceIds.level17Sound7,
          ResourceIds.level17Sound8,
          ResourceIds.level17Sound9,
          ResourceIds.level17Sound10,
          ResourceIds.level17Sound11,
          ResourceIds.level17Sound12,
          ResourceIds.level17Sound13,
          ResourceIds.level17Sound14,
          ResourceIds.level17Sound15,
          ResourceIds.level17Sound16,
          ResourceIds.level17Sound17,
          ResourceIds.level17Sound18,
          ResourceIds.level17Sound19,
          ResourceIds.level17Sound20
        },

        // level 18
        {
          ResourceIds.level18Sound1,
          ResourceIds.level18Sound2,
          ResourceIds.level18Sound3,
          ResourceIds.level18Sound4,
          ResourceIds.level18Sound5,
          ResourceIds.level18Sound6,
          ResourceIds.level18Sound7,
          ResourceIds.level18Sound8,
          ResourceIds.level18Sound9,
          ResourceIds.level18Sound10,
          ResourceIds.level18Sound11,
          ResourceIds.level18Sound12,
          ResourceIds.level18Sound13,
          ResourceIds.level18Sound14,
          ResourceIds.level18Sound15,
          ResourceIds.level18Sound16,
          ResourceIds.level18Sound17,
          ResourceIds.level18Sound18,
          ResourceIds.level18Sound19,
          ResourceIds.level18Sound20
        },

        // level 19
        {
          ResourceIds.level19Sound1,
          ResourceIds.level19Sound2,
          ResourceIds.level19Sound3,
          ResourceIds.level19Sound4,
          ResourceIds.level19Sound5,
          ResourceIds.level19Sound6,
          ResourceIds.level19Sound7,
          ResourceIds.level19Sound8,
          ResourceIds.level19Sound9,
          ResourceIds.level19Sound10,
          ResourceIds.level19Sound11,
          ResourceIds.level19Sound12,
          ResourceIds.level19Sound13,
          ResourceIds.level19Sound14,
          ResourceIds.level19Sound15,
          ResourceIds.level19Sound16,
          ResourceIds.level19Sound17,
          ResourceIds.level19Sound18,
          ResourceIds.level19Sound19,
          ResourceIds.level19Sound20
        },

        // level 20
        {
          ResourceIds.level20Sound1,
          ResourceIds.level20Sound2,
          ResourceIds.level20Sound3,
          ResourceIds.level20Sound4,
          ResourceIds.level20Sound5,
          ResourceIds.level20Sound6,
          ResourceIds.level20Sound7,
          ResourceIds.level20Sound8,
          ResourceIds.level20Sound9,
          ResourceIds.level20Sound10,
          ResourceIds.level20Sound11,
          ResourceIds.level20Sound12,
          ResourceIds.level20Sound13,
          ResourceIds.level20Sound14,
          ResourceIds.level20Sound15,
          ResourceIds.level20Sound16,
          ResourceIds.level20Sound17,
          ResourceIds.level20Sound18,
          ResourceIds.level20Sound19,
          ResourceIds.level20Sound20
        },

        // level 21
        {
          ResourceIds.level21Sound1,
          ResourceIds.level21Sound2,
          ResourceIds.level21Sound3,
          ResourceIds.level21Sound4,
          ResourceIds.level21Sound5,
          ResourceIds.level21Sound6,
          ResourceIds.level21Sound7,
          ResourceIds.level21Sound8,
          ResourceIds.level21Sound9,
          ResourceIds.level21Sound10,
          ResourceIds.level21Sound11,
          ResourceIds.level21Sound12,
          ResourceIds.level21Sound13,
          ResourceIds.level21Sound14,
          ResourceIds.level21Sound15,
          ResourceIds.level21Sound16,
          ResourceIds.level21Sound17,
          ResourceIds.level21Sound18,
          ResourceIds.level21Sound19,
          ResourceIds.level21Sound20
        },

        // level 22
        {
          ResourceIds.level22Sound1,
          ResourceIds.level22Sound2,
          ResourceIds.level22Sound3,
          ResourceIds.level22Sound4,
          ResourceIds.level22Sound5,
          ResourceIds.level22Sound6,
          ResourceIds.level22Sound7,
          ResourceIds.level22Sound8,
          ResourceIds.level22Sound9,
          ResourceIds.level22Sound10,
          ResourceIds.level22Sound11,
          ResourceIds.level22Sound12,
          ResourceIds.level22Sound13,
          ResourceIds.level22Sound14,
          ResourceIds.level22Sound15,
          ResourceIds.level22Sound16,
          ResourceIds.level22Sound17,
          ResourceIds.level22Sound18,
          ResourceIds.level22Sound19,
          ResourceIds.level22Sound20
        },

        // level 23
        {
          ResourceIds.level23Sound1,
          ResourceIds.level23Sound2,
          ResourceIds.level23Sound3,
          ResourceIds.level23Sound4,
          ResourceIds.level23Sound5,
          ResourceIds.level23Sound6,
          ResourceIds.level23Sound7,
          ResourceIds.level23Sound8,
          ResourceIds.level23Sound9,
          ResourceIds.level23Sound10,
          ResourceIds.level23Sound11,
          ResourceIds.level23Sound12,
          ResourceIds.level23Sound13,
          ResourceIds.level23Sound14,
          ResourceIds.level23Sound15,
          ResourceIds.level23Sound16,
          ResourceIds.level23Sound17,
          ResourceIds.level23Sound18,
          ResourceIds.level23Sound19,
          ResourceIds.level23Sound20
        },

        // level 24
        {
          ResourceIds.level24Sound1,
          ResourceIds.level24Sound2,
          ResourceIds.level24Sound3,
          ResourceIds.level24Sound4,
          ResourceIds.level24Sound5,
          ResourceIds.level24Sound6,
          ResourceIds.level24Sound7,
          ResourceIds.level24Sound8,
          ResourceIds.level24Sound9,
          ResourceIds.level24Sound10,
          ResourceIds.level24Sound11,
          ResourceIds.level24Sound12,
          ResourceIds.level24Sound13,
          ResourceIds.level24Sound14,
          ResourceIds.level24Sound15,
          ResourceIds.level24Sound16,
          ResourceIds.level24Sound17,
          ResourceIds.level24Sound18,
          ResourceIds.level24Sound19,
          ResourceIds.level24Sound20
        }
      };
  /**
   * Holds a Context per thread: setContext fills it from the constructor and releaseResources
   * clears it with remove().
   */
  private static final ThreadLocal contextHolder = new ThreadLocal();
  /**
   * Unselected dot images indexed by dot number; their width also sizes the tap box in findDotAt
   * and the line centre offset in onDraw.
   */
  public static Bitmap[] dotBitmaps = null;
  /**
   * Drawn instead of dotBitmaps for every dot whose index is at most lastConnected.
   */
  public static Bitmap[] dotBitmapsSelected = null;
  /**
   * Hint image for each dot index, drawn only over the next dot to tap while DotMain.hintVisible
   * is set.
   */
  public static Bitmap[] hintBitmaps = null;
  /**
   * ARGB pixels of the scaled background, used only inside initBoard to build the PathFinder and
   * nulled right after.
   */
  int[] pixels;
  /**
   * The picture scaled to the board area; shown whole once all placed dots are connected, and
   * recycled by releaseResources.
   */
  Bitmap background = null;
  /**
   * Result of PathFinder.buildPath, giving the start cell and the move list that placeDots walks.
   */
  PathState puzzle;
  MediaPlayer mediaPlayer;
  List<Direction> moves;
  /**
   * Index of the last dot tapped in order; initBoard sets it to -1 so that dot 0 is the first one
   * accepted.
   */
  int lastConnected;
  /**
   * Top-left pixel of each dot, indexed by dot number; onDraw draws bitmaps at these corners and
   * adds half the width to reach the centre for lines.
   */
  private int[] intPosX;
  private int[] intPosY;
  /**
   * Path moves between two consecutive dots, set in initBoard as pathLength / dotCount with
   * integer division.
   */
  private int stepsPerDot;
  /**
   * Number of dots placed so far; placeDots writes at this index, so initBoard resets it to 0
   * before each placement.
   */
  private int count = 0;
  /**
   * Results of overlapFlag, each naming the diagonal direction in which moveDot pushes the second
   * dot; flagNone ends the nudge loop in resolveOverlaps.
   */
  final int flagNone = 0;
  final int flagBottomLeft = 1;
  final int flagTopLeft = 2;
  final int flagBottomRight = 4;
  final int flagTopRight = 8;
  /**
   * Number of dots for a board; sizes intPosX and intPosY, divides the path length and bounds
   * findDotAt.
   */
  public static int dotCount;

  /**
   * Hit-tests only the dot after lastConnected, using its bitmap plus a 5-pixel margin on each
   * side; the bitmap's width sets both the horizontal and vertical span, so the box is square.
   * Example: next dot at (100, 200) with a 40-pixel bitmap accepts x from 95 to 144 and y from 195
   * to 244.
   */
  private int findDotAt(int pX, int pY) {
    try {
      int next = lastConnected + 1;
      // only dots that have actually been placed can be hit
      if (next < dotCount
          && next < count
          && pX >= intPosX[next] - 5
          && pX < intPosX[next] + dotBitmaps[next].getWidth() + 5
          && pY >= intPosY[next] - 5
          && pY < intPosY[next] + dotBitmaps[next].getWidth() + 5) {
        return next;
      }

    } catch (NullPointerException ignored) {
    }
    // Reached on a miss, or when a position or bitmap array is still null, because the
    // NullPointerException above is swallowed.
    return -1;
  }

  /**
   * Replaces soundIds with a whole row of levelPatterns; an index outside 0 to 23 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void setLanguage(int languageIndex) {
    soundIds = levelPatterns[languageIndex];
  }

  /**
   * Walks the move list from the puzzle's start cell and records the current position after every
   * stepsPerDot moves, appending at count. Example: pathLength 400 and dotCount 20 give
   * stepsPerDot 20, so dots land after moves 20, 40, … 400.
   */
  public void placeDots(int screenWidth, int screenHeight) {
    int x, y, i;
    x = puzzle.getStartX();
    y = puzzle.getStartY();

    // A negative start y has its sign flipped, so -12 becomes 12, and the walk starts inside the
    // top edge.
    if (y < 0) y *= -1;

    moves = puzzle.getMoves();
    int stepsCount = 0;
    // Reads exactly pathLength moves, so the list from getMoves must hold at least that many.
    for (i = 0; i < PathFinder.pathLength; i++) {
      Direction dir = moves.get(i);

      // N lowers y and S raises it, matching screen coordinates where y grows downward; each
      // diagonal changes both axes by one.
      switch (dir) {
        case E:
          x++;
          break;
        case NE:
          x++;
          y--;
          break;
        case N:
          y--;
          break;
        case NW:
          x--;
          y--;
          break;
        case W:
          x--;
          break;
        case SW:
          x--;
          y++;
          break;
        case S:
          y++;
          break;
        case SE:
          x++;
          y++;
          break;
        default:
          break;
      }

      stepsCount++;
      // Only an exact match triggers a dot; when dotCount exceeds pathLength, stepsPerDot is 0 and
      // the counter, already 1 or more, never equals it, so no dot is placed.
      if (stepsCount == stepsPerDot) {
        intPosX[count] = x;
        intPosY[count] = y;
        // Pulls dots back from the left and right edges by half a cell. Example with cellHeight 40
        // and screenWidth 480: x 10 becomes 20, and x 470 becomes 450.
        if (intPosX[count] - DotMain.cellHeight / 2 < 0) {
          intPosX[count] = DotMain.cellHeight / 2;

        } else if (intPosX[count] + DotMain.cellHeight / 2 > screenWidth) {
          intPosX[count] = intPosX[count] - DotMain.cellHeight / 2;
        }

        // The vertical edges use half of gridSize rather than cellHeight for the same correction.
        if (intPosY[count] - DotMain.gridSize / 2 < 0) {
          intPosY[count] = DotMain.gridSize / 2;
        } else if (intPosY[count] + DotMain.gridSize / 2 > screenHeight) {
          intPosY[count] = intPosY[count] - DotMain.gridSize / 2;
        }
        count++;
        stepsCount = 0;
        // Stops as soon as dotCount dots exist, so with pathLength 410 and 20 dots the last 10
        // moves are skipped; overlaps are resolved only when this point is reached.
        if (count == DotView.dotCount) {
          resolveOverlaps(screenWidth, screenHeight);
          return;
        }
      }
    }
  }

  /**
   * Does nothing when button is null, because the board height depends on that view's layout
   * height.
   */
  public void initBoard(View button) {
    if (button != null) {
      try {

        ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
        // Board height is the display height minus the button, the banner and two grid units;
        // width is the full display width.
        int screenHeight =
            DotMain.displayMetrics.heightPixels
                - buttonParams.height
                - DotMain.bannerHeight
                - DotMain.gridSize * 2;

        int screenWidth = DotMain.displayMetrics.widthPixels;
        // Decodes the image at DotMain.selectedIndex and scales it with filtering to exactly the
        // board size, so pixels below maps one int to each board pixel.
        background =
            Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                    getResources(), GameSettings.imageIds.get(DotMain.selectedIndex)),
                screenWidth,
                screenHeight,
                true);
        count = 0;
        pixels = new int[screenWidth * screenHeight];
        // Copies rows with stride screenWidth into the array of screenWidth * screenHeight ints,
        // giving row-major order.
        background.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
        intPosX = new int[dotCount];
        intPosY = new int[dotCount];

        PathFinder pathFinder = new PathFinder(screenWidth, screenHeight, pixels);
        // The view drops its own reference once PathFinder holds the array; only the PathFinder
        // keeps it from then on.
        pixels = null;
        puzzle = pathFinder.buildPath();
        // A dotCount of 0 makes this integer division throw ArithmeticException, which sends
        // control into the retry block.
        stepsPerDot = PathFinder.pathLength / dotCount;
        placeDots(screenWidth, screenHeight);
        // Set after placeDots so a freshly built board starts with no dot connected.
        lastConnected = -1;

      } catch (Exception e) {
        // Runs the whole setup a second time after System.gc(), with the same steps and order; a
        // second failure is only printed and leaves whatever fields were already set.
        try {
          System.gc();
          ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
          int screenHeight =
              DotMain.displayMetrics.heightPixels
                  - buttonParams.height
                  - DotMain.bannerHeight
                  - DotMain.gridSize * 2;
          int screenWidth = DotMain.displayMetrics.widthPixels;

          background =
              Bitmap.createScaledBitmap(
                  BitmapFactory.decodeResource(
                      getResources(), GameSettings.imageIds.get(DotMain.selectedIndex)),
                  screenWidth,
                  screenHeight,
                  true);
          count = 0;

          pixels = new int[screenWidth * screenHeight];
          background.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
          intPosX = new int[dotCount];
          intPosY = new int[dotCount];

          PathFinder pathFinder = new PathFinder(screenWidth, screenHeight, pixels);
          pixels = null;
          puzzle = pathFinder.buildPath();
          stepsPerDot = PathFinder.pathLength / dotCount;
          placeDots(screenWidth, screenHeight);

          lastConnected = -1;
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }
  }

  /**
   * Compares every ordered pair of placed dots and moves only the second of the pair, so a dot can
   * be pushed again by later pairs and can end up overlapping a dot already checked.
   */
  void resolveOverlaps(int screenWidth, int screenHeight) {
    int i, j, overlapFlag;
    for (i = 0; i < count; i++) {
      for (j = 0; j < count; j++) {
        if (i != j) {

          // Caps the nudges for one pair at 10, so a pair that keeps overlapping, for example
          // against a clamped edge, cannot loop forever.
          int numIterations = 0;
          do {
            overlapFlag = overlapFlag(i, j);
            if (overlapFlag == flagNone) {
              break;
            }
            moveDot(j, overlapFlag, screenWidth, screenHeight);
            numIterations++;
          } while (numIterations < 10);
        }
      }
    }
  }

  /**
   * Pulls a dot back onto the board; negative coordinates become 0, and a coordinate past the edge
   * is set one cellHeight inside it.
   */
  void clampPosition(int dot, int screenWidth, int screenHeight) {
    if (intPosX[dot] < 0) {
      intPosX[dot] = 0;
    }
    if (intPosX[dot] > screenWidth) {
      intPosX[dot] = screenWidth - DotMain.cellHeight;
    }
    if (intPosY[dot] < 0) {
      intPosY[dot] = 0;
    }
    if (intPosY[dot] > screenHeight) {
      intPosY[dot] = screenHeight - DotMain.cellHeight;
    }
  }

  /**
   * Shifts a dot one cellHeight on each axis in the direction named by flag and then clamps it;
   * flagNone and any other value only clamp.
   */
  void moveDot(int dot, int flag, int screenWidth, int screenHeight) {
    switch (flag) {
      case flagBottomLeft:
        intPosX[dot] -= DotMain.cellHeight;
        intPosY[dot] += DotMain.cellHeight;
        break;
      case flagTopLeft:
        intPosX[dot] -= DotMain.cellHeight;
        intPosY[dot] -= DotMain.cellHeight;
        break;
      case flagBottomRight:
        intPosX[dot] += DotMain.cellHeight;
        intPosY[dot] += DotMain.cellHeight;
        break;
      case flagTopRight:
        intPosX[dot] += DotMain.cellHeight;
        intPosY[dot] -= DotMain.cellHeight;
        break;
      default:
        break;
    }
    clampPosition(dot, screenWidth, screenHeight);
  }

  /**
   * Treats each dot as a square of side cellHeight from its top-left corner and reports where
   * dot2's corner falls relative to dot1. Example with cellHeight 40: dot1 at (100, 100) and dot2
   * at (120, 130) give flagBottomRight, moveDot puts dot2 at (160, 170), and the next check gives
   * flagNone.
   */
  int overlapFlag(int dot1, int dot2) {
    // dot2's left edge lies within dot1's span, so dot2 sits to the right; the nested tests below
    // pick bottom or top the same way.
    if (intPosX[dot2] >= intPosX[dot1] && intPosX[dot2] <= intPosX[dot1] + DotMain.cellHeight) {
      if (intPosY[dot2] >= intPosY[dot1] && intPosY[dot2] <= intPosY[dot1] + DotMain.cellHeight) {
        return flagBottomRight;
      } else if (intPosY[dot2] + DotMain.cellHeight >= intPosY[dot1]
          && intPosY[dot2] + DotMain.cellHeight <= intPosY[dot1] + DotMain.cellHeight) {
        return flagTopRight;
      }
    } else if (intPosX[dot2] + DotMain.cellHeight >= intPosX[dot1]
        && intPosX[dot2] + DotMain.cellHeight <= (intPosX[dot1] + DotMain.cellHeight)) {
      if (intPosY[dot2] >= intPosY[dot1] && intPosY[dot2] <= intPosY[dot1] + DotMain.cellHeight) {
        return flagBottomLeft;
      } else if (intPosY[dot2] + DotMain.cellHeight >= intPosY[dot1]
          && intPosY[dot2] + DotMain.cellHeight <= intPosY[dot1] + DotMain.cellHeight) {
        return flagTopLeft;
      }
    }
    return flagNone;
  }

  /**
   * Makes the view focusable, including in touch mode, and stores the context through setContext.
   */
  public DotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setContext(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    try {
      // Fills the whole canvas first, so the previous frame never shows through.
      canvas.drawColor(0xFF74A1CF);
      // All placed dots are connected, so the full picture replaces the dots; with 20 dots this
      // happens when lastConnected reaches 19.
      if (lastConnected + 1 == count) {
        canvas.drawBitmap(background, 0, 0, null);

      } else {
        // Before initBoard has run no positions exist, so only the fill colour is drawn.
        if (intPosX == null) {
          return;
        }
        // Draws a line from each connected dot to the one before it, centre to centre, before the
        // dots so the bitmaps cover the line ends.
        for (int i = 1; i <= lastConnected; i++) {
          int dotMiddle = dotBitmaps[i].getWidth() / 2;
          canvas.drawLine(
              intPosX[i - 1] + dotMiddle,
              intPosY[i - 1] + dotMiddle,
              intPosX[i] + dotMiddle,
              intPosY[i] + dotMiddle,
              DotMain.linePaint);
        }
        for (int i = 0; i < count; i++) {
          // Pulls a dot left when its bitmap would pass the display's right edge; the change is
          // stored, so later tap tests use the corrected position.
          if (intPosX[i] + dotBitmaps[i].getWidth() > DotMain.displayMetrics.widthPixels) {
            intPosX[i] = DotMain.displayMetrics.widthPixels - dotBitmaps[i].getWidth();
          }
          if (i <= lastConnected) {
            canvas.drawBitmap(dotBitmapsSelected[i], intPosX[i], intPosY[i], null);
          } else {
            canvas.drawBitmap(dotBitmaps[i], intPosX[i], intPosY[i], null);
          }
        }
        // The hint goes over the next dot to tap, which is always a placed index here because this
        // branch runs only while lastConnected + 1 differs from count.
        if (DotMain.hintVisible) {
          canvas.drawBitmap(
              hintBitmaps[lastConnected + 1], intPosX[lastConnected + 1], intPosY[lastConnected + 1], null);
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Acts only on finger release; every event still triggers a redraw and returns true, so the view
   * keeps receiving the rest of each gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    int pX = (int) event.getX();
    int pY = (int) event.getY();
    if (action == MotionEvent.ACTION_UP) {
      int foundDot = findDotAt(pX, pY);
      // findDotAt returns only lastConnected + 1 or -1, so any hit advances the chain by exactly
      // one dot.
      if ((foundDot != -1 && (foundDot - 1) == lastConnected)) {
        lastConnected = foundDot;
        DotMain.initialPass = true;
        DotMain.hintVisible = false;
        if (GameSettings.soundEnabled) {
          // Releases the previous player before creating the next one, so at most one MediaPlayer
          // is held; create can return null, so both calls are guarded.
          if (mediaPlayer != null) mediaPlayer.release();
          mediaPlayer = MediaPlayer.create(getContext(), soundIds[lastConnected]);
          if (mediaPlayer != null) mediaPlayer.start();
        }
      }
    }
    invalidate();
    return true;
  }

  /**
   * Frees the player, clears the per-thread context and drops the board data; the view needs a new
   * initBoard before it can show dots again.
   */
  public void releaseResources() {
    if (mediaPlayer != null) mediaPlayer.release();
    contextHolder.remove();
    intPosX = null;
    intPosY = null;
    pixels = null;
    background.recycle();
    background = null;
    puzzle = null;
  }

  /**
   * Stores the context for the calling thread only; a lookup from another thread would not see it.
   */
  public void setContext(Context context) {
    contextHolder.set(context);
  }
}
