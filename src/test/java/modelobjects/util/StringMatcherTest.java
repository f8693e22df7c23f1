/*
 * Checks wildcard matching, where a wildcard matches any run of characters and the literal pieces
 * between wildcards must appear in order; case is ignored only when parsePattern is asked to
 * ignore it.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringMatcherTest {

    @Test
    public void wildcardsMatchInOrder() {
        assertTrue(StringMatcher.stringMatches("ModelTable.java", "Model*.java"));
        assertFalse(StringMatcher.stringMatches("Table.java", "Model*.java"));
        assertTrue(StringMatcher.stringMatches("axxbcd", "a*b*d"));
        // "d" comes before "b" here, so the pieces are out of order.
        assertFalse(StringMatcher.stringMatches("adxxb", "a*b*d"));
        // the two ends may not share characters
        assertFalse(StringMatcher.stringMatches("aba", "ab*ba"));
        assertTrue(StringMatcher.stringMatches("x", "*"));
        assertTrue(StringMatcher.stringMatches("abc", "abc"));
        // Without a wildcard the whole string must match, so the extra "d" fails.
        assertFalse(StringMatcher.stringMatches("abcd", "abc"));
        // The third argument sets the wildcard character, here '%' in place of '*'.
        assertTrue(StringMatcher.stringMatches("a%b", "a%%", '%'));
    }

    @Test
    public void caseIsIgnoredOnlyWhenAsked() {
        StringMatcher m = StringMatcher.parsePattern("*READ*me", true);
        assertTrue(m.matches("the_readme"));
        // The test expects 10, the string's length, as the match runs to its last character.
        assertEquals(10, m.matchIndex("the_readme"));
        // Without the flag, "READ" does not match "read".
        assertFalse(StringMatcher.parsePattern("*READ*me").matches("the_readme"));
    }
}
