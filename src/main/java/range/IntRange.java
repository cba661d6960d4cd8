/*
 * Represents a unit-step int range that reports its bounds through ClosedRange and compares by
 * value, treating every empty range as equal to every other.
 */
package range;

public final class IntRange extends SteppedIntRange implements ClosedRange<Integer> {
    public IntRange(int start, int end) {
        super(start, end, 1);
    }

    @Override
    public Integer getStart() {
        return this.getFirst();
    }

    @Override
    public Integer getEndInclusive() {
        return this.getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..1 equals 3..0. Otherwise
            // both ends must match, so 1..5 differs from 1..4.
            if (!this.isEmpty() || !((IntRange)other).isEmpty()) {
                int first = this.getFirst();
                SteppedIntRange otherRange = (IntRange)other;
                if (first != otherRange.getFirst() || this.getLast() != otherRange.getLast()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // All empty ranges share -1, which keeps hashCode consistent with equals; e.g. 2..3 hashes
        // to 2*31+3 = 65.
        return this.isEmpty()? -1 : this.getFirst() * 31 + this.getLast();
    }

    @Override
    public boolean isEmpty() {
        // With step 1, emptiness means first is greater than last.
        return this.getFirst() > this.getLast();
    }

    @Override
    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }
}
