/*
 * Runs one Mahjong solitaire board whose tiles live in a layered grid of half-tile cells. Tiles
 * are dealt from shuffledTypes, permuted, drawn into an off-screen bitmap and removed in matching
 * pairs picked by touch. A touch goes onBoardTouch → selectTileAt →
 * findTilesNear/collectNearTiles, which return free tiles near the point. A second touch on a free
 * tile of the same type empties both cells, records the pair in MoveHistory and calls
 * checkBoardState, which redraws and then advances the level or offers a new deal once no free
 * pair remains. initBoard must run first: it loads the images, sizes the board and builds the grid
 * every other method reads.
 */
package com.bradezo.gamespack.mahjong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import b3.ActivityHelper;
import b3.DisplayHelper;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class MahjongMain extends Activity implements ActivityHelper.ActivityCallback {
	
	/**
	 * Highest unlocked level, shared statically; checkBoardState raises it and saves it under
	 * "MahjongLastOpenLevel" when a board is cleared.
	 */
	public static int maxOpenLevel;
	/**
	 * Level whose layout initBoard builds; checkBoardState advances it after a win and wraps it to
	 * 0 past the last layout.
	 */
	public static int currentLevel;
	/**
	 * One scaled bitmap per tile type, indexed by the type value stored in tiles;
	 * computeBoardLayout and drawBoard read entry 0 for the face aspect ratio.
	 */
	Bitmap[] tileImages;
	/**
	 * Grid indexed [layer][row][col] in half-tile steps: a tile covers two columns and two rows,
	 * so its side neighbours sit two cells away. A value of zero or more is the tile type; -4
	 * marks an empty cell.
	 */
	int[][][] tiles;
	private BoardLayout layout;
	private MoveHistory gameState;
	private MahjongView boardView;
	private Button restartButton;
	private Button undoButton;
	private Button redoButton;
	/**
	 * Picked tiles; selectTileAt leaves at most one entry because it empties the list before
	 * adding.
	 */
	private final Vector selectedTiles = new Vector();
	/**
	 * Free tiles from the last collectFreeTiles or shuffleTiles, left sorted by type by
	 * countMatches.
	 */
	private final Vector freeTiles = new Vector();
	static Random random;
	protected Bitmap boardBitmap;
	protected Bitmap tileBitmap;
	/**
	 * Pixel shift per layer: each higher layer is drawn this much further right and up.
	 */
	protected int layerOffset;
	/**
	 * Full tile size in pixels, twice the grid step.
	 */
	protected int tileWidth;
	protected int tileHeight;
	/**
	 * Pixel origin of cell (0,0) on layer 0; computeBoardLayout already moves the Y value down to
	 * leave room for raised layers.
	 */
	protected int boardOffsetX;
	protected int boardOffsetY;
	/**
	 * Zero exactly when no two free tiles share a type, which is the only test made on it.
	 */
	private int pairCount;
	private Configuration configuration;
	/**
	 * dealNewGame posts checkBoardState here so it runs after the current call instead of inside
	 * it.
	 */
	protected Handler handler = new Handler();
	private AdView adView;
	/**
	 * Selection outline width; computeBoardLayout raises it to 9 on larger screens and otherwise
	 * leaves it as it is.
	 */
	protected int strokeWidth = 2;
	/**
	 * Banner height from the ad setup, subtracted from the board height in initBoard.
	 */
	private static int adHeight;
	/**
	 * Types laid into layout positions in order by dealNewGame and resetBoard; positions past its
	 * 200 entries stay empty.
	 */
	protected int[] shuffledTypes = new int[200];
	/**
	 * Touch tolerance in pixels for findTilesNear, set from the screen size in initBoard.
	 */
	private int searchRadius = 20;
	
	// a tile is free when nothing lies above it and its left or right side is open
	private boolean isFree(int layer, int row, int col)
	{
		int levels = layout.getLevels();
		int columnExtent = layout.getColumnExtent();
		int rowExtent = layout.getRowExtent();
		
		// The 3x3 window, clamped to the grid, covers every cell where a tile on a higher layer
		// would overlap this one, since tiles span two cells each way.
		int colMin = col > 0 ? col-1 : col;
		int rowMin = row > 0 ? row-1 : row;
		int colMax = col < columnExtent-1 ? col+1 : col;
		int rowMax = row < rowExtent-1 ? row+1 : row;

		for (int levelIndex=layer+1; levelIndex<levels; levelIndex++) {
			for (int rowIndex=rowMin; rowIndex<=rowMax; rowIndex++) {
				for (int columnIndex=colMin; columnIndex<=colMax; columnIndex++) {
					if (tiles[levelIndex][rowIndex][columnIndex] >= 0)
						return false;
				}
			}
		}
		
		// && binds tighter than ||, so this reads as left side open or right side open. A side is
		// open at the board edge (col < 2, or col > columnExtent-4) or when the cells two columns
		// over are empty in this row and in the rows just above and below. Example: col 4 is open
		// on the left if col 2 is empty in rows row-1, row and row+1.
		return (col < 2 || tiles[layer][row][col-2] < 0 && 
				(row <= 0 || tiles[layer][row-1][col-2] < 0) && 
				(row >= rowExtent-2 || tiles[layer][row+1][col-2] < 0) || 
				col > columnExtent-4 || tiles[layer][row][col+2] < 0 && 
				(row <= 0 || tiles[layer][row-1][col+2] < 0) && 
				(row >= rowExtent-2 || tiles[layer][row+1][col+2] < 0));
	}
	
	/**
	 * Decides whether drawBoard paints this tile's face. It is false when the face would be
	 * covered anyway: a tile sits on the same cell one layer up, or same-layer cells are filled
	 * both above and below, both left and right, or at all four diagonals. Only occupancy is
	 * tested, never types.
	 */
	private boolean isSelectable(int layer, int row, int col) {
		int levels = getLayerCount();
		
		// The top layer has nothing above it, and returning here keeps layer+1 inside the array.
		if (layer == levels-1)
			return true;
		
		if (tiles[layer+1][row][col] >= 0)
			return false;
		
		// innerRow guards the row-1 and row+1 lookups; a tile in an edge row is never treated as
		// covered from above and below.
		boolean innerRow = row > 0 && row < getRowCount()-2;
		
		if (innerRow && tiles[layer][row-1][col] >= 0 && tiles[layer][row+1][col] >= 0)
			return false;
		
		if (col > 0 && col < getColumnCount()-2)
		{
			if (tiles[layer][row][col-1] >= 0 && tiles[layer][row][col+1] >= 0)
				return false;
			if (innerRow && tiles[layer][row-1][col-1] >= 0 && tiles[layer][row-1][col+1] >= 0 &&
					tiles[layer][row+1][col-1] >= 0 && tiles[layer][row+1][col+1] >= 0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * resetBoard lays shuffledTypes out again and clears history, then shuffleTiles(true) permutes
	 * those types over the occupied cells, clears redo and selection, and rechecks the board.
	 */
	private void onRestartClick(View view) {
		resetBoard();
		shuffleTiles(true);
    	boardView.invalidate();
	}
	
	private void onUndoClick(View view) {
		gameState.undo();
    	boardView.invalidate();
	}
	
	private void onRedoClick(View view) {
		gameState.redo();
    	boardView.invalidate();
	}
	
	/**
	 * Frees every tile bitmap and drops the grid, history and view before handing control to
	 * ActivityHelper.show. The catch covers a tileImages array shorter than typeCount, which is a
	 * static in MahjongUtils rather than this array's length.
	 */
	private void onGameOverConfirm(DialogInterface dialog, int buttonId)
	{
		try {
			for (int i = 0; i < MahjongUtils.typeCount; i++)
			{
				tileImages[i].recycle();
				tileImages[i] = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		tiles = null;
		gameState = null;
		boardView = null;
		ActivityHelper.show(this);
	}
	
	/**
	 * Ascending by distance; the subtraction cannot overflow because distances are small
	 * non-negative pixel gaps.
	 */
	private static int compareByDistance(TileSpot a, TileSpot b)
    {
    	return a.distance - b.distance;
    }
	
	/**
	 * Confirming the no-moves dialog deals a fresh game and checks it at once.
	 */
	private void onNoMovesConfirm(DialogInterface dialog, int buttonId)
	{
		dealNewGame(true);
	}
	
	private void showNoMovesDialog() {
		MahjongUtils.createDialog(this, false, this::onNoMovesConfirm);
	}

	/**
	 * Permutes the types among the occupied cells without changing which cells are occupied, then
	 * rebuilds freeTiles and pairCount. originalTiles holds typeCount*4 entries, so the board must
	 * hold no more tiles than that, and at least one tile for the final copy after the loop.
	 */
	private void shuffleTiles(boolean checkNow)
    {
    	Random random1 = new Random();
    	int levels = layout.getLevels();
    	int columnExtent = layout.getColumnExtent();
    	int rowExtent = layout.getRowExtent();
    	int[] originalTiles = new int[MahjongUtils.typeCount * 4];
    	int tileCount = 0;
    	
    	Vector blockedTiles = new Vector();
    	
    	for (int layerIndex=0; layerIndex<levels; layerIndex++)
    		for (int rowIndex=0; rowIndex<rowExtent; rowIndex++)
    			for (int columnIndex=0; columnIndex<columnExtent; columnIndex++) {
    				int type = tiles[layerIndex][rowIndex][columnIndex];
    				if (type >= 0)
    				{
    					originalTiles[tileCount] = type;
    					tileCount++;
    				}
    			}
    	    	
    	int[] shuffled = new int[tileCount];
    	int shuffledIndex = 0;
        // Takes a random remaining entry and closes the gap by shifting the tail left. Example
        // with [A,B,C]: i=1 takes B leaving [A,C], i=0 takes A leaving [C], and C is copied after
        // the loop, giving [B,A,C].
        while (tileCount > 1)
        {
            int i = random1.nextInt(tileCount);
            if (i >= tileCount)
                i = tileCount - 1;
            shuffled[shuffledIndex] = originalTiles[i];
            for (int k1 = i + 1; k1 < tileCount; k1++)
                originalTiles[k1 - 1] = originalTiles[k1];

            tileCount--;
            shuffledIndex++;
        }
        
        shuffled[shuffledIndex] = originalTiles[0];
        
        freeTiles.clear();
        
        shuffledIndex = 0;
        // Writes the types back in the same layer, row, column order used to read them. isFree
        // tests only whether cells are occupied, not their types, so classifying while the grid is
        // half rewritten gives the same answer.
        for (int layerIndex=0; layerIndex<levels; layerIndex++)
    		for (int rowIndex=0; rowIndex<rowExtent; rowIndex++)
    			for (int columnIndex=0; columnIndex<columnExtent; columnIndex++)
    				if (tiles[layerIndex][rowIndex][columnIndex] >= 0) {
    					tiles[layerIndex][rowIndex][columnIndex] = shuffled[shuffledIndex];
    					if (isFree(layerIndex, rowIndex, columnIndex))
    						freeTiles.add(new TileSpot(tiles[layerIndex][rowIndex][columnIndex], layerIndex, rowIndex, columnIndex));
    					else
    						blockedTiles.add(new TileSpot(tiles[layerIndex][rowIndex][columnIndex], layerIndex, rowIndex, columnIndex));
    					shuffledIndex++;
    				}
        
        countMatches();
        
        // With checkNow false, dealNewGame runs or posts checkBoardState itself.
        if (checkNow)
        {
            gameState.clearRedo();
            clearSelection();
            checkBoardState();
        }
    }
	
	/**
	 * Rebuilds freeTiles from scratch by testing every occupied cell with isFree, then recounts
	 * pairs.
	 */
	private void collectFreeTiles()
	{
		freeTiles.clear();
		int levels = layout.getLevels();
    	int columnExtent = layout.getColumnExtent();
    	int rowExtent = layout.getRowExtent();
    	for (int layerIndex=0; layerIndex<levels; layerIndex++)
    		for (int rowIndex=0; rowIndex<rowExtent; rowIndex++)
    			for (int columnIndex=0; columnIndex<columnExtent; columnIndex++)
    				if ((tiles[layerIndex][rowIndex][columnIndex] >= 0) &&
    					isFree(layerIndex, rowIndex, columnIndex))
    					freeTiles.add(new TileSpot(tiles[layerIndex][rowIndex][columnIndex], layerIndex, rowIndex, columnIndex));
    	
    	countMatches();
	}
	
	/**
	 * Sorting by type puts equal types side by side. Each equal neighbour adds one, plus one more
	 * when the entry two ahead also matches. Three free tiles of one type give 2+1 = 3; four give
	 * 2+2+1 = 5. So this is not an exact pair total, but it is zero exactly when no two free tiles
	 * share a type.
	 */
	private void countMatches()
	{
    	Collections.sort(freeTiles);
    	pairCount = 0;
    	
    	int index = 0;
    	while (index < freeTiles.size()-1)
    	{
    		if (((TileSpot)(freeTiles.elementAt(index))).type == 
    			((TileSpot)(freeTiles.elementAt(index+1))).type)
    		{
    			pairCount++;
    			if (index < freeTiles.size()-2 && ((TileSpot)(freeTiles.elementAt(index))).type == 
    											  ((TileSpot)(freeTiles.elementAt(index+2))).type)
    				pairCount++;
    		}
    		index++;    		
    	}
	}
	
	/**
	 * Must run before initBoard, which subtracts the stored ad height from the board height.
	 */
	private void initAds() {
		adView = new AdView(this);
		adHeight = Start.setupBannerAd(LayoutIds.mahjongAdLayout, LayoutIds.mahjongLayout, adView, this);
	}
	
	private void showGameOverDialog() {
		MahjongUtils.createDialog(this, true, this::onGameOverConfirm);
	}
	
	/**
	 * found holds free tiles near the touch, nearest first. With a selection, the first found tile
	 * at another spot that shares a selected tile's type completes a pair: both cells become -4,
	 * the move goes into history and checkBoardState redraws and rechecks. Otherwise the old
	 * selection is kept in tile and cleared.
	 */
	private void selectTileAt(int x, int y) {
		Vector found = findTilesNear(x, y);
		
		if (found.size() > 0) {
			TileSpot tile = null;
			if (selectedTiles.size() > 0) {
				Enumeration selectedEnumeration = selectedTiles.elements();
				while (selectedEnumeration.hasMoreElements()) {
					tile = (TileSpot)selectedEnumeration.nextElement();
					Enumeration foundEnumeration = found.elements();
					while (foundEnumeration.hasMoreElements()) {
						TileSpot foundTile = (TileSpot)foundEnumeration.nextElement();
						if (!foundTile.equals(tile) && foundTile.type == tile.type) {
							tiles[tile.layer][tile.row][tile.col] = -4;
							tiles[foundTile.layer][foundTile.row][foundTile.col] = -4;
							gameState.push(foundTile.type, foundTile.layer, foundTile.col, foundTile.row, tile.type, tile.layer, tile.col, tile.row);
							selectedTiles.clear();
							checkBoardState();
							return;
						}
					}						
				}
				tile = (TileSpot)selectedTiles.get(0);
				clearSelection();
			}
			
			// Prefers the nearest found tile, other than the one just deselected, that has a
			// same-type partner among the free tiles, so a tap between tiles lands on one that can
			// be matched.
			Enumeration foundEnumeration = found.elements();
			while (foundEnumeration.hasMoreElements()) {
				TileSpot foundTile = (TileSpot)foundEnumeration.nextElement();
				boolean add = false;
				if (tile != null && tile.col == foundTile.col && tile.row == foundTile.row &&
					tile.layer == foundTile.layer)
					continue;
				
				Enumeration freeTilesEnumeration = freeTiles.elements();
	            while (freeTilesEnumeration.hasMoreElements()) {
	            	TileSpot freeTile = (TileSpot)freeTilesEnumeration.nextElement();
	            	if (!foundTile.equals(freeTile) && foundTile.type == freeTile.type) {
	            		add = true;
	            		break;
	            	}
	            }
	            if (add) {
	            	selectedTiles.add(foundTile);
	            	break;
	            }
			}
			
			// No candidate had a partner, so the nearest found tile is selected anyway; this may
			// be the tile just deselected.
			if (selectedTiles.size() == 0)
				selectedTiles.add(found.firstElement());

			drawBoard();
			boardView.invalidate();
		}
		else
		{
			// A touch with no free tile nearby drops the selection.
			clearSelection();
		}
	}
	
	/**
	 * Converts the touch to coordinates local to this layer by undoing its layerOffset shift right
	 * and up. It then scans only the cells whose tiles could lie within radius and adds each
	 * occupied free one with its distance to the tile rectangle.
	 */
	private void collectNearTiles(int xPoint, int yPoint, Vector nearTiles, int layer, int radius)
	{
		int columnExtent = layout.getColumnExtent();
		int rowExtent = layout.getRowExtent();
		int edgeWidth = tileWidth / 2;
		int edgeHeight = tileHeight / 2;
		int[][] levelTiles = tiles[layer];
		int yBase = boardOffsetY - layer * layerOffset;
		int xBase = xPoint - (boardOffsetX + layer * layerOffset);
		yPoint -= yBase;
		
		// A tile starting one half-tile step before the point still covers it, so the bounds widen
		// by radius plus one step and are clamped to the grid. Example: edgeHeight 20, yPoint 100,
		// radius 20 scans rows 3 to 6.
		for (int rowIndex=Math.max(0, (yPoint-radius-edgeHeight)/edgeHeight), 
				rowMax = Math.min(rowExtent-1, (yPoint+radius+edgeHeight-1)/edgeHeight); 
				rowIndex<=rowMax; rowIndex++)
			for (int columnIndex=Math.max(0, (xBase-radius-edgeWidth)/edgeWidth), 
					columnMax = Math.min(columnExtent-1, (xBase+radius+edgeWidth-1)/edgeWidth); 
					columnIndex<=columnMax; columnIndex++)
			{
				if ((levelTiles[rowIndex][columnIndex] < 0) || 
					!isFree(layer, rowIndex, columnIndex))
					continue;
				
				TileSpot tile = new TileSpot(levelTiles[rowIndex][columnIndex], layer, rowIndex, columnIndex);
				nearTiles.add(tile);
				
				int tileLeft = columnIndex * edgeWidth;
				// Distance is the gap from the point to the tile's pixel rectangle, the larger of
				// the x and y gaps, and zero inside it. Example: edgeWidth 20, tileWidth 40,
				// column 3 spans x 60..99; xBase 110 gives 11, xBase 70 gives 0.
				int xDelta = xBase < tileLeft ? tileLeft - xBase : (xBase > tileLeft + tileWidth-1 ? xBase - (tileLeft + tileWidth-1) : 0);

				int tileTop = rowIndex * edgeHeight;
				int yDelta = yPoint < tileTop ? tileTop - yPoint : (yPoint > tileTop + tileHeight-1 ? yPoint - (tileTop + tileHeight-1) : 0);
							
				tile.distance = Math.max(xDelta, yDelta);
			}
	}
	
	/**
	 * Searches every layer at searchRadius, and at twice the radius only if nothing was found.
	 * Collections.sort is stable, so tiles at equal distance keep scan order: lower layer first,
	 * then row, then column.
	 */
	private Vector findTilesNear(int x, int y)
	{
		Vector nearTiles = new Vector();
		int levels = layout.getLevels();
		
		for (int layer=0; layer<levels; layer++)
			collectNearTiles(x, y, nearTiles, layer, searchRadius);
		
		if (nearTiles.size() == 0)
		{
			for (int layer=0; layer<levels; layer++)
				collectNearTiles(x, y, nearTiles, layer, searchRadius*2);
		}
		
		Collections.sort(nearTiles, (a, b) -> compareByDistance((TileSpot) a, (TileSpot) b));
	
		return nearTiles;
	}
	
	/**
	 * drawBoard skips any layer for which this returns false; here every layer is drawn.
	 */
	protected boolean isLayerVisible(int layer) {
		return true;
	}
	
	/**
	 * Matches by position only, not by type.
	 */
	protected boolean isSelected(int layer, int row, int col)
	{
		Enumeration elements = selectedTiles.elements();
		while (elements.hasMoreElements())
		{
			TileSpot spot = (TileSpot)elements.nextElement();
			if ((spot.layer == layer) && (spot.row == row) && (spot.col == col))
				return true;
		}
		
		return false;
	}


	/**
	 * Passes w and h as the minimum sizes too, so computeBoardLayout never trims the bitmap. A
	 * newly made bitmap is handed to the view through setZBuffer, and the return tells whether
	 * that happened.
	 */
	boolean resizeBoard(int w, int h) {

		if (computeBoardLayout(w, h, w, h)) {
			boardView.setZBuffer(boardBitmap);
			return true;
		}

		return false;
	}
	
	/**
	 * Fits the grid into w by h pixels. It returns true only when a new board bitmap was created
	 * and drawn; a bitmap of the same size is kept and false returned. It reads tileImages[0], so
	 * the images must already be loaded.
	 */
	protected boolean computeBoardLayout(int w, int h, int minW, int minH) {
		
		if (w <= 0 || h <= 0)
			return false;
		
		DisplayMetrics dispMetrics = MahjongUtils.getDisplayMetrics(this);		
		int minXY = Math.min(dispMetrics.heightPixels, dispMetrics.widthPixels);		

		// A shorter screen side of 480 or more gets layerOffset 12 and stroke 9; smaller screens
		// get layerOffset 9 and keep the current stroke.
		if (minXY >= 480) {
			layerOffset = 12;
			strokeWidth = 9;
		}
		else
			layerOffset = 9;
		
		int columnCount = getColumnCount();
		int rowCount = getRowCount();
		int spanX = getSpanX();
		int spanY = getSpanY();

		// tileWidth1 and tileHeight1 are grid steps, half a tile: the space left after spanX or
		// spanY layer shifts, split over the half-tile columns or rows.
		int tileWidth1 = (w - spanX*layerOffset) / columnCount;
		int tileHeight1 = (h - spanY*layerOffset) / rowCount;
		
		tileWidth = 2*tileWidth1;
		if (dispMetrics.heightPixels > dispMetrics.widthPixels) {
			// Portrait: tile height follows the face image's aspect ratio, plus 2 with the low bit
			// cleared to keep it even. Example: width 60 on a 100x130 image gives 78, then 80. If
			// that is too tall for the space, the height shrinks to fit; otherwise the row step
			// becomes half the tile height so centring uses the real size.
			tileHeight = ((tileWidth*tileImages[0].getHeight() / tileImages[0].getWidth()) + 2) & 0xFFFE;
			if (tileHeight1 < tileHeight / 2) {
				tileHeight = 2 * tileHeight1;
			}
			else
				tileHeight1 = tileHeight / 2;
		}
		else {
			// Landscape: height fills the space and width is capped at the height.
			tileHeight = 2 * tileHeight1;
			if (tileWidth > tileHeight) {
				tileWidth = tileHeight;
				tileWidth1 = tileHeight1;
			}
		}
		
		tileBitmap = MahjongUtils.createTileBitmap(tileWidth, tileHeight, layerOffset);
		
		// Centres the board: each margin is half the space left after tiles and layer shifts.
		boardOffsetX = (w - spanX*layerOffset - columnCount * tileWidth1) / 2;
		boardOffsetY = (h - spanY*layerOffset - rowCount * tileHeight1) / 2;
		
		// Only when a smaller bitmap is allowed (minW < w): the larger margin is cut down to the
		// smaller one, shrinking the bitmap, but not below minW or minH. Example: w 800, X margin
		// 150, Y margin 50 gives x1 = 600; with minW at most 600, both margins become 50 and w
		// becomes 600.
		if (minW < w) {
			if (boardOffsetX > boardOffsetY) {
				int x1 = w - 2 * (boardOffsetX - boardOffsetY);
				if (x1 < minW) {
					boardOffsetX = (minW - spanX * layerOffset - columnCount * tileWidth1) / 2;
					w = minW;
				}
				else {
					boardOffsetX = boardOffsetY;
					w = x1;
				}
			}
			else {
				if (boardOffsetX < boardOffsetY) {
					int y1 = h - 2 * (boardOffsetY - boardOffsetX);
					if (y1 < minH) {
						boardOffsetY = (minH - spanY*layerOffset - rowCount * tileHeight1) / 2;
						h = minH;
					}
					else {
						boardOffsetY = boardOffsetX;
						h = y1;
					}
				}
			}
		}
		
		// Each higher layer is drawn layerOffset further up, so the origin moves down by spanY-1
		// shifts to keep those layers inside the bitmap.
		boardOffsetY += (spanY-1) * layerOffset;

		if (boardBitmap != null && boardBitmap.getWidth() == w && boardBitmap.getHeight() == h)
			return false;
		
		boardBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawBoard();
		
		return true;
	}
	
	/**
	 * The id is ignored; the board for currentLevel is rebuilt.
	 */
	@Override
	public void onMessage(String id) {
		initBoard();
	}

	boolean handleKeyUp(int keyCode, KeyEvent msg) {
		return false;
	}

	boolean handleKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}

	/**
	 * Builds everything for currentLevel in order: layout, tile images, touch radius, grid,
	 * history, views, board size and button handlers, then deals. typeCount is the smaller of the
	 * piece image count and BoardLayout.tileTypes, and is static state read elsewhere.
	 */
	void initBoard() {

		Resources resources = getResources();
		BoardLayout layout = this.layout = new BoardLayout(this, currentLevel);
		int levels = layout.getLevels();
		int columnExtent = layout.getColumnExtent();
		int rowExtent = layout.getRowExtent();

		MahjongUtils.typeCount = Math.min(GameSettings.pieceIds.size(), BoardLayout.tileTypes);
		tileImages = new Bitmap[MahjongUtils.typeCount];
		for (int i = 0; i < MahjongUtils.typeCount; i++) {
			Bitmap bmp = null;

			// Each image is scaled to a square whose side is the screen width over half the column
			// count plus one; 720 pixels with 16 columns gives 720/9 = 80.
			int tileWidth = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / (columnExtent / 2 + 1);
			int tileHeight = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / (columnExtent / 2 + 1);
			try {
				bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, GameSettings.pieceIds.get(i)), tileWidth, tileHeight, true);
			} catch (Exception er) {
				System.gc();
				try {
					bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, GameSettings.pieceIds.get(i)), tileWidth, tileHeight, true);
				} catch (Exception er1) {
					finish();
					return;
				}
			}

			tileImages[i] = bmp;
		}

		DisplayMetrics dispMetrics = MahjongUtils.getDisplayMetrics(this);
		int minXY = Math.min(dispMetrics.heightPixels, dispMetrics.widthPixels);
		// 15 pixels below 320, 30 above, 20 at exactly 320.
		searchRadius = minXY < 320 ? 15 : minXY > 320 ? 30 : 20;

		tiles = new int[levels][rowExtent][columnExtent];

		gameState = new MoveHistory(this);

		boardView = findViewById(ViewIds.board);
    	
        restartButton = findViewById(ViewIds.restart);
        undoButton = findViewById(ViewIds.hint);
        redoButton = findViewById(ViewIds.undo);
        
		ViewGroup.LayoutParams params = restartButton.getLayoutParams();

        // Board height is the screen height minus the banner and the restart button's layout
        // height.
        resizeBoard(dispMetrics.widthPixels, dispMetrics.heightPixels - adHeight - params.height);
		
    	restartButton.setOnClickListener(this::onRestartClick);
		undoButton.setOnClickListener(this::onUndoClick);
		redoButton.setOnClickListener(this::onRedoClick);
		
        for (int k = 0; k < levels; k++) {
            for (int l = 0; l < rowExtent; l++) {
                for (int i1 = 0; i1 < columnExtent; i1++) {
                    tiles[k][l][i1] = -4;
                }
            }
        }

        // false defers checkBoardState through the handler, so the check and any dialog run after
        // initBoard returns.
        dealNewGame(false);
		
	}

	void onBoardTouch(int x, int y) {
		selectTileAt(x, y);
	}

	/**
	 * Paints the whole board into boardBitmap, layer by layer from the bottom so higher layers
	 * cover lower ones. Does nothing until computeBoardLayout has made the bitmap, and any
	 * RuntimeException while drawing finishes the activity.
	 */
	void drawBoard() {
    	if (boardBitmap != null)
    	{
    		try {
    			Canvas canvas = new Canvas(boardBitmap);
    	        canvas.drawColor(Color.BLACK);
    	        
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                
                Paint selectionPaint = new Paint();
                selectionPaint.setStyle(Style.STROKE);
                selectionPaint.setColor(0xFFFF0000);
                selectionPaint.setStrokeWidth(strokeWidth);
                
                int levels = getLayerCount();
            	int columnExtent = getColumnCount();
            	int rowExtent = getRowCount();
            	int tileWidth1 = tileWidth / 2;
            	int tileHeight1 = tileHeight / 2;
            	// shadowRect takes the part of tileBitmap past its layerOffset margin; tileRect0
            	// is the whole face image.
            	Rect shadowRect = new Rect(layerOffset, 0, layerOffset+tileWidth, tileHeight);
            	Rect tileRect0 = new Rect(0, 0, tileImages[0].getWidth(), tileImages[0].getHeight());
            	Rect tileRect = new Rect();
            	// Face width keeps the image aspect ratio at the tile height minus one, and
            	// xOffset centres the face. Example: tileHeight 81 with a square image gives
            	// faceWidth 80.
            	int faceWidth = ((tileHeight-1)*tileImages[0].getWidth()) / tileImages[0].getHeight();
            	int xOffset = layerOffset + (tileWidth-faceWidth) / 2;
    	        
    	        for (int k = 0; k < levels; k++)
    	        {
    	        	if (!isLayerVisible(k))
    	        		continue;

    	        	int[][] levelTiles = tiles[k];
    	        	int yPoint = boardOffsetY-(layerOffset*k);

    	        	//draw  shadows
        	        for (int l = 0; l < rowExtent; l++)
        	        {
        	        	int xPoint = boardOffsetX+(layerOffset*k) + (columnExtent-1) * tileWidth1;
        	        	// Columns run right to left, so each tile's background is painted over the
        	        	// one to its right.
        	        	for (int i1 = columnExtent-1; i1 >= 0; i1--)
        	        	{
        	        		if (levelTiles[l][i1] >= 0)
        	        			canvas.drawBitmap(tileBitmap, xPoint, yPoint, paint);
        	        		xPoint -= tileWidth1;
        	        	}
        	        	yPoint += tileHeight1;
        	        }
        	        
            		yPoint = boardOffsetY-(layerOffset*k);

                	int selectedX = -1;
                	int selectedY = -1;

        	        for (int l = 0; l < rowExtent; l++)
        	        {
        	        	int xPoint = boardOffsetX+(layerOffset*k);
        	        	for (int i1 = 0; i1 < columnExtent; i1++)
        	        	{
        	            	// Second pass, left to right: background, then the face scaled into 5%
        	            	// to 90% of the face width and tile height, for each tile isSelectable
        	            	// keeps.
        	            	if ((levelTiles[l][i1] >= 0) && isSelectable(k, l, i1))
        	            	{
        	            		tileRect.set(xPoint+layerOffset, yPoint, xPoint+tileWidth+layerOffset, yPoint+tileHeight);
        	            		canvas.drawBitmap(tileBitmap, shadowRect, tileRect, paint);

        	            		tileRect.set(xPoint+xOffset+(int)(faceWidth*0.05), yPoint+1+(int)(tileHeight*0.05),
        	            					xPoint+xOffset+(int)(faceWidth*0.90), yPoint+(int)(tileHeight*0.90));
        	            		canvas.drawBitmap(tileImages[levelTiles[l][i1]], tileRect0, tileRect, paint);
        	            		
        	            		if (isSelected(k, l, i1))
        	            		{
        	            			// Only the last selected tile of this layer is kept; its
        	            			// outline is drawn after the layer so later faces in that
        	            			// layer don't cover it.
        	            			selectedX = xPoint;
        	            			selectedY = yPoint;
        	            		}
        	            	}

        	            	xPoint += tileWidth1;
        	        	}
        	        	yPoint += tileHeight1;
        	        }
        	        
        	        if (selectedX != -1)
        	        {
    	        		tileRect.set(selectedX+layerOffset+1, selectedY+1, selectedX+layerOffset+tileWidth-1, selectedY+tileHeight-1);
            			canvas.drawRect(tileRect, selectionPaint);
    	        	}
        	        
    	        }
    		} catch (RuntimeException er)
    		{
    			finish();
    		}
    	}

	}

	/**
	 * Clears history with clear(true) and lays shuffledTypes out in layout order without
	 * reshuffling them, then rechecks the board.
	 */
	void resetBoard() {
    	gameState.clear(true);

    	int levels = layout.getLevels();
    	int columnExtent = layout.getColumnExtent();
    	int rowExtent = layout.getRowExtent();
    	
    	int tileIndex = 0;
    	
    	for (int layerIndex=0; layerIndex<levels; layerIndex++)
    		for (int rowIndex=0; rowIndex<rowExtent; rowIndex++)
    			for (int columnIndex=0; columnIndex<columnExtent; columnIndex++) {
    				if (layout.hasTile(layerIndex, rowIndex, columnIndex) && 
    					(tileIndex < shuffledTypes.length))
    					tiles[layerIndex][rowIndex][columnIndex] = shuffledTypes[tileIndex++];
    				else
    					tiles[layerIndex][rowIndex][columnIndex] = -4;
    			}

    	checkBoardState();
    }

    /**
     * Redraws and, unless gameState.isFull() is true, recounts free pairs. With none left, a
     * history cursor equal to twice typeCount counts as a cleared board. The level then advances,
     * a new highest level is saved and flagged for the levels screen, and the game-over dialog
     * opens. Any other cursor shows the no-moves dialog.
     */
    void checkBoardState()
    {
        drawBoard();
        boardView.invalidate();
            
        if (gameState.isFull())
            return;
        
        collectFreeTiles();
        if (pairCount == 0)
        {
            if (gameState.getCursor() == MahjongUtils.typeCount*2)
            {
            	currentLevel++;
            	if (currentLevel >= BoardLayout.layouts.length)
            		currentLevel = 0;
            	if (currentLevel > MahjongMain.maxOpenLevel) {
            		MahjongMain.maxOpenLevel = currentLevel;
            		levels.needsRefresh = true;
            		GameSettings.editor.putInt("MahjongLastOpenLevel", MahjongMain.maxOpenLevel);
            		GameSettings.editor.commit();
            	}
            	showGameOverDialog();
            }
            else
            {
            	showNoMovesDialog();
            }
        }
    }

	/**
	 * Clears history with clear(false), reshuffles shuffledTypes, lays them out in layout order,
	 * then permutes them with shuffleTiles.
	 */
	void dealNewGame(boolean checkNow) {
        gameState.clear(false);
        MahjongUtils.shuffle(shuffledTypes);
        
    	int levels = layout.getLevels();
    	int columnExtent = layout.getColumnExtent();
    	int rowExtent = layout.getRowExtent();
    	
    	int tileIndex = 0;
    	
    	for (int layerIndex=0; layerIndex<levels; layerIndex++)
    		for (int rowIndex=0; rowIndex<rowExtent; rowIndex++)
    			for (int columnIndex=0; columnIndex<columnExtent; columnIndex++) {
    				if (layout.hasTile(layerIndex, rowIndex, columnIndex) && 
    					(tileIndex < shuffledTypes.length))
    					tiles[layerIndex][rowIndex][columnIndex] = shuffledTypes[tileIndex++];
    				else
    					tiles[layerIndex][rowIndex][columnIndex] = -4;
    			}
        
    	shuffleTiles(false);

        if (checkNow)
            checkBoardState();
        else
        	handler.post(this::checkBoardState);
	}
	
	/**
	 * Redraws only when something was selected.
	 */
	void clearSelection() {
		if (selectedTiles.size() > 0)
		{
			selectedTiles.clear();
			drawBoard();
			boardView.invalidate();
		}
	}

	/**
	 * These size getters delegate to the current layout.
	 */
	int getLayerCount() {
		return layout.getLevels();
	}

	int getRowCount() {
		return layout.getRowExtent();
	}

	int getColumnCount() {
		return layout.getColumnExtent();
	}

	int getSpanX() {
		return layout.getSpanX();
	}

	int getSpanY() {
		return layout.getSpanY();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Orientation and full-screen flags are set before ActivityHelper.init. initAds runs before
	 * initBoard because the board height depends on the banner height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		random = new Random();

		ActivityHelper.init(this, this);

		initAds();

		configuration = getResources().getConfiguration();

		initBoard();
	}

	/**
	 * The null checks let this run after onGameOverConfirm or a failed image load has already
	 * cleared entries.
	 */
	@Override
	protected void onDestroy() {
		try {
			for (int i = 0; i < MahjongUtils.typeCount; i++) {
				if (tileImages[i] != null) {
					tileImages[i].recycle();
					tileImages[i] = null;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		Start.destroyAd(adView);
		restartButton = null;
		undoButton = null;
		redoButton = null;
		if (boardView != null) {
			boardView.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The ad pauses before the activity does and resumes after it.
	 */
	@Override
	public void onPause() {
		Start.pauseAd(adView);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Start.resumeAd(adView);
	}

	/**
	 * Type and position of one tile, plus a distance that collectNearTiles fills in after
	 * creation. compareTo orders by type only, which countMatches relies on; equals compares type
	 * and position but not distance.
	 */
	private final class TileSpot implements Comparable
    {
		final int type;
		final int layer;
		final int row;
		final int col;
		int distance;
		
		/**
		 * The subtraction cannot overflow since types are small non-negative indexes.
		 */
		public int compareType(TileSpot type1)
		{
			return type - type1.type;
		}

        TileSpot(int type, int layer, int row, int col) {
            this.type = type;
            this.layer = layer;
            this.row = row;
            this.col = col;
        }

		@Override
		public int compareTo(Object obj1)
		{
			return compareType((TileSpot) obj1);
		}

		@Override
		public boolean equals(Object obj1)
		{
			if (obj1 instanceof TileSpot)
			{
				TileSpot tileSpot = (TileSpot)obj1;
				return (tileSpot.type == type) && (tileSpot.layer == layer) && (tileSpot.row == row) && (tileSpot.col == col);
			}
			else
			{
				return false;
			}
		}
    }

}
