package com.bradezo.gamespack.mahjong;

import android.content.Context;

// The places of the tiles of a level. Places are counted in half tiles:
// a tile at (row, col) covers rows row..row+1 and columns col..col+1.
public class BoardLayout
{
	// every layout holds four tiles of each type
	public static final int tileTypes = 18;

	// per level, blocks of tiles {layer, row, col, rows, columns}, a tile every second place
	public static final int[][][] layouts = {
		{{0,0,0,8,6}, {1,4,0,4,6}},
		{{0,0,0,7,6}, {1,0,0,6,5}},
		{{0,0,0,8,6}, {1,1,1,3,2}, {1,1,7,3,2}, {1,9,1,3,2}, {1,9,7,3,2}},
		{{0,0,0,6,6}, {1,0,0,6,2}, {1,0,8,6,2}, {2,0,0,6,1}, {2,0,10,6,1}},
		{{0,0,4,1,3}, {0,2,2,1,5}, {0,4,0,5,7}, {0,14,2,1,5}, {0,16,4,1,3}, {1,5,2,4,5}, {2,8,6,1,1}},
		{{0,0,0,1,6}, {0,2,0,5,1}, {0,2,10,5,1}, {0,12,0,1,6}, {0,4,2,3,4}, {1,0,0,1,6}, {1,12,0,1,6},
			{1,2,0,5,1}, {1,2,10,5,1}, {1,5,3,2,3}, {2,0,2,1,4}, {2,12,2,1,4}, {2,6,4,1,2}},
		{{0,0,1,1,6}, {0,2,0,4,7}, {0,10,1,1,6}, {1,2,1,4,6}, {2,4,3,2,4}},
		{{0,0,0,6,6}, {1,0,0,5,5}, {2,2,2,3,3}, {3,4,4,1,2}}};

	/**
	 * Indexed [layer][row][column], true at the top-left place of each tile.
	 */
	private final boolean[][][] tiles;

	/**
	 * level indexes layouts, 0 to 7; any other value throws.
	 */
	public BoardLayout(Context context, int level)
	{
		int levels = 0, rowExtent = 0, columnExtent = 0;
		for (int[] block : layouts[level]) {
			// Layers count from 0, so the highest layer plus one is the number of layers.
			levels = Math.max(levels, block[0] + 1);
			// A block of n tiles spans 2n places from its start; {1,4,0,4,6} reaches row 12 and
			// column 12.
			rowExtent = Math.max(rowExtent, block[1] + 2 * block[3]);
			columnExtent = Math.max(columnExtent, block[2] + 2 * block[4]);
		}
		tiles = new boolean[levels][rowExtent][columnExtent];
		// Tiles sit every second place, so neighbours in a block never overlap.
		for (int[] block : layouts[level])
			for (int i = 0; i < block[3]; i++)
				for (int j = 0; j < block[4]; j++)
					tiles[block[0]][block[1] + 2 * i][block[2] + 2 * j] = true;
	}

	public int getLevels()
	{
		return tiles.length;
	}

	public int getRowExtent()
	{
		// All layers share one extent, so layer 0 gives the size.
		return tiles[0].length;
	}

	public int getColumnExtent()
	{
		return tiles[0][0].length;
	}

	public boolean hasTile(int layer, int row, int col)
	{
		// A place outside the extents throws, so check the bounds first.
		return tiles[layer][row][col];
	}

	// room the layers' shift takes across
	public int getSpanX()
	{
		return tiles.length;
	}

	// room the layers' shift takes up and down
	public int getSpanY()
	{
		return tiles.length;
	}
}
