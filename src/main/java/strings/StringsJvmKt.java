/*
 * Implements string equality, prefix and region comparisons on java.lang.String with an optional
 * case-insensitive mode. Non-null arguments are checked through Kotlin intrinsics where the method
 * needs them.
 */
package strings;

import kotlin.jvm.internal.Intrinsics;

class StringsJvmKt extends StringsJvmBase {
    public static final boolean regionMatchesImpl(String $this$regionMatches, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter($this$regionMatches, "$this$regionMatches");
        Intrinsics.checkNotNullParameter(other, "other");
        // The case-sensitive branch uses the overload without the flag. The other branch passes
        // ignoreCase, which is true there.
        return !ignoreCase?$this$regionMatches.regionMatches(thisOffset, other, otherOffset, length) : $this$regionMatches.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static boolean equalsImpl(String _this, String other, boolean ignoreCase) {
        // This tolerates nulls without null checks: two nulls are equal, and null against a
        // non-null string is false.
        return _this == null?other == null : (!ignoreCase?_this.equals(other) : _this.equalsIgnoreCase(other));
    }

    public static boolean startsWithImpl(String $this$startsWith, String prefix, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter($this$startsWith, "$this$startsWith");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // The case-insensitive branch compares prefix.length() characters from offset 0 of both
        // strings, so a prefix longer than the string gives false.
        return !ignoreCase?$this$startsWith.startsWith(prefix) : regionMatchesImpl($this$startsWith, 0, prefix, 0, prefix.length(), ignoreCase);
    }
}
