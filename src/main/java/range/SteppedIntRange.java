/*
 * Ints from a start toward an end by a non-zero step; the constructor snaps last onto a value the
 * step reaches, and iteration passes first, last and step to IntProgressionIterator.
 */
package range;

import java.util.Iterator;

public class SteppedIntRange implements Iterable<Integer> {
    private final int first;
    private final int last;
    private final int step;

    public SteppedIntRange(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }

        this.first = start;
        this.step = step;
        // last is the last value reached from start without passing end: 1, 8, step 3 gives 7.
        long span = (long)end - start;
        // A long span keeps end - start from overflowing; an end on the wrong side of start is
        // kept as last, so isEmpty holds, and 8, 1, step -3 gives 1 - (-7 % -3) = 2.
        this.last = (step > 0 ? span < 0 : span > 0) ? end : (int)(end - span % step);
    }

    public int getFirst() {
        return this.first;
    }

    public int getLast() {
        return this.last;
    }

    public int getStep() {
        return this.step;
    }

    public boolean isEmpty() {
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
