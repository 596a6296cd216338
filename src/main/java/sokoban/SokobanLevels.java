/*
 * Holds 28 Sokoban maps in a static list, filled once when the class is initialised. Each list
 * element is a String[] with one row per string, added in order, so index 0 is the first map
 * below. Every map has as many boxes ('$') as goal cells ('.' or '+'). Within each map, quote
 * padding gives all rows the same length. The first seventeen maps hold one box each, except the
 * second, which holds two. The last eleven maps each hold two boxes.
 */
package sokoban;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the maze for Sokoban.
 * <p>
 * The maze is given by an array of strings, one string per row.
 * Each character in the string represents a single cell in the maze.
 * <p>
 * Legal characters:
 * <p>
 * '#' maze wall    --   the player cannot occupy these cells
 * ' ' an empty cell
 * '$' position of a box in the level
 * '.' one of the cells that a box must be moved to
 * '@' starting position for the player
 * '+' a cell that is both a '@' and a '.'
 * <p>
 * All of the inside cells within the maze must be reachable from the
 * player's starting cell.
 * <p>
 * You can surround a maze with single quotes to make the entire maze
 * more readable.
 */
public abstract class SokobanLevels {

    /**
     * The levels themselves.
     */

    public static final List LEVELS = new ArrayList();


    static {

        // Three rows by six columns: the player is at column 1, the box at column 2 and the goal
        // at column 4, so two pushes to the right finish it.
        LEVELS.add(new String[]
                {"######",
                "#@$ .#",
                "######"});


        // A 6 by 6 room with two boxes side by side in row 3 and two goals side by side in row 1,
        // the only two-box map among the first seventeen.
        LEVELS.add(new String[]
                {"######",
                "# .. #",
                "#    #",
                "# $$ #",
                "# @  #",
                "######"});
        // The '+' in row 1 puts the player on the only goal, so the single box in row 3 must be
        // pushed back onto the player's starting cell.
        LEVELS.add(new String[]
                {
                "'#####",
                "'#+  #",
                "###  #",
                "#  $ #",
                "#   ##",
                "#####'",
                });

        // Six rows by seven columns; the goal at row 1, column 1 is walled off from the player's
        // cell beside it, so the box at row 3, column 2 must be brought round to it.
        LEVELS.add(new String[]{
                "######'",
                "#.#@ ##",
                "#     #",
                "# $#  #",
                "#  #  #",
                "#######"});
        // Seven by seven, with quote padding on both the left and right edges of the outer rows to
        // keep every row seven characters long.
        LEVELS.add(new String[]{
                "''#####",
                "###   #",
                "#  @  #",
                "#   ###",
                "### $ #",
                "'#.   #",
                "'######"});
        // The box starts two cells right of the player in the same row, one row below the goal.
        LEVELS.add(new String[]{
                "#######",
                "#    .#",
                "# @ $ #",
                "## ####",
                "#     #",
                "#     #",
                "####  #",
                "'''####"});
        // Another map that starts the player on the goal, with the single box directly below it.
        LEVELS.add(new String[]{
                "''######",
                "''#  + #",
                "###  $ #",
                "#  # ###",
                "#  #   #",
                "#      #",
                "##  #  #",
                "'#######"});
        // Player, box and goal sit in the top three rows of an 8 by 8 map, and the larger open
        // area below gives room to manoeuvre.
        LEVELS.add(new String[]{
                "''######",
                "''#  . #",
                "''# $#@#",
                "''## ###",
                "####   #",
                "#      #",
                "#   #  #",
                "########"});

        // Seven rows by six columns; trailing quotes pad the narrow top rows out to six
        // characters.
        LEVELS.add(new String[]
                {
                "#####'",
                "#. @#'",
                "##$ #'",
                "#  ###",
                "#    #",
                "##   #",
                "'#####",
                });
        // The goal at row 2, column 1 lies in a one-cell-wide column, so the box can only enter it
        // from below.
        LEVELS.add(new String[]{
                "''#####",
                "###   #",
                "#.#   #",
                "# #  ##",
                "# #@ #'",
                "#   $#'",
                "#    #'",
                "######'"});
        // Eight by eight; the box starts in row 4 and the goal is in row 1, column 4.
        LEVELS.add(new String[]{
                "######''",
                "#  #.###",
                "#  # @ #",
                "#  #   #",
                "##  $  #",
                "#   #  #",
                "#   ####",
                "#####'''"});
        // Nine by nine; the '+' at row 3, column 2 is directly below the box at row 2, column 2.
        LEVELS.add(new String[]
                {
                "'#######'",
                "##  #  ##",
                "# $     #",
                "# +###  #",
                "###### ##",
                "#   ##  #",
                "#       #",
                "#####  ##",
                "''''####'"
                });
        // Nine rows by ten columns; the player starts in the lower right and the box and goal are
        // in the upper left.
        LEVELS.add(new String[]{
                "##########",
                "#  .     #",
                "# $      #",
                "####### ##",
                "#   # # ##",
                "#   ### @#",
                "##       #",
                "'#  ##  ##",
                "'########'"});
        // The player starts in row 3 on the left and the box sits in row 6 on the right, far from
        // the goal in row 1.
        LEVELS.add(new String[]{
                "''######''",
                "''#.   ###",
                "#####    #",
                "#@  # #  #",
                "#        #",
                "#  # #   #",
                "####   $ #",
                "'''#  ####",
                "'''####'''"
        });
        // Eleven rows by ten columns; the goal is alone in a notch in the top wall, at row 1,
        // column 7.
        LEVELS.add(new String[]{
                "''''''###'",
                "#######.#'",
                "#  ##   ##",
                "#  # @   #",
                "#      # #",
                "##    #  #",
                "##  # $  #",
                "#  ###   #",
                "#       ##",
                "##  #   #'",
                "'########'",
        });
        // Eleven by ten; the box at row 2, column 5 sits just below and left of the goal at row 1,
        // column 6.
        LEVELS.add(new String[]{
                "''''######",
                "''''# .  #",
                "''''#$#  #",
                "'####    #",
                "##  #    #",
                "#   #   ##",
                "#      ###",
                "######   #",
                "'''#   @ #",
                "'''#   ###",
                "'''#####''",
        });
        // Eleven rows by nine columns; both the goal and the player start in row 1, and the box is
        // five rows lower.
        LEVELS.add(new String[]{
                "'######''",
                "'#.  @###",
                "'###    #",
                "'''#    #",
                "##### # #",
                "#   #   #",
                "#    $ ##",
                "######  #",
                "'''''#  #",
                "'''''#  #",
                "'''''####"});


        // The two-box maps start here: a 6 by 6 room with both goals in row 4, at columns 1 and 4.
        LEVELS.add(new String[]{
                "######",
                "# @  #",
                "#  $ #",
                "### $#",
                "#.  .#",
                "######"});
        // Both goals are in column 1, at rows 1 and 4, and the player starts between them in row
        // 3.
        LEVELS.add(new String[]
                {
                "#######",
                "#. #  #",
                "#  #  #",
                "#@$   #",
                "#. $ ##",
                "######'",
                });


        // Two goals in row 1 and two boxes stacked in column 4, with the player right of the lower
        // box.
        LEVELS.add(new String[]{
                "######'",
                "#. . #'",
                "#  #$##",
                "#     #",
                "#  #$@#",
                "#  #  #",
                "#######"});
        // One of the two goals is the '+' the player starts on, so only one '.' appears in this
        // map.
        LEVELS.add(new String[]
                {
                "''#####",
                "'##  .#",
                "'#  + #",
                "##$   #",
                "#  $###",
                "# #  #'",
                "#    #'",
                "######'",
                });

        // Seven rows by eight columns; the two boxes sit in column 4 and the goals are at row 2,
        // column 6 and row 5, column 5.
        LEVELS.add(new String[]
                {
                "'#######",
                "'#  # @#",
                "##  # .#",
                "#   $  #",
                "#  #$  #",
                "#  # . #",
                "########",
                });
        // Eight rows by nine columns; the player starts at row 6, column 2, just below the goal at
        // row 5, column 1.
        LEVELS.add(new String[]{
                "'####''''",
                "'#  ####'",
                "'# $#  #'",
                "##     ##",
                "#  $# . #",
                "#.  #   #",
                "##@###  #",
                "'###'####"});
        // Both goals lie in column 7, at rows 1 and 6, with one box in each half of the map.
        LEVELS.add(new String[]{
                "''#######",
                "'##   #.#",
                "'# $ @# #",
                "'#  ##  #",
                "###     #",
                "#    ## #",
                "#  $   .#",
                "#########"});


        // Ten rows by nine columns; the box at row 4, column 7 is directly below the goal at row
        // 3, column 7.
        LEVELS.add(new String[]{
                "######'''",
                "#.   ###'",
                "##     ##",
                "'##    .#",
                "'####  $#",
                "##  ##  #",
                "# $     #",
                "#  ##  ##",
                "#@ #####'",
                "####'''''"});
        // The two goals are stacked at rows 6 and 7 in column 4.
        LEVELS.add(new String[]{
                "'''''####'",
                "######  #'",
                "#       #'",
                "#  #### #'",
                "##$  ## #'",
                "'#    $@##",
                "'## .#   #",
                "''##.#   #",
                "'''#######"});
        // Nine rows by eleven columns; the two boxes start next to each other in row 5 and the
        // goals are both in column 9.
        LEVELS.add(new String[]
                {"####'''####",
                "#  ##### .#",
                "#     ##  #",
                "#     #   #",
                "#### ##   #",
                "'# $$#### #",
                "'#        #",
                "'#  @    .#",
                "'##########"});
        // The final map, eleven by eleven, starts the player on one goal ('+') at row 6, column 1,
        // with the other goal at row 9, column 3.
        LEVELS.add(new String[]
                        {
                                "####'''''''",
                                "#  ########",
                                "#         #",
                                "#    # #  #",
                                "###      ##",
                                "#  #     #'",
                                "#+  ##  $#'",
                                "#   ###  #'",
                                "##  $    #'",
                                "'# .###  #'",
                                "'#### ####'"
                        });
    }
}
