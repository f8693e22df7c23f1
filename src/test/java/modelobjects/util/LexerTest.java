/*
 * Tests that the Lexer returns token types and token text for operators, numbers, strings and
 * comments. It checks backslash escapes, line numbers, the whitespace before a token, and
 * pushBack.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Implementing LexerTokenTypes lets the token type constants be used without qualification.
 */
public class LexerTest implements LexerTokenTypes {

    @Test
    public void tokensOperatorsAndNumbers() throws Exception {
        Lexer l = new Lexer("count>=0x1F && !done; x=3.5e2 <> 'it'");
        // The identifier style is set before the first getToken call.
        l.setIdStyle(Lexer.JAVA_ID_STYLE);
        int[] expected = { IDENTIFIER, GE, HEX_NUMBER, AND_AND, NOT, IDENTIFIER, SEMICOLON,
            IDENTIFIER, ASSIGN, FLOAT, LTGT, SINGLE_QUOTED_STRING, EOF };
        // A quoted token's text excludes its quotes, so 'it' gives "it", and EOF gives an empty
        // string.
        String[] text = { "count", ">=", "0x1F", "&&", "!", "done", ";", "x", "=", "3.5e2", "<>", "it", "" };
        for (int i = 0; i < expected.length; i++) {
            int t = l.getToken();
            assertEquals("token " + i, expected[i], t);
            assertEquals(text[i], l.getTokenString(t));
        }
    }

    @Test
    public void aLeadingDotFractionAndAnOctalEscapeKeepTheirTextAndInputEndsWithEof() throws Exception {
        // The Java string is a quote, backslash, 1, x and quote, followed by .5. With escapes on,
        // \1 is read as an octal escape.
        Lexer l = new Lexer("\"\\1x\" .5");
        l.setUseBackslashEscapes(true);
        assertEquals(DOUBLE_QUOTED_STRING, l.getToken());
        assertEquals("\1x", l.getTokenSource());
        assertEquals(FLOAT, l.getToken());
        assertEquals(".5", l.getTokenSource());
        assertEquals(EOF, l.getToken());
    }

    @Test
    public void commentsAreWhitespaceAndPushBackRepeats() throws Exception {
        Lexer l = new Lexer("a // one\n/* two */ \"t\\tb\"");
        l.setLexSlashSlashComments(true);
        l.setLexSlashStarComments(true);
        l.setUseBackslashEscapes(true);
        assertEquals(IDENTIFIER, l.getToken());
        assertEquals(DOUBLE_QUOTED_STRING, l.getToken());
        // Both comment styles are on, so the comments are returned as part of the whitespace
        // before the string token.
        assertEquals(" // one\n/* two */ ", l.getWhiteSpaceBeforeToken());
        assertEquals("t\tb", l.getTokenSource());
        // The string sits on the second line because the // comment ends with a newline.
        assertEquals(2, l.getTokenLineNumber());
        // pushBack makes the next getToken return the same string again before EOF.
        l.pushBack();
        assertEquals(DOUBLE_QUOTED_STRING, l.getToken());
        assertEquals(EOF, l.getToken());
    }
}
