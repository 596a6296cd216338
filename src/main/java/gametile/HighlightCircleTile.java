/*
 * Concrete CircleTile; its Builder creates circle tiles, since CircleTile and its builder are
 * abstract.
 */
package gametile;

import d3.Cell;

class HighlightCircleTile extends CircleTile {

    protected HighlightCircleTile(Builder builder) {
        super(builder);
    }

    public static class Builder extends CircleTile.Builder{

        @Override
        public Cell build() {
            return new HighlightCircleTile(this);
        }
    }
}
