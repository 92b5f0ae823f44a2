/*
 * Creates parallel arrays of one shared capacity for timestamps, times, counts, sums and squared
 * sums. Head and tail indices both start at 0. The indices are volatile, so a write to them from
 * one thread is visible to reads from other threads.
 */
package com.alnorel.wordfindlib;

public class RingBuffer {
	private final int capacity;
	private final long[] timestamps;
    private final long[] times;
	private final int counts[];
	private final float sums[];
	private final float sumsSquared[];

	private volatile int head;
	private volatile int tail;

	/**
	 * A negative capacity throws NegativeArraySizeException when the arrays are allocated.
	 */
	public RingBuffer(int capacity) {
		this.capacity = capacity;
		this.timestamps = new long[capacity];
        this.times = new long[capacity];
		this.counts = new int[capacity];
		this.sums = new float[capacity];
		this.sumsSquared = new float[capacity];
		head = 0;
		tail = 0;
	}

	}
