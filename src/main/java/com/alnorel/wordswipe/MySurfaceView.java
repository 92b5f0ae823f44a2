/*
 * Renders the word board on a SurfaceView and leaves play to a background GameLoopThread. The UI
 * thread only queues touches, lays out the board and sets flags such as state and redraw. The loop
 * is created in surfaceCreated and joined in surfaceDestroyed; while it runs it drains the queue,
 * calls the listener and calls draw. draw reads the board geometry, the touched array and the
 * flash flags. Tile and text bitmaps are cached and rebuilt whenever the view size changes.
 */
package com.alnorel.wordswipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gnc.wordrise.R;

import java.util.HashMap;

/**
 * The board's surface. Touches go into touchQueue; a GameLoopThread, running while the surface
 * exists, consumes them and calls draw.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Code 0 = finger down or moved to (x, y), code 1 = finger lifted (submit the word).
     */
    public EventQueue touchQueue = new EventQueue(512);
    /**
     * 0 = selecting, 1 = word submitted (redrawn every frame while the feedback flashes), 2 = reset
     * the selection.
     */
    public int state = 0;
    public int mode = 0;
    /**
     * touched[i] marks tile i as part of the current selection; draw uses it to choose the
     * selected bitmap and the tiles that flash.
     */
    public boolean[] touched = new boolean[16];
    public Board board = new Board();
    public GameActions listener;
    /**
     * Set by the loop on submit: the word was new (green) or found before (blue).
     */
    public boolean greenFlag;
    public boolean blueFlag;

    private GameLoopThread loop;
    private BitmapCache bitmapCache;
    /**
     * Points, level and slash bitmaps by text and size; cleared when the size changes.
     */
    private HashMap<String, Bitmap> textMaps = new HashMap<String, Bitmap>();
    private Paint letterPaint;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        bitmapCache = new BitmapCache(context);
        letterPaint = textPaint();
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Gives the 16 tiles (row-major) their letters, points and levels, and has the loop clear the
     * selection and redraw. The listener must be set before.
     */
    public void setTiles(String[] letters, int[] points, int[] levels) {
        for (int i = 0; i < board.tiles.length; i++) {
            Tile t = board.tiles[i];
            // setLetters only ever sets these flags, so the previous letters' flags are cleared here
            t.setTrailingDash(false);
            t.setLeadingDash(false);
            t.setMiddleSlash(false);
            // Each of letters, points and levels is read for all 16 tiles, so every array needs at
            // least 16 entries.
            t.setLetters(letters[i], points[i], levels[i]);
        }
        state = 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The loop hands every touch to the listener, so there is nothing to do before it is set.
        if (listener == null)
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move share a code, so every sample, including a plain tap, is a point
                // for the loop to hit-test. Other actions push nothing.
                touchQueue.push(0, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchQueue.push(1, event.getX(), event.getY());
                break;
        }
        // Returning true for every event, even before a listener exists, keeps the view receiving
        // the rest of the gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The loop draws while holding the holder, so the bitmaps never change under a draw.
        synchronized (getHolder()) {
            board.layout(w, h);
            // A new BitmapCache replaces the old one, so tile bitmaps loaded at the old size are
            // not reused through it.
            bitmapCache = new BitmapCache(getContext());
            textMaps.clear();
        }
        // Kept outside the lock because requestRedraw only sets flags on the loop.
        requestRedraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new loop starts with no selection, so none is shown.
        for (int i = 0; i < touched.length; i++) {
            touched[i] = false;
        }
        // A new thread is made for each surface, since a Java Thread cannot be started twice and
        // the previous one was joined.
        loop = new GameLoopThread(this, holder);
        loop.restartPending = true;
        loop.setRunning(true);
        loop.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        requestRedraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        loop.setRunning(false);
        boolean retry = true;
        // join is retried until it completes, so this method does not return while the loop may
        // still be drawing on the surface being destroyed.
        while (retry) {
            try {
                loop.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        loop = null;
    }

    /**
     * Makes the loop draw one frame even when there is no touch to handle.
     */
    private void requestRedraw() {
        // Read once into a local so that the null check and the writes act on the same loop.
        GameLoopThread l = loop;
        if (l != null) {
            l.redraw = true;
            l.restartPending = true;
        }
    }

    /**
     * Draws the whole board on a canvas locked by the loop. After a submit (state 1) the selected
     * tiles flash green (new word), blue (found before) or idle (not a word) for one animation
     * cycle, then state 2 has the loop clear the selection.
     */
    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when no canvas was given or when layout has not yet produced a positive
        // tile size.
        if (canvas == null || board.tileSize <= 0)
            return;
        canvas.drawColor(Color.BLACK);
        int size = board.tileSize;
        GameLoopThread l = loop;
        // With no loop, elapsed is 0 for the flash animation.
        long elapsed = l != null ? l.elapsedTime : 0;
        boolean animationDone = true;
        for (Tile t : board.tiles) {
            Bitmap tileMap = bitmapCache.loadBitmap(touched[t.index] ? R.drawable.tile_selected : R.drawable.tile, size, size);
            Bitmap valueMap = textMap(String.valueOf(t.points), size / 5);
            // A level of 1 or less shows no marker; the empty text still maps to a 1x1 bitmap
            // rather than null.
            Bitmap levelMap = textMap(t.level > 1 ? "x" + t.level : "", size / 6);
            String shown = t.letters;
            Bitmap slashMap = null;
            if (t.middleSlash) {
                // "A/B": A in the middle, "/B" in the top right third
                shown = t.letters.substring(0, 1);
                slashMap = textMap(t.letters.substring(1), size / 5);
            }
            if (state == 1 && touched[t.index]) {
                int flash = greenFlag ? R.drawable.tile_green : blueFlag ? R.drawable.tile_blue : R.drawable.tile;
                Bitmap flashMap = bitmapCache.loadBitmap(flash, size, size);
                // &= does not short-circuit, so every flashing tile is drawn and advanced each
                // frame, and animationDone stays true only if all of them report finished.
                animationDone &= t.drawAnimatedTile(canvas, board.xStart, board.yStart, size, size, board.padding, board.padding, false, tileMap, valueMap, levelMap, slashMap, flashMap, 0, false, elapsed);
            } else {
                t.animState = 0;
                t.drawTile(canvas, board.xStart, board.yStart, size, size, board.padding, board.padding, false, tileMap, valueMap, levelMap, slashMap, 0);
            }

            // Letters centred, shrunk to fit 80% of the tile, baseline just above the centre.
            letterPaint.setTextSize(size / 2f);
            float textWidth = letterPaint.measureText(shown);
            if (textWidth > size * 0.8f)
                letterPaint.setTextSize(size / 2f * size * 0.8f / textWidth);
            canvas.drawText(shown, t.centerX, t.centerY - size / 20f, letterPaint);
        }
        // Only a draw that sees every flash finished moves state on; the loop then clears the
        // selection.
        if (state == 1 && animationDone)
            state = 2;
    }

    /**
     * A bitmap just big enough for text at the given size; at least 1x1 for empty text.
     */
    private Bitmap textMap(String text, int textSize) {
        // Example key: "x3@14" for a level-3 marker on an 88-pixel tile, since 88 / 6 = 14.
        String key = text + "@" + textSize;
        Bitmap bitmap = textMaps.get(key);
        if (bitmap == null) {
            Paint paint = textPaint();
            paint.setTextSize(textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The width comes from measureText and the height runs from ascent to descent. Drawing
            // at y = -ascent puts the top of the tallest glyph on row 0 and keeps descenders
            // inside the bitmap.
            int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
            // Entries stay until onSizeChanged clears the map, so each distinct text and size is
            // rendered once per view size.
            textMaps.put(key, bitmap);
        }
        return bitmap;
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        return paint;
    }
}
