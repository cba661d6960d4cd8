/*
 * Provides public entry points that forward unchanged to the implementation classes.
 * equalsIgnoreCase still honours its flag and compares case-sensitively when it is false.
 */
package strings;

public final class StringsKt extends StringsBase {
    public static boolean regionMatches(CharSequence _this, CharSequence other, boolean ignoreCase, int thisOffset, Object marker) {
        return CharSequencesKt.regionMatches(_this, other, ignoreCase, thisOffset, marker);
    }

    public static boolean equalsIgnoreCase(String _this, String other, boolean ignoreCase) {
        return StringsJvmKt.equalsImpl(_this, other, ignoreCase);
    }

    public static boolean startsWith(String _this, String prefix, boolean ignoreCase) {
        return StringsJvmKt.startsWithImpl(_this, prefix, ignoreCase);
    }
}
