/*
 * Which layout is showing: the home menu or the game.
 */
package com.bradezo.gamespack.math_expression;

enum Screen {
    Home,
    Game
}
