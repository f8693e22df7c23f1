package modelobjects.util;

import java.io.Serializable;

/**
 * A class that tests whether a String matches a pattern, which is a String
 * allowing for wildcard characters.
 * <p>
 * This superclass also provides some static methods, including a {@link #main} method, which
 * are useful for doing quick string matching.  But to parse a pattern once and match it multiple times,
 * use the static <code>parsePattern</code> method to create a new instance of a subclass.
 */
public abstract class StringMatcher implements Serializable {

    /**
     * Cached after the first lookup of os.name, so the platform check runs at most once per class
     * load.
     */
    private static Boolean ignoreFilenameCaseOnPlatform;

    final static char DEFAULT_WILDCARD_CHAR = '*';

    public StringMatcher() {
        // nothing to do.
    }


    /**
     * Returns true if the <i>text</i> matches the <i>pattern</i>, using the pattern wildcard
     * {@link #DEFAULT_WILDCARD_CHAR}.
     */
    public static boolean stringMatches(String text, String pattern) {
        return stringMatches(text, pattern, DEFAULT_WILDCARD_CHAR);
    }

    /**
     * Returns true if the <i>text</i> matches the <i>pattern</i>, using the <i>wildcard</i> character.
     */
    public static boolean stringMatches(String text, String pattern, char wildcard) {
        StringMatcher patternMatcher = parsePattern(pattern, wildcard);
        return (patternMatcher.matchIndex(text) != -1);
    }

    /**
     * Returns true if <i>text</i> matches this pattern (the pattern is implicit in this instance.)
     */
    public final boolean matches(String text) {
        return (matchIndex(text) != -1);
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * <i>pattern</i>.
     */
    public static StringMatcher parsePattern(String pattern) {
        return parsePattern(pattern, false, DEFAULT_WILDCARD_CHAR);
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * <i>pattern</i>.
     */
    public static StringMatcher parsePattern(String pattern, char wildcard) {
        return parsePattern(pattern, false, wildcard);
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * pattern.  The pattern uses {@link #DEFAULT_WILDCARD_CHAR}, and
     * the matching is done "file-style" -- ignoring case on certain platforms
     * (such as Windows) and not ignoring case on other platforms.
     */
    public static StringMatcher parseFilePattern(String pattern) {
        return parseFilePattern(pattern, DEFAULT_WILDCARD_CHAR);
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * pattern.  The pattern uses the given wildcard character, and
     * the matching is done "file-style" -- ignoring case on certain platforms
     * (such as Windows) and not ignoring case on other platforms.
     */
    public static StringMatcher parseFilePattern(String pattern, char wildcard) {
        return parsePattern(pattern, getIgnoreFilenameCaseOnPlatform(), wildcard);
    }

    /**
     * Returns True on platfoms such as Windows where filenames are not
     * case-sensitive, False on platforms where filenames are case sensitive.
     */
    public static boolean getIgnoreFilenameCaseOnPlatform() {
        if (ignoreFilenameCaseOnPlatform == null) {
            String platform = System.getProperty("os.name");
            // Only an os.name starting with "Windows" counts as case-insensitive. A missing
            // property would give null here and throw.
            ignoreFilenameCaseOnPlatform = new Boolean(platform.startsWith("Windows"));
        }
        return ignoreFilenameCaseOnPlatform.booleanValue();
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * <i>pattern</i>.
     */
    public static StringMatcher parsePattern(String pattern, boolean ignoreCase) {
        return parsePattern(pattern, ignoreCase, DEFAULT_WILDCARD_CHAR);
    }

    /**
     * Returns a matcher that is used to match Strings to the specified
     * <i>pattern</i>.
     */
    public static StringMatcher parsePattern(String pattern, boolean ignoreCase, char wildcard) {

        // Simple case: No wildcards.
        int wildcardIndex = pattern.indexOf(wildcard);
        // With no wildcard the whole text must equal the pattern; "abc" matches only "abc".
        if (wildcardIndex == -1) {
            return new FullMatcher(pattern, ignoreCase);
        }

        // Pattern of form "abc*" matches anything that starts with "abc".
        if (wildcardIndex == pattern.length() - 1) {
            // A single trailing wildcard gives a prefix test. The pattern "*" lands here too, with
            // an empty prefix that matches any text.
            return new StartsWithMatcher(pattern.substring(0, wildcardIndex), ignoreCase);
        }

        // Pattern of form "*abc" matches anything that ends with "abc".
        // If more wildcards follow the initial wildcard, a ContainsMatcher is used instead,
        // possibly combined with the rest of the pattern in a CompoundMatcher.
        if (wildcardIndex == 0) {

            // find the "second" wildcard
            int secondWildcardIndex = pattern.indexOf(wildcard, 1);
            // With a leading wildcard and no second one, only the suffix is checked; "*abc"
            // matches "xabc".
            if (secondWildcardIndex == -1) {
                return new EndsWithMatcher(pattern.substring(wildcardIndex + 1), ignoreCase);
            }
            else {
                // first, create the ContainsMatcher for the between-wildcards part
                ContainsMatcher containsMatcher = // NOPMD
                    new ContainsMatcher(pattern.substring(1, secondWildcardIndex), ignoreCase);

                // if this is the last wildcard, just return the ContainsMatcher
                if (secondWildcardIndex == pattern.length() - 1) {
                    // For "*abc*" the text only has to contain "abc" somewhere.
                    return containsMatcher;
                }

                // otherwise, return a CompoundMatcher of the ContainsMatcher and
                // a matcher for the rest of the pattern, parsed with a recursive call.
                StringMatcher restOfPatternMatcher = parsePattern(pattern.substring(secondWildcardIndex),
                                                                  ignoreCase, wildcard);
                // The rest still begins with the second wildcard, so the recursive parse treats it
                // as a leading-wildcard pattern. For example "*ab*cd" becomes contains("ab") &
                // endsWith("cd").
                return new CompoundMatcher(containsMatcher, restOfPatternMatcher);
            }
        }
        else {
            // a wildcard is in the pattern (not first, not last.)
            // Parse the left half before the wildcard, and then pass the rest to a recursive call.
            // Put the 2 matchers into a CompoundMatcher.
            StartsWithMatcher leftHalfMatcher = // NOPMD
                new StartsWithMatcher(pattern.substring(0, wildcardIndex), ignoreCase);

            // The substring keeps the wildcard, so the rest starts with it. For example "ab*cd"
            // becomes startsWith("ab") & endsWith("cd").
            StringMatcher restOfPatternMatcher = parsePattern(pattern.substring(wildcardIndex),
                                                              ignoreCase, wildcard);
            return new CompoundMatcher(leftHalfMatcher, restOfPatternMatcher);
        }
    }

    // -----------------------------------------------------------------------
    // string matching methods

    /**
     * Finds out whether this matcher matches the specified string, starting at its
     * beginning.  Returns -1 if the string does not match this pattern, otherwise
     * the index just past the last character matched.
     */
    public abstract int matchIndex(String string);

    /**
     * Finds out whether this matcher matches the specified string, starting at
     * <i>startIx</i>.  Returns -1 if the string does not match this pattern, otherwise
     * the index just past the last character matched in <i>string</i>.
     */
    public abstract int matchIndex(String string, int startIx);

    // -----------------------------------------------------------------------

    /////////////////////////////////////////////////////////////
    // The basic types of matchers:

    private static final class FullMatcher extends StringMatcher {
        private String literal;
        private int literalLength;
        private boolean ignoreCase;

        FullMatcher(String literal, boolean ignoreCase) {
            this.literal = literal;
            this.literalLength = literal.length();
            this.ignoreCase = ignoreCase;
        }

        /**
         * An exact match returns the literal's length, which equals the text's length.
         */
        public int matchIndex(String targetString) {
            boolean match;
            if (ignoreCase) {
                match = (targetString.equalsIgnoreCase(literal));
            }
            else {
                match = (targetString.equals(literal));
            }
            if (match) {
                return literalLength;
            }
            else {
                return -1;
            }
        }

        /**
         * A full match can only start at position 0; any other start fails. This makes it usable
         * as the second part of a compound only in that case.
         */
        public int matchIndex(String targetString, int startIx) {
            if (startIx == 0) {
                return matchIndex(targetString);
            }
            else {
                return -1;
            }
        }

        public String toString() {
            return "equals(\"" + literal + "\")";
        }
    }

    private static final class StartsWithMatcher extends StringMatcher {

        private String prefix;
        private int prefixLength;
        private boolean ignoreCase;

        StartsWithMatcher(String prefix, boolean ignoreCase) {
            this.prefix = prefix;
            this.prefixLength = prefix.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String targetString) {
            return matchIndex(targetString, 0);
        }

        public int matchIndex(String targetString, int startIx) {
            // regionMatches returns false when the prefix would run past the end, so a short text
            // gives -1 here rather than an exception.
            if (targetString.regionMatches(ignoreCase, startIx, prefix, 0, prefixLength)) {
                return startIx + prefixLength;
            }
            else {
                return -1;
            }
        }


        public String toString() {
            return "startsWith(\"" + prefix + "\")";
        }
    }

    private static final class EndsWithMatcher extends StringMatcher {
        private String suffix;
        private int suffixLength;
        private boolean ignoreCase;

        EndsWithMatcher(String suffix, boolean ignoreCase) {
            this.suffix = suffix;
            this.suffixLength = suffix.length();
            this.ignoreCase = ignoreCase;
        }

        /**
         * If the <i>targetString</i> ends with the suffix, then the length of the entire string
         * is returned.
         */
        public int matchIndex(String targetString) {
            // A negative offset, when the text is shorter than the suffix, makes regionMatches
            // return false. A match always returns the full length, because the suffix must reach
            // the end.
            int targetOffset = targetString.length() - suffixLength;
            boolean isMatch = targetString.regionMatches(ignoreCase, targetOffset, suffix, 0, suffixLength);
            if (isMatch) {
                return targetString.length();
            }
            else {
                return -1;
            }
        }

        public int matchIndex(String targetString, int startIx) {

            // first, if the rest of the targetString is shorter than our suffix, there can't be a match.
            if (targetString.length() - startIx < suffixLength) {
                return -1;
            }

            return matchIndex(targetString);
        }
        public String toString() {
            return "endsWith(\"" + suffix + "\")";
        }
    }

    private static final class ContainsMatcher extends StringMatcher {

        private String fragment;
        private int fragmentLength;
        private boolean ignoreCase;

        ContainsMatcher(String fragment, boolean ignoreCase) {
            this.fragment = fragment;
            this.fragmentLength = fragment.length();
            this.ignoreCase = ignoreCase;
        }

        public int matchIndex(String targetString) {
            return matchIndex(targetString, 0);
        }

        public int matchIndex(String targetString, int startIx) {

            int fragIx;

            if (ignoreCase) {
                // Could make this more efficient.

                int lastIx = targetString.length() - fragmentLength;

                fragIx = -1;
                // When the fragment is longer than the rest of the text, lastIx falls below
                // startIx and the loop never runs, giving -1.
                for (int ix = startIx; ix <= lastIx; ix++) {
                    boolean isMatch = targetString.regionMatches(true, ix, fragment, 0, fragmentLength);
                    if (isMatch) {
                        fragIx = ix;
                        break;
                    }
                }
            }
            else {
                // The result points past the first occurrence only, so later parts must match
                // after that earliest position.
                fragIx = targetString.indexOf(fragment, startIx);
            }
            if (fragIx == -1) {
                return -1;
            }
            else {
                return fragIx + fragmentLength;
            }
        }

        public String toString() {
            return "contains(\"" + fragment + "\")";
        }
    }

    private static final class CompoundMatcher extends StringMatcher {
        private StringMatcher m1;
        private StringMatcher m2;
        CompoundMatcher(StringMatcher m1, StringMatcher m2) {
            this.m1 = m1;
            this.m2 = m2;
        }
        /**
         * Each part continues from the index just past the previous part's match.
         */
        public int matchIndex(String targetString) {
            int ix1 = m1.matchIndex(targetString);
            if (ix1 == -1) {
                return -1;
            }
            else {
                // The second matcher begins where the first one stopped, so the parts must match
                // in order without overlapping.
                return m2.matchIndex(targetString, ix1);
            }
        }
        public int matchIndex(String targetString, int startIx) {
            int ix1 = m1.matchIndex(targetString, startIx);
            if (ix1 == -1) {
                return -1;
            }
            else {
                return m2.matchIndex(targetString, ix1);
            }
        }
        public String toString() {
            return m1 + " & " + m2;
        }
    }






    // TEST CODE
    public static void main(String[] args) {

        if (args.length == 0) {
            System.out.println("Args:  <pattern> [ <sampleString> ]");
        }
        else {
            try {
                // The test entry point always matches ignoring case.
                StringMatcher matcher = parsePattern(args[0], true, DEFAULT_WILDCARD_CHAR);
                System.out.println(matcher);

                if (args.length > 1) {
                    System.out.println("Match index on \"" + args[1] + "\" = " + matcher.matchIndex(args[1]));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
