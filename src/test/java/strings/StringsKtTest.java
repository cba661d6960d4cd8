/*
 * Checks that the StringsKt helpers ignore case only when their flag is true, for prefix,
 * whole-string and offset region checks, and how they treat null.
 */
package strings;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringsKtTest {
    @Test
    public void startsWithHonoursCase() {
        assertTrue(StringsKt.startsWith("Hello", "he", true));
        assertFalse(StringsKt.startsWith("Hello", "he", false));
        // A prefix longer than the string fails even with case ignored.
        assertFalse(StringsKt.startsWith("Hi", "Hello", true));
    }

    @Test
    public void equalsIgnoreCaseOnlyWhenAsked() {
        assertTrue(StringsKt.equalsIgnoreCase("ABC", "abc", true));
        assertFalse(StringsKt.equalsIgnoreCase("ABC", "abc", false));
        // Two nulls count as equal, but null against a string does not.
        assertTrue(StringsKt.equalsIgnoreCase(null, null, false));
        assertFalse(StringsKt.equalsIgnoreCase(null, "a", true));
    }

    @Test
    public void regionMatchesAtOffset() {
        assertTrue(StringsKt.regionMatches("xHello", "HELLO", true, 1, null));
        assertFalse(StringsKt.regionMatches("xHello", "HELLO", false, 1, null));
        assertTrue(StringsKt.regionMatches("xHello", "Hello", false, 1, null));
        // At offset 3 only "lo" is left in "Hello", so the three-character "lo!" cannot fit.
        assertFalse(StringsKt.regionMatches("Hello", "lo!", true, 3, null));
    }

    @Test
    public void nullRefusedWithName() {
        // A null prefix throws a NullPointerException whose message ends with the parameter name.
        Exception e = assertThrows(NullPointerException.class,
                () -> StringsKt.startsWith("Hello", null, true));
        assertTrue(e.getMessage().endsWith("prefix"));
    }
}
