/*
 * Helpers that pick random tile values and round a number down to a power of two.
 */
package com.bradezo.gamespack.puzzle2248;

abstract class TileMath {

    /**
     * About half the draws give 2, then 10% each for 4 to 32, and about 2% each for 64 to 1024;
     * the result is capped at largest / 2.
     */
    public static long randomValue(long largest) {
        long v;
        double n = Math.random();
        if (n <= 0.5) {
            v = 2;
        } else if (n <= 0.60F) {
            v = 4;
        } else if (n <= 0.70F) {
            v = 8;
        } else if (n <= 0.80F) {
            v = 16;
        } else if (n <= 0.90F) {
            v = 32;
        } else if (n <= 0.92F) {
            v = 64;
        } else if (n <= 0.94F) {
            v = 128;
        } else if (n <= 0.96F) {
            v = 256;
        } else if (n <= 0.98F) {
            v = 512;
        } else {
            v = 1024;
        }

        return (v > largest / 2) ? (largest / 2) : v;
    }

    /**
     * The loop doubles p until p reaches number, then steps back once if it overshot: 12 gives 8,
     * and 16 gives 16.
     */
    public static long floorPowerOfTwo(long number) {
        long p = 2;
        for (; p < number; p <<= 1) {
        }
        return ((p > number) ? (p >> 1) : p);
    }
}
