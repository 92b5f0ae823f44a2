/*
 * Runs the game on its own thread at about frameRate passes per second. Each busy pass handles the
 * head touch event: code 1 submits the word, and any other code is a position that either adds an
 * unselected tile or backs off the last tile. The pass then redraws the surface when redraw is set
 * and sleeps out the rest of the frame. Selection state (wordBuilder, selectedTiles, score,
 * gameView.touched) is shared with the view and is reset whenever the view reaches state 2.
 */
package com.alnorel.wordswipe;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class GameLoopThread extends Thread {
    /**
     * Tile.getStepFrames reads this too, so changing it changes animation step counts as well as
     * frameDelay.
     */
    static long frameRate = 50;
    private SurfaceHolder surfaceHolder;
    private MySurfaceView gameView;
    /**
     * setRunning(false) ends the loop at its next check, after the current pass finishes.
     */
    private boolean running;
    long frameStart;
    /**
     * Forces one full update and draw pass even with an empty queue, and is cleared at the end of
     * that pass.
     */
    public boolean restartPending = false;
    long sleepTime;
    StringBuilder wordBuilder;
    int score = 0;
    int maxLevel = 1;
    ArrayList<Integer> selectedTiles = new ArrayList<Integer>();

    /**
     * Fixed at construction: 1000 / 50 = 20 ms per pass.
     */
    long frameDelay = 1000 / frameRate;

    long lastFrameTime = 0;
    public long elapsedTime = 0;
    private long startTime;
    private boolean paused = false;
    private long lastPauseTime;
    public boolean redraw = true;

    int touchX;
    int touchY;

    boolean canExtend = true;
    String currentLetters = "";
    int gameState = 0;

    public GameLoopThread(MySurfaceView view, SurfaceHolder theSurfaceHolder) {
        surfaceHolder = theSurfaceHolder;
        gameView = view;
        running = false;
        wordBuilder = new StringBuilder();
        startTime = SystemClock.uptimeMillis();
        lastPauseTime = 0;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        Canvas c;

        lastFrameTime = System.currentTimeMillis();
        while (running) {
            c = null;
            frameStart = System.currentTimeMillis();
            try {
                // With no event, no restart and the view in neither state 1 nor 2, the pass does
                // no work. continue still runs the finally block, so the thread sleeps instead of
                // spinning.
                if (gameView.touchQueue.peekCode() == -1 && !restartPending && gameView.state != 1 && gameView.state != 2)
                    continue;
                long loopStartTime = System.currentTimeMillis();

                // lastFrameTime only moves on busy passes, so after a stretch of idle passes this
                // includes all of the idle time.
                elapsedTime = System.currentTimeMillis() - lastFrameTime;
                updateGame();

                lastFrameTime = loopStartTime;
                // The reset runs after updateGame, so the event handled in this pass is processed
                // before state 2 clears the selection.
                if (gameView.state == 2)
                    restartGame();
                if (surfaceHolder.getSurface().isValid()) {
                    if (redraw) {
                        // lock the surface before updating the graphics
                        c = surfaceHolder.lockCanvas(null);
                        synchronized (surfaceHolder) {
                            gameView.draw(c);
                            // In state 1 the view is redrawn every pass; otherwise one draw uses
                            // up the redraw request.
                            if (gameView.state != 1)
                                redraw = false;
                        }
                    }
                }

                if (restartPending)
                    restartPending = false;
            } catch (NoSuchElementException e) {

            } finally {
                // post the canvas and sleep for the rest of the frame
                if (c != null)
                    surfaceHolder.unlockCanvasAndPost(c);
                // Sleeps for whatever is left of the 20 ms frame; if the work took the whole frame
                // or longer, it still sleeps 10 ms.
                sleepTime = frameDelay - (System.currentTimeMillis() - frameStart);
                try {
                    if (sleepTime > 0)
                        sleep(sleepTime);
                    else
                        sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

    private void restartGame() {
        resetState();
    }

    /**
     * Setting state to 0 stops run from calling restart again. redraw forces the fresh board to be
     * painted.
     */
    private void resetState() {
        for (int i = 0; i < gameView.touched.length; i++) {
            gameView.touched[i] = false;
        }
        gameView.state = 0;
        wordBuilder.setLength(0);
        redraw = true;
        score = 0;
        maxLevel = 1;
        selectedTiles.clear();
        gameView.listener.clearHighlight(gameView.mode); // clear current highlight on new round
    }

    /**
     * Only the head event is handled, and it is popped at the end, so a burst of queued events is
     * drained one per pass.
     */
    private void updateGame() {
        if (gameView.touchQueue.peekCode() != -1) {

            // maxLevel becomes the highest level among the selected tiles, never lower than its
            // current value. Result 1 sets greenFlag, result 2 sets blueFlag, and any other result
            // clears both.
            if (gameView.touchQueue.peekCode() == 1) {
                gameView.state = 1;
                gameView.mode = 0;
                for (int i : selectedTiles) {
                    Tile t = gameView.board.tiles[i];
                    if (t.level > maxLevel)
                        maxLevel = t.level;
                }
                int result = gameView.listener.submitWord(wordBuilder.toString(), score, maxLevel, selectedTiles);
                gameView.greenFlag = result == 1;
                gameView.blueFlag = result == 2;
                redraw = true;
                canExtend = true;
            } else {
                touchX = (int) gameView.touchQueue.peekX();
                touchY = (int) gameView.touchQueue.peekY();
                int lastIndex = selectedTiles.size() - 1;
                Tile lastTile = selectedTiles.size() > 0 ? gameView.board.tiles[selectedTiles.get(lastIndex)] : null;
                // lastTile is null when nothing is selected yet.
                Tile t = gameView.board.tileAt(touchX, touchY, lastTile);
                currentLetters = "";
                if (t != null) {

                    if (!gameView.touched[t.index]) {
                        boolean tmpIsPrefix = false;
                        // A tile of two or more characters ending in a dash is refused once the
                        // word is non-empty. Clearing redraw also skips showWord and the repaint
                        // for this pass.
                        if (t.letters.length() >= 2 && wordBuilder.length() != 0 && t.trailingDash) {
                            Log.d("letter", "isPrefix Yes");
                            tmpIsPrefix = true;
                            redraw = false;
                        }
                        // canExtend turns false after a leading-dash tile, so nothing can follow
                        // it until the next submit, or taking that tile off, sets it back to true.
                        if (!tmpIsPrefix && canExtend) {
                            gameView.touched[t.index] = true;
                            selectedTiles.add(t.index);
                            // The dash is left out of the word: "re-" appends "re", and "-ing"
                            // appends "ing" and blocks any further tiles.
                            if (t.trailingDash) {
                                currentLetters = t.letters.substring(0, t.letters.length() - 1); // show without ending dash
                            } else if (t.leadingDash) {
                                currentLetters = t.letters.substring(1, t.letters.length()); // show without starting dash
                                canExtend = false;
                            } else {
                                currentLetters = t.letters;
                            }
                            wordBuilder.append(currentLetters);
                            gameView.listener.addLetter(t.index, currentLetters);
                            redraw = true;
                            score += t.points;
                        }
                    } else {
                        // Touching an already selected tile acts only when it is the
                        // second-to-last one, which drops the last tile. lastTile cannot be null
                        // here because at least two tiles are selected.
                        if (selectedTiles.size() >= 2) {
                            int secondToLast = selectedTiles.get(selectedTiles.size() - 2);
                            if (t.index == secondToLast) {
                                gameView.touched[lastTile.index] = false; // internal selection of tile
                                selectedTiles.remove(lastIndex);
                                int length = lastTile.letters.length();
                                String strippedLetters = lastTile.letters;
                                if (lastTile.trailingDash) {
                                    strippedLetters = lastTile.letters.substring(0, lastTile.letters.length() - 1); // show without ending dash
                                    length = strippedLetters.length();
                                } else if (lastTile.leadingDash) {
                                    strippedLetters = lastTile.letters.substring(1, lastTile.letters.length()); // show without starting dash
                                    length = strippedLetters.length();
                                    canExtend = true;
                                }
                                // The length cut matches what was appended, since the dash
                                // branches are tested in the same order as when adding; e.g.
                                // "-ing" removes 3 characters and allows extending again.
                                wordBuilder.setLength(wordBuilder.length() - length); // word string backspace
                                score -= lastTile.points;
                                gameView.listener.removeLetter(lastTile.index, strippedLetters);
                                redraw = true;
                            }
                        }
                    }

                }
            }
            if (redraw)
                gameView.listener.showWord(wordBuilder.toString());
            // The only place events leave the queue, and it runs only when the head event existed.
            gameView.touchQueue.pop();
        }
    }

    /**
     * Same scan as the submit branch but over a given index array; starting from 1, an empty array
     * returns 1.
     */
    public int findMaxLevel(int[] indexes) {
        int levelMax = 1;
        for (int i : indexes) {
            Tile t = gameView.board.tiles[i];
            if (t.level > levelMax)
                levelMax = t.level;
        }
        return levelMax;
    }

}
