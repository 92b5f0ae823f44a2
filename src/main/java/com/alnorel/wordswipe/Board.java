/*
 * Holds the sixteen tiles and the geometry that drawing and touch hit-testing share. layout
 * derives tileSize, padding and a centred origin from the view size, then writes each tile's
 * bounds and centre. tileAt maps a touch point back to a tile through those same bounds, so layout
 * must run before tileAt gives meaningful results.
 */
package com.alnorel.wordswipe;

/**
 * The 4x4 grid of tiles, row-major, and where each tile lies on the view.
 */
public class Board {
    public Tile[] tiles = new Tile[16];
    /**
     * The values layout computed, which draw passes to Tile.drawTile.
     */
    public int tileSize;
    public int padding;
    public int xStart;
    public int yStart;

    public Board() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new Tile(i);
        }
    }

    /**
     * Fits the grid, centred, into a view of the given size and sets each tile's bounds with the
     * formula of Tile.drawTile, so that tileAt works before the first draw. Each tile has padding
     * on both sides, so neighbours are 2 * padding apart.
     */
    public void layout(int width, int height) {
        int side = Math.min(width, height);
        // Example: a 400x400 view gives padding 6 and tileSize (400 - 48) / 4 = 88. xStart and
        // yStart are both (400 - 352 - 48) / 2 = 0.
        padding = side / 64;
        tileSize = (side - 8 * padding) / 4;
        xStart = (width - 4 * tileSize - 8 * padding) / 2;
        yStart = (height - 4 * tileSize - 8 * padding) / 2;
        for (Tile t : tiles) {
            // In that example column 0 spans 6 to 94 and column 1 starts at 88 + 0 + 3 * 6 = 106,
            // which leaves a 12-pixel gap.
            t.left = t.col * tileSize + xStart + (t.col * 2 + 1) * padding;
            t.top = t.row * tileSize + yStart + (t.row * 2 + 1) * padding;
            t.right = t.left + tileSize;
            t.bottom = t.top + tileSize;
            t.centerX = (t.left + t.right) / 2;
            t.centerY = (t.top + t.bottom) / 2;
        }
    }

    /**
     * The tile under the point, or null. Once a word has started (lastTile not null), a tile
     * counts only when it is a neighbour of lastTile (or lastTile itself) and the point lies within
     * 40% of the tile size of its centre, so that a diagonal drag across the corner between four
     * tiles does not pick the other two.
     */
    public Tile tileAt(int x, int y, Tile lastTile) {
        // Bounds are half-open, and the first tile holding the point decides the result; points in
        // the gaps between tiles hit no tile.
        for (Tile t : tiles) {
            if (x >= t.left && x < t.right && y >= t.top && y < t.bottom) {
                if (lastTile == null)
                    return t;
                float dx = x - t.centerX;
                float dy = y - t.centerY;
                // For an 88-pixel tile the radius is 35.2 pixels, inside the 44-pixel half-width.
                float radius = 0.4f * (t.right - t.left);
                boolean neighbour = Math.abs(t.row - lastTile.row) <= 1 && Math.abs(t.col - lastTile.col) <= 1;
                return neighbour && dx * dx + dy * dy <= radius * radius ? t : null;
            }
        }
        return null;
    }
}
