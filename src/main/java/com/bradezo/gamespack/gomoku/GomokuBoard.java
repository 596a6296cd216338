package com.bradezo.gamespack.gomoku;

// Board state and computer opponent for Gomoku.
// resetBoard and handleTap are the public entry points.
public abstract class GomokuBoard {

    // Board cells; [h][v][0] holds the stone: 0 = empty, 1 = human, 2 = AI, 3 = border.
    public static char[][][] cells = new char[32][32][2];

    // 0 = game in progress, 2 = human won, 3 = AI won
    public static int winState = 1;
    // Cell of the AI's most recent move.
    public static int moveX = 0;
    public static int moveY = 0;
    // Board cell of the last tap (1-based because of the border).
    public static int tapX = 0;
    public static int tapY = 0;
    // Five board coordinates of the winning line, for drawing the victory bar.
    public static int[][] winLine = {{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }};

    // Per-cell move scores filled in by scoreMoves.
    static int[][] scores = new int[32][32];

    // Bounding box of the placed stones. checkWinner and scoreMoves scan it widened by 4
    // instead of the entire array; updated every move.
    static int minH = 15;
    static int maxH = 15;
    static int minV = 15;
    static int maxV = 15;

    static char currentPlayer = 1;  // 1 = human
    /**
     * Starts at 1, and only resetBoard sets it back to 0. Until then, and after any win, handleTap
     * makes no AI move.
     */
    static int gameOver = 1;  // set to 1 once a line of five is found; set to 0 on new game

    // Places a stone and grows the bounding box around it.
    static void placeStone(int h, int v, char player) {
        // The clamped box still reaches every playable cell: minH 4 scans from 0, and maxH 27
        // scans up to 30.
        if (h < minH) minH = h;
        if (h > maxH) maxH = h;
        if (v < minV) minV = v;
        if (v > maxV) maxV = v;
        // Clamp the bounding box so the scans (bounds widened by 4) stay inside the array.
        if (minH < 4) minH = 4;
        if (minV < 4) minV = 4;
        if (maxH > 27) maxH = 27;
        if (maxV > 27) maxV = 27;
        cells[h][v][0] = player;
    }

    public static void resetBoard() {
        for (int h = 0; h < 32; h++) {
            for (int v = 0; v < 32; v++) {
                // Everything past columns+1 or rows+1 is border as well. Index 0 is sealed by the
                // loops below.
                cells[h][v][0] = (char) (h > GomokuView.columns + 1 || v > GomokuView.rows + 1 ? 3 : 0);
            }
        }
        // Seal the border on all four sides so the AI can never place a stone there.
        for (int h = 0; h < GomokuView.columns + 2; h++) {
            cells[h][0][0] = 3;
        }
        for (int v = 0; v < GomokuView.rows + 2; v++) {
            cells[0][v][0] = 3;
        }
        for (int h = 0; h < GomokuView.columns + 2; h++) {
            cells[h][GomokuView.rows + 1][0] = 3;
        }
        for (int v = 0; v < GomokuView.rows + 2; v++) {
            cells[GomokuView.columns + 1][v][0] = 3;
        }

        // The AI opens in the center.
        cells[GomokuView.columns / 2][GomokuView.rows / 2][0] = 2;

        winState = 0;
        currentPlayer = 1;
        // Reset bounding box to exactly the opening AI stone position.
        minH = maxH = GomokuView.columns / 2;
        minV = maxV = GomokuView.rows / 2;
        gameOver = 0;
    }

    public static void handleTap(int tx, int ty) {
        // Pixels become a zero-based cell by integer division. For example, tx 130 with cellWidth
        // 40 gives col 3, which is board cell 4.
        int col = tx / GomokuMain.cellWidth;
        int row = ty / GomokuMain.cellHeight;
        int lastX = tapX, lastY = tapY;
        tapX = col + 1;  // +1 accounts for the sentinel border offset
        tapY = row + 1;
        // A tap off the board or on an occupied cell is rejected, and the AI does not move.
        if (placeTapStone()) {
            checkWinner(1);
            if (gameOver == 0) {
                computeAiMove();
                // This second check catches a line of five made by the AI's move.
                checkWinner(1);
            }
        } else {
            // Undo takes back the last stone placed, not this tap
            tapX = lastX;
            tapY = lastY;
        }
    }

    static int cellAt(int h, int v) {
        // Off-array coordinates read as border (3), so pattern checks may step past the edges of
        // the array.
        if (h < 0) return 3;
        if (v < 0) return 3;
        if (h > 31) return 3;
        if (v > 31) return 3;
        return cells[h][v][0];
    }

    static int checkWinner(int draw) {
        // Scan only the active bounding box instead of the full grid.
        // Four directions cover all possible sequences of five — each cell need only be a
        // potential anchor for one of them.
        int[] dh = {1, 0, 1, -1};
        int[] dv = {0, 1, 1, 1};

        // The scan starts at minH-4, which is at least 0 because placeStone clamps the box to
        // 4..27. It stops one short of maxH+4, so h is at most 30 and h+1 stays inside the array.
        for (int h = minH - 4; h < maxH + 4; h++) {
            for (int v = minV - 4; v < maxV + 4; v++) {
                char cell = cells[h][v][0];
                // char is unsigned, so <= 0 means an empty cell.
                if (cell <= 0 || cell == 3) continue;
                for (int d = 0; d < 4; d++) {
                    // The first neighbour is read from cells directly. With dh = -1 this stays
                    // inside the array only because column 0 is all border (3) and was skipped
                    // above. The further steps go through cellAt, which returns 3 off the array. A
                    // run longer than five also matches, and each line is found from its end with
                    // the lowest v (the lowest h for a horizontal line).
                    if (cells[h + dh[d]][v + dv[d]][0] == cell
                            && cellAt(h + dh[d] * 2, v + dv[d] * 2) == cell
                            && cellAt(h + dh[d] * 3, v + dv[d] * 3) == cell
                            && cellAt(h + dh[d] * 4, v + dv[d] * 4) == cell) {
                        // With draw other than 1, the method only reports the winner and leaves
                        // gameOver, winLine, winState and pendingSound untouched.
                        if (draw == 1) {
                            gameOver = 1;
                            setWinLine(h, v, d);
                            // 2 = human won, 3 = AI won
                            if (cell == 1) {
                                winState = 2;
                                GomokuMain.pendingSound = 2;
                            } else {
                                winState = 3;
                                GomokuMain.pendingSound = 1;
                            }
                        }
                        // Returns the stone of the first line found: 1 for the human, 2 for the
                        // AI. It returns 0 when there is none.
                        return cell;
                    }
                }
            }
        }
        return 0;
    }

    // AI strategy: score every empty cell near the stones and pick the highest,
    // breaking ties at random.
    //
    // The AI's pattern total and the human's pattern total are measured first. The human
    // pattern scores stay in the table, and the AI's own patterns are added on top, weighted
    // by 3.5 times the ratio of the two totals (10 when the human has no patterns).
    static void computeAiMove() {
        // Every computed score is zero or more, so any empty cell in the scan area replaces this
        // sentinel. It survives only when no cell there is empty.
        int topScore = -300000;
        int bestH = 1;
        int bestV = 1;

        // Clear the scores before each scoring pass.
        for (int h = 1; h < 31; h++)
            for (int v = 1; v < 31; v++) scores[h][v] = 0;

        // This pass also writes into scores. The table is cleared again below, so only the
        // returned total is kept.
        int aiScore = scoreMoves((char) 2, 1.0f); // total of the AI's patterns

        for (int h = 1; h < 31; h++)
            for (int v = 1; v < 31; v++) scores[h][v] = 0;

        int humanScore = scoreMoves((char) 1, 1.0f); // human threats stay in the table

        // Weight for the AI's own patterns: 3.5 times the AI/human ratio.
        float humanPct = (humanScore == 0) ? 0 : (float) aiScore / humanScore;
        // For example, aiScore 900 and humanScore 1800 give a ratio of 0.5 and a weight of 1.75.
        // An AI cell that completes five then adds 140000 on top of the human score there. When
        // aiScore is 0 and humanScore is not, the weight is 0 and only the human patterns decide.
        float defense = (humanScore == 0) ? 10.0f : (float)(3.5 * humanPct);

        scoreMoves((char) 2, defense); // add the AI's own patterns, weighted

        for (int h = minH - 4; h < maxH + 4; h++) {
            for (int v = minV - 4; v < maxV + 4; v++) {
                if (scores[h][v] >= topScore && cellAt(h, v) == 0) {
                    // Each equal score takes over with probability one half. Among tied cells, the
                    // last one scanned is picked half the time and earlier ones less often.
                    if (scores[h][v] > topScore || Math.random() < 0.50) {
                        topScore = scores[h][v];
                        bestH = h;
                        bestV = v;
                    }
                }
            }
        }
        // In that case moveX and moveY keep the previous AI move.
        if (topScore == -300000) return;  // no empty cell left
        placeStone(bestH, bestV, (char) 2);
        moveX = bestH;
        moveY = bestV;
    }

    static int scoreMoves(char player, float desperation) {
        // For each empty cell near the stones, look along all eight directions for lines of
        // the player's stones. Each pattern value is added to the returned total, and the value
        // times desperation is added to scores[][]. amplify raises some values for a cell that
        // already matched such a pattern in another direction.
        int[]  dh   = {  1, -1,  0,  0,  1, -1, 1, -1 };
        int[]  dv   = {  0,  0,  1, -1,  1,  1, -1,-1 };
        // amplify restarts at 1 on every call, so the boost covers only patterns found in this
        // pass. For example, two amplified 400 patterns at one cell in different directions add
        // 400·w and then 800·w, where w is desperation. total is never multiplied by amplify.
        int[][] amplify = new int[32][32];
        for (int h= 0; h < 32; h++)
            for (int v = 0; v < 32; v++) amplify[h][v] = 1;
        int total = 0;
        // The checks reach up to four cells past the scan area, as far as index 34. cellAt makes
        // those off-array cells count as border.
        for (int h= minH - 4; h <  maxH + 4; h++) {
            for (int v = minV - 4; v <  maxV + 4; v++) {
                if (cellAt(h,v) != 0) continue;
                for (int d = 0; d < 8; d++) {
                    if (cellAt(h+dh[d],v+dv[d]) == player) {
                        if (cellAt(h+dh[d]*2,v+dv[d]*2) == player) {
                            if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                    // Four of the player's stones in a row beyond this cell, so
                                    // playing here completes five.
                                    total += 80000;
                                    // scores is int, so the compound assignment truncates the
                                    // float sum back to int. For example, 45 at weight 1.75 is
                                    // 78.75, and the cell gains 78.
                                    scores[h][v] += 80000 * desperation;
                                } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                    if (cellAt(h-dh[d],v-dv[d]) == player) {
                                        total += 80000;
                                        scores[h][v] += 80000 * desperation;
                                    } else if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                        // Three stones ahead and both ends open.
                                        total += 12000;
                                        scores[h][v] += 12000 * desperation;
                                    } else {
                                        total += 450;
                                        scores[h][v] += 450 * desperation * amplify[h][v];
                                        amplify[h][v]++;
                                    }
                                } else if (cellAt(h-dh[d],v-dv[d]) == player) {
                                    total += 80000;
                                    scores[h][v] += 80000 * desperation;
                                } else if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                    total += 450;
                                    scores[h][v] += 450 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                }
                            } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                                if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                    total += 500;
                                    scores[h][v] += 500 * desperation;
                                } else if (cellAt(h-dh[d],v-dv[d]) == player) {
                                    if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                        total += 12000;
                                        scores[h][v] += 12000 * desperation;
                                    } else if (cellAt(h-dh[d]*2,v-dv[d]*2) == player) {
                                        // A five with a gap in the middle (X X _ X X) is seen from
                                        // both sides, once in each opposite direction. Each
                                        // sighting adds half, so the cell ends up with the full
                                        // 80000.
                                        total += 80000 / 2;
                                        scores[h][v] += 80000 * desperation / 2;
                                    } else {
                                        total += 450;
                                        scores[h][v] += 450 * desperation * amplify[h][v];
                                        amplify[h][v]++;
                                    }
                                } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                    total += 40;
                                    scores[h][v] += 40 * desperation;
                                } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                    total += 400;
                                    scores[h][v] += 400 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                }
                            } else if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                    total += 40;
                                    scores[h][v] += 40 * desperation;
                                } else if (cellAt(h-dh[d]*2,v-dv[d]*2) == player) {
                                    total += 400;
                                    scores[h][v] += 400 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                }
                            } else if (cellAt(h-dh[d],v-dv[d]) == player) {
                                if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                    total += 450;
                                    scores[h][v] += 450 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                } else if (cellAt(h-dh[d]*2,v-dv[d]*2) == player) {
                                    total += 80000 / 2;
                                    scores[h][v] += 80000 * desperation / 2;
                                }
                            }
                        } else if (cellAt(h+dh[d]*2,v+dv[d]*2) == 0) {
                            if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                if (cellAt(h-dh[d]*2,v-dv[d]*2) == player) {
                                    if (cellAt(h-dh[d]*3,v-dv[d]*3) == 0) {
                                        total += 450;
                                        scores[h][v] += 450 * desperation;
                                    } else if (cellAt(h-dh[d]*3,v-dv[d]*3) == player) {
                                        total += 400;
                                        scores[h][v] += 400 * desperation * amplify[h][v];
                                        amplify[h][v]++;
                                    } else {
                                        total += 40;
                                        scores[h][v] += 40 * desperation;
                                    }
                                } else if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                    if (cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                                        total += 50;
                                        scores[h][v] += 50 * desperation;
                                    } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                        if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                            total += 450;
                                            scores[h][v] += 450 * desperation;
                                        } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                            total += 400;
                                            scores[h][v] += 400 * desperation * amplify[h][v];
                                            amplify[h][v]++;
                                        } else {
                                            total += 40;
                                            scores[h][v] += 40 * desperation;
                                        }
                                    } else {
                                        total += 50;
                                        scores[h][v] += 50 * desperation;
                                    }
                                } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                                    total += 50;
                                    scores[h][v] += 50 * desperation;
                                } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                    if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                        total += 450;
                                        scores[h][v] += 450 * desperation;
                                    } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                        total += 400;
                                        scores[h][v] += 400 * desperation * amplify[h][v];
                                        amplify[h][v] += 2;
                                    } else {
                                        total += 40;
                                        scores[h][v] += 40 * desperation;
                                    }
                                }
                            } else if (cellAt(h-dh[d],v-dv[d]) == player) {
                                if (cellAt(h-dh[d]*2,v-dv[d]*2) != player) {
                                    if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                        total += 500 / 2;
                                        scores[h][v] += 500 * desperation / 2;
                                    } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                                        total += 40;
                                        scores[h][v] += 40 * desperation;
                                    } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                        total += 400;
                                        scores[h][v] += 400 * desperation;
                                    }
                                }
                            } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                                if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                    total += 3;
                                    scores[h][v] += 3 * desperation;
                                } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                    total += 3;
                                    scores[h][v] += 3 * desperation;
                                }
                            } else if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                    total += 40;
                                    scores[h][v] += 40 * desperation;
                                } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                    total += 400;
                                    scores[h][v] += 400 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                }
                            }
                        } else if (cellAt(h-dh[d],v-dv[d]) == 0) {
                            if (cellAt(h-dh[d]*2,v-dv[d]*2) == player) {
                                if (cellAt(h-dh[d]*3,v-dv[d]*3) == 0) {
                                    total += 40;
                                    scores[h][v] += 40 * desperation;
                                } else if (cellAt(h-dh[d]*3,v-dv[d]*3) == player) {
                                    total += 400;
                                    scores[h][v] += 400 * desperation * amplify[h][v];
                                    amplify[h][v]++;
                                }
                            } else if (cellAt(h-dh[d]*2,v-dv[d]*2) == 0) {
                                if (cellAt(h-dh[d]*3,v-dv[d]*3) == 0) {
                                    total += 3;
                                    scores[h][v] += 3 * desperation;
                                } else if (cellAt(h-dh[d]*3,v-dv[d]*3) == player) {
                                    total += 3;
                                    scores[h][v] += 3 * desperation;
                                }
                            }
                        }
                    } else if (cellAt(h+dh[d],v+dv[d]) == 0 && cellAt(h+dh[d]*2,v+dv[d]*2) == player) {
                        if (cellAt(h-dh[d],v-dv[d]) == 0 && cellAt(h+dh[d]*3,v+dv[d]*3) == 0) {
                            total += 45;
                            scores[h][v] += 45 * desperation;
                        } else if (cellAt(h-dh[d],v-dv[d]) != player) {
                            if (cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                                if (cellAt(h-dh[d],v-dv[d]) != player) {
                                    if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                        if (cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                                            total += 450;
                                            scores[h][v] += 450 * desperation;
                                        } else if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                            total += 400;
                                            scores[h][v] += 400 * desperation * amplify[h][v];
                                            amplify[h][v]++;
                                        } else {
                                            total += 40;
                                            scores[h][v] += 40 * desperation;
                                        }
                                    } else {
                                        total += 40;
                                        scores[h][v] += 40 * desperation;
                                    }
                                }
                            } else {
                                int h1 = cellAt(h-dh[d],v-dv[d]); total += 3; if (h1 == 0) {
                                        scores[h][v] += 3 * desperation;
                                    } else {
                                        scores[h][v] += 3 * desperation;
                                    }
                            }
                        }
                    } else if (cellAt(h+dh[d],v+dv[d]) == 0 && cellAt(h+dh[d]*2,v+dv[d]*2) == 0
                            && cellAt(h+dh[d]*3,v+dv[d]*3) == player) {
                        if (cellAt(h-dh[d],v-dv[d]) == 0 && cellAt(h+dh[d]*4,v+dv[d]*4) == 0) {
                            total += 45;
                            scores[h][v] += 45 * desperation;
                        } else if (cellAt(h-dh[d],v-dv[d]) != player) {
                            if (cellAt(h+dh[d]*4,v+dv[d]*4) == player) {
                                if (cellAt(h-dh[d],v-dv[d]) == 0) {
                                    total += 45;
                                    scores[h][v] += 45 * desperation;
                                } else if (cellAt(h-dh[d],v-dv[d]) != player) {
                                    total += 3;
                                    scores[h][v] += 3 * desperation;
                                }
                            } else {
                                int h1 = cellAt(h-dh[d],v-dv[d]); total += 3; if (h1 == 0) {
                                        scores[h][v] += 3 * desperation;
                                    } else {
                                        scores[h][v] += 3 * desperation;
                                    }
                            }
                        }
                    }
                }
            }
        }
        return total;
    }

    static boolean placeTapStone() {
        // Only cells 1..columns and 1..rows are playable. The border sits at 0 and at columns+1 or
        // rows+1.
        if (tapX < 1 || tapX > GomokuView.columns || tapY < 1 || tapY > GomokuView.rows)
            return false;
        if (cells[tapX][tapY][0] != 0) return false;
        placeStone(tapX, tapY, (char) 1);
        return true;
    }

    // Records the five cell coordinates of a winning line in winLine[];
    // d is the direction index (0=horiz, 1=vert, 2=diag, 3=anti-diag) matching checkWinner's scan order.
    static void setWinLine(int h, int v, int d) {
        // The first entry is the anchor cell from checkWinner, and the others step along its
        // direction. Case 3 steps h backwards to match dh = -1.
        winLine[0][0] = h;
        winLine[0][1] = v;
        switch (d) {
            case 0: for (int k = 1; k < 5; k++) { winLine[k][0] = h + k; winLine[k][1] = v;     } break;
            case 1: for (int k = 1; k < 5; k++) { winLine[k][0] = h;     winLine[k][1] = v + k; } break;
            case 2: for (int k = 1; k < 5; k++) { winLine[k][0] = h + k; winLine[k][1] = v + k; } break;
            case 3: for (int k = 1; k < 5; k++) { winLine[k][0] = h - k; winLine[k][1] = v + k; } break;
        }
    }
}
