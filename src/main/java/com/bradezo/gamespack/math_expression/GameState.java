/*
 * Names four game phases: prepared, started, parsed and game over.
 */
package com.bradezo.gamespack.math_expression;

enum GameState {PREPARED, STARTED, PARSED, GAME_OVER}
