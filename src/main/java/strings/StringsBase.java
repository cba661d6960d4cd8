/*
 * Declares an empty package-private class in strings.
 */
package strings;

class StringsBase {
}
