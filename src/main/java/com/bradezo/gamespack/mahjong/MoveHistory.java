/*
 * Undo and redo stack for removed mahjong tile pairs. It works directly on the owning game's tiles
 * array. Each Move records the two tiles' values and plane, row and column. hide overwrites both
 * cells with -4, and show writes the saved values back. cursor splits the array into applied moves
 * below it and redoable moves from it upward. After each undo or redo the game's selection is
 * cleared and its board state rechecked.
 */
package com.bradezo.gamespack.mahjong;

class MoveHistory
{
	/**
	 * Immutable snapshot of one removed pair. The saved values are what show restores on undo.
	 */
	private class Move
	{
		final int firstValue;
		final int firstPlane;
		final int firstCol;
		final int firstRow;
		final int secondValue;
		final int secondPlane;
		final int secondCol;
		final int secondRow;

        // ----------------------------------------------------------------------------------------
		// -4 marks a removed tile
		void hide()
		{
			game.tiles[firstPlane][firstRow][firstCol] = -4;
			game.tiles[secondPlane][secondRow][secondCol] = -4;
		}

        // ----------------------------------------------------------------------------------------
		void show()
		{
			game.tiles[firstPlane][firstRow][firstCol] = firstValue;
			game.tiles[secondPlane][secondRow][secondCol] = secondValue;
		}

        // ----------------------------------------------------------------------------------------
		Move(int firstValue, int firstPlane, int firstCol, int firstRow,
             int secondValue, int secondPlane, int secondCol, int secondRow)
		{
			this.firstValue = firstValue;
			this.firstPlane = firstPlane;
			this.firstCol = firstCol;
			this.firstRow = firstRow;
			this.secondValue = secondValue;
			this.secondPlane = secondPlane;
			this.secondCol = secondCol;
			this.secondRow = secondRow;
		}
	}

	/**
	 * Holds at most 72 moves. isFull reports cursor reaching 72, and a push at that point throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final Move[] moves = new Move[72];
	private final MahjongMain game;
	/**
	 * Number of moves currently applied. Entries from cursor to cursor+redoCount-1 are undone
	 * moves that redo can reapply.
	 */
	private int cursor = 0;
	private int redoCount = 0;

    // ---------------------------------------------------------------------------------------------
	void redo()
	{
		// Reapplies the first undone move. After three pushes and two undos, cursor is 1 and
		// redoCount is 2; redo hides moves[1] and leaves cursor 2, redoCount 1.
		if (redoCount > 0)
		{
			game.clearSelection();
			moves[cursor].hide();
			redoCount--;
			cursor++;
			game.checkBoardState();
		}
	}

    // ---------------------------------------------------------------------------------------------
	void clear(boolean full)
	{
		// The full flag does not change the effect: both counters and every slot are reset.
		redoCount = 0;
		cursor = 0;

		for (int i = 0; i < moves.length; i++)
			moves[i] = null;
	}

    // ---------------------------------------------------------------------------------------------
	void undo()
	{
		if (cursor > 0)
		{
			game.clearSelection();
			// Pre-decrement, so the most recently applied move is the one restored.
			moves[--cursor].show();
			redoCount++;
			game.checkBoardState();
		}
	}

    // ---------------------------------------------------------------------------------------------
	void push(int firstValue, int firstPlane, int firstCol, int firstRow,
              int secondValue, int secondPlane, int secondCol, int secondRow)
	{
		moves[cursor] = new Move(firstValue, firstPlane, firstCol, firstRow,
				secondValue, secondPlane, secondCol, secondRow);
		cursor++;
		// A new move drops any redo chain. The old entries above cursor stay in the array but can
		// no longer be reached.
		if (redoCount > 0)
			redoCount = 0;
	}

    // ---------------------------------------------------------------------------------------------
	void clearRedo()
	{
		redoCount = 0;
	}

    // ---------------------------------------------------------------------------------------------
	int getCursor()
	{
		return cursor;
	}

    // ---------------------------------------------------------------------------------------------
	boolean isFull()
	{
		return cursor == moves.length;
	}

    // ---------------------------------------------------------------------------------------------
	MoveHistory(MahjongMain game)
	{
		this.game = game;
	}
}
