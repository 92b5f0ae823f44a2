/*
 * Holds one letter tile of a four-column board: its grid position, its letters with dash and slash
 * markers, its points and level. Each draw call recomputes the on-screen bounds from the grid
 * position and the sizes passed in, then draws the letter, value, level and optional slash
 * bitmaps. drawAnimatedTile also steps a small time-based state machine that swaps in an animation
 * bitmap and reports when one cycle has finished.
 */
package com.alnorel.wordswipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Tile {
    public float left = 0;
    public float top = 0;
    public float bottom = 0;
    public float right = 0;
    public float centerX = 0;
    public float centerY = 0;
    public String letters = "A";
    public int row;
    public int col;
    public int index;
    int scale = 1;
    int size = 70 * scale;
    public boolean trailingDash = false;
    public boolean leadingDash = false;
    public boolean middleSlash = false;
    private Paint paint;


    private int baseWidth = 0;
    int level;

    public int points = 1;
    int alpha = 255;

    long stepDuration = 40;
    /**
     * Field initializers run in order, so stepDuration is already set: 40 * 50 / 1000 = 2.
     */
    int frameCount = getStepFrames();
    int tick = 0;

    // Animation state: 0 idle, 1-3 animation steps; steps 1 and 3 show the animation bitmap
    public int animState = 0;
    int baseFrame = 0;
    long animElapsed = 0;

    private float anchorX;
    private float anchorY;
    public boolean highlighted = false;

    /**
     * Index runs row-major over four columns: index 6 gives row 1, col 2.
     */
    public Tile(int index) {
        row = index / 4;
        col = index % 4;
        this.index = index;
        paint = new Paint();
        paint.setAlpha(alpha);
    }

    /**
     * Flags are only ever set to true here. A one-character string sets no dash flag, "--" sets
     * both, and the slash flag needs exactly three characters with '/' in the middle, as in "a/b".
     */
    public void setLetters(String letters, int score, int level) {
        this.letters = letters;
        this.points = score;
        this.level = level;
        if (letters.length() >= 2) {
            if (letters.charAt(0) == '-')
                setLeadingDash(true);
            if (letters.charAt(letters.length() - 1) == '-')
                setTrailingDash(true);
        }
        if (letters.length() == 3 && letters.charAt(1) == '/') {
            setMiddleSlash(true);
        }
    }


    public int getStepFrames() {
        // How many frames to wait before advancing to next frame
        float frames = stepDuration * GameLoopThread.frameRate * 1.0f / 1000f;
        // The cast truncates, so any step shorter than one frame gives 0.
        return (int) frames;
    }

    public void drawTile(Canvas canvas, int xStart, int yStart, int width, int height, int padding, int border, boolean forceHighlight, Bitmap letterMap, Bitmap valueMap, Bitmap levelMap, Bitmap slashMap, int fontOffsetY) {

        // Each earlier column adds padding twice and this column once, and rows do the same with
        // border: col 2, width 100, padding 5, xStart 0 gives left = 200 + 25 = 225.
        left = col * width + xStart + (col * 2 + 1) * padding;
        top = row * height + yStart + (row * 2 + 1) * border;
        right = left + width;
        bottom = top + height;
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        baseWidth = width;
        anchorX = width;
        anchorY = padding;


        canvas.drawBitmap(letterMap, left, top, null);
        // Centres the value bitmap horizontally, with its bottom edge halfway between the centre
        // and the bottom, shifted down by half of fontOffsetY; the halvings of ints use integer
        // division.
        canvas.drawBitmap(valueMap, centerX - valueMap.getWidth() / 2, centerY + (bottom - centerY) / 2 - valueMap.getHeight() + fontOffsetY / 2, null);
        // Places the level bitmap toward the lower-right corner, halfway between the value
        // bitmap's edge and the tile's right and bottom edges.
        canvas.drawBitmap(levelMap, right - (right - centerX - valueMap.getWidth() / 2) / 2 - levelMap.getWidth(), bottom - (bottom - centerY - valueMap.getHeight() / 2 ) / 2 - levelMap.getHeight(), null);
        if (slashMap != null) {
            // The slash bitmap starts two thirds of the way across the top edge.
            canvas.drawBitmap(slashMap, right - ((right - left)) / 3, top, null);
        }
    }

    public boolean drawAnimatedTile(Canvas canvas, int xStart, int yStart, int width, int height, int padding, int border, boolean forceHighlight, Bitmap letterMap, Bitmap valueMap, Bitmap levelMap, Bitmap slashMap, Bitmap animationMap, int fontOffsetY, boolean isGameWon, long elapsedTime) {

        left = col * width + xStart + (col * 2 + 1) * padding;
        top = row * height + yStart + (row * 2 + 1) * border;
        right = left + width;
        bottom = top + height;
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        baseWidth = width;
        anchorX = width;
        anchorY = padding;

        baseFrame = frameCount;

        // State 0 is left on the first call. A full cycle is then state 1 (at least 80 ms on the
        // animation bitmap), state 2 (at least 40 ms on the letter bitmap), state 3 (at least 80
        // ms on the animation bitmap), and back to 0.
        if (animState == 0) {
            animState = 1;

        } else if (animState == 1) {
            // Time only accumulates on calls, and time beyond a threshold is dropped when
            // animElapsed is reset to 0.
            animElapsed += elapsedTime;
            if (animElapsed >= stepDuration * 2) {
                animState = 2;
                animElapsed = 0;
            }
        } else if (animState == 2) {
            animElapsed += elapsedTime;
            if (animElapsed >= stepDuration) {
                animState = 3;
                animElapsed = 0;
            }
        } else if (animState == 3) {
            animElapsed += elapsedTime;
            if (animElapsed >= stepDuration * 2) {
                animState = 0;
                animElapsed = 0;
            }
        }

        if (animState == 1 || animState == 3) {
            canvas.drawBitmap(animationMap, left, top, null);
        } else {
            canvas.drawBitmap(letterMap, left, top, null);
        }


        canvas.drawBitmap(valueMap, centerX - valueMap.getWidth() / 2, centerY + (bottom - centerY) / 2 - valueMap.getHeight() + fontOffsetY / 2, null);
        canvas.drawBitmap(levelMap, right - (right - centerX - valueMap.getWidth() / 2) / 2 - levelMap.getWidth(), bottom - (bottom - centerY - valueMap.getHeight() / 2 ) / 2 - levelMap.getHeight(), null);
        if (slashMap != null)
            canvas.drawBitmap(slashMap, right - ((right - left)) / 3, top, null);

        // True only on the call that returns to state 0, which marks the end of one cycle.
        return animState == 0 ;
    }

    public void setTrailingDash(boolean b) {
        this.trailingDash = b;
    }

    public void setLeadingDash(boolean leadingDash) {
        this.leadingDash = leadingDash;
    }
    public void setMiddleSlash(boolean middleSlash) {
        this.middleSlash = middleSlash;
    }

}
