/*
 * JUnit tests for IntRange and SteppedIntRange: a closed range yields both ends, empty ranges
 * compare equal whatever their bounds, hash to -1 and still print their bounds, and a stepped
 * range stops on its last reachable value in either direction and refuses a zero step.
 */
package range;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class IntRangeTest {
    private static List<Integer> values(Iterable<Integer> range) {
        List<Integer> list = new ArrayList<>();
        range.forEach(list::add);
        return list;
    }

    @Test
    public void iteratesBothEnds() {
        assertEquals(Arrays.asList(1, 2, 3, 4), values(new IntRange(1, 4)));
    }

    @Test
    public void emptyRangesAreEqualAndPrintBounds() {
        IntRange a = new IntRange(5, 1);
        IntRange b = new IntRange(3, 0);
        assertTrue(a.isEmpty());
        assertTrue(values(a).isEmpty());
        assertEquals(a, b);
        assertEquals(-1, a.hashCode());
        assertEquals(-1, b.hashCode());
        assertEquals("5..1", a.toString());
    }

    @Test
    public void hashCombinesBounds() {
        assertEquals(67, new IntRange(2, 5).hashCode());
    }

    /**
     * Fails if iteration takes over a second, as it would if it ran past last.
     */
    @Test(timeout = 1000)
    public void steppedRangeStopsOnLastValue() {
        assertEquals(Arrays.asList(1, 4, 7), values(new SteppedIntRange(1, 8, 3)));
        assertEquals(Arrays.asList(8, 5, 2), values(new SteppedIntRange(8, 1, -3)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void zeroStepRefused() {
        new SteppedIntRange(1, 8, 0);
    }
}
