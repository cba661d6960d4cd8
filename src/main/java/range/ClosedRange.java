/*
 * Exposes a range's start and inclusive end over comparable values.
 */
package range;

public interface ClosedRange<T extends Comparable<? super T>> {
    T getStart();

    T getEndInclusive();
}
