package strings;

final class CharSequencesKt {
    /**
     * All of other must match _this from thisOffset; out of bounds gives false.
     */
    static boolean regionMatches(CharSequence _this, CharSequence other, boolean ignoreCase, int thisOffset, Object marker) {
        return _this.toString().regionMatches(ignoreCase, thisOffset, other.toString(), 0, other.length());
    }
}
