package pathing;

/**
 * One step of a traced path, clockwise from north (y grows down).
 */
public enum Direction {
    N, NE, E, SE, S, SW, W, NW
}
