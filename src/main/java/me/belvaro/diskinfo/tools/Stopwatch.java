/*
 * Lap timer: each elapsed call returns the time since the last read or since creation, then
 * restarts.
 */
package me.belvaro.diskinfo.tools;

public class Stopwatch {
	private long startNanos;

	private Stopwatch() {
		reset();
	}

	public static Stopwatch start() {
		return new Stopwatch();
	}

	private void reset() {
		startNanos = System.nanoTime();
	}

	public String elapsedMicros() {
		long elapsed = System.nanoTime() - startNanos;
		reset();
		// Integer division truncates, so 1,999 ns prints as "1us".
		return elapsed / 1000 + "us";
	}

	public String elapsedMillis() {
		long elapsed = System.nanoTime() - startNanos;
		reset();
		return elapsed / 1000000 + "ms";
	}
}
