package com.alnorel.wordswipe;

/**
 * Fixed-size ring buffer for one writer thread and one reader thread. One slot is always left
 * empty, so equal indexes mean empty and the queue holds at most capacity - 1 events.
 */
public class EventQueue {

    private final int capacity;
    private final long[] timestamps;
    private final long[] reserved;
    private final int[] eventCodes;
    private final float[] xs;
    private final float[] ys;

    // Capacity must always be greater than the
    // maximum number of events we expect to enqueue at once
    public EventQueue(int capacity) {
        this.capacity = capacity;
        this.timestamps = new long[capacity];
        this.reserved = new long[capacity];
        this.eventCodes = new int[capacity];
        this.xs = new float[capacity];
        this.ys = new float[capacity];

        // We will always point to a *valid* event or we
        // we will point to events that don't exist yet.
        // Make the read and write indexes the same:
        // no events to handle.

        // Write to the write position
        // Read from the read position
        this.readIndex = 0;
        this.writeIndex = 0;
    }

    /**
     * The writer stores the event data before publishing writeIndex. The reader reads readIndex
     * and writeIndex only through these volatile fields, so a visible writeIndex implies visible
     * data.
     */
    volatile private int readIndex;
    volatile private int writeIndex;

    public boolean push(int eventCode, float x, float y) {
        boolean pushedEvent = false;
        int curReadIndex = readIndex;
        int curWriteIndex = writeIndex;

        // The next location for writeIndex
        int nextWriteIndex = curWriteIndex + 1;

        if (nextWriteIndex == this.capacity) {
            nextWriteIndex = 0;
        }

        // Full when the next write slot would reach the read slot. The event is then dropped and
        // false is returned. For example, capacity 4 holds 3 events.
        if (nextWriteIndex != curReadIndex) {

            this.eventCodes[curWriteIndex] = eventCode;
            this.xs[curWriteIndex] = x;
            this.ys[curWriteIndex] = y;

            writeIndex = nextWriteIndex;

            pushedEvent = true;
        }
        return pushedEvent;
    }

    // Think of this as top
    public int peekCode() {
        int c = -1;
        int curReadIndex = readIndex;
        int curWriteIndex = writeIndex;
        if (curReadIndex != curWriteIndex) // if not same
            c = eventCodes[curReadIndex]; // new stuff not a repeat, so return it

        return c;
    }

    /**
     * Does not check for emptiness. Call only after peekCode returned something other than -1.
     */
    public float peekX() {
        return xs[readIndex];
    }

    public float peekY() {
        return ys[readIndex];
    }

    /**
     * Also unchecked. Call only after peekCode returned something other than -1.
     */
    public void pop() {
        readIndex = readIndex == capacity - 1 ? 0 : readIndex + 1;

    }
}
