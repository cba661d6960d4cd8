/*
 * Walks an int progression from first to last by adding step each time, returning last once and
 * then stopping. Whether the progression is empty is decided once, from the sign of step.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean inRange;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // Empty progressions start exhausted and point at the last value
        this.inRange = this.step > 0 ? first <= last : first >= last;
        this.next = !this.inRange ? this.end : first;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Only a value equal to last ends the walk; e.g. first 1, last 5, step 2 yields 1, 3, 5,
        // then throws.
        if (value == this.end) {
            if (!this.inRange) {
                throw new NoSuchElementException();
            }

            this.inRange = false;
        } else {
            this.next = this.step + value;
        }

        return value;
    }

    @Override
    public boolean hasNext() {
        return this.inRange;
    }
}
