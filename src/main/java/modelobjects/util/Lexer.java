package modelobjects.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

/** A hand-written Lexer for simple grammars.
 *
 * <p>This lexer recognizes the following:
 * <ul>
 * <li>a set of single- and double-character operators such as
 * <code>==</code>, <code>&lt;=</code>, <code>&amp;&amp;</code> and
 * <code>&lt;&lt;</code>.
 * <li>Strings, either quoted with <code>&quot;</code> or <code>'</code>.
 * Backslash escapes (including octal and unicode escapes) are recognized
 * when enabled.
 * <li>identifiers, in one of several styles.
 * <li>integers, floating point numbers, and hex numbers.
 * <li>optionally, //- or /star-star/-style comments, which are accumulated
 * as whitespace.
 * </ul>
 */
public class Lexer implements LexerTokenTypes {
  /**
   * Type of the most recent token. getToken() returns it again while a pushback is pending.
   */
  private int lastTokenType;

  /**
   * Only one token can be pushed back. A second pushBack() before getToken() has no further
   * effect.
   */
  private boolean tokenPushedBack;

  /** input source stream */
  private PushbackReader reader;

  /** source string for current token */
  private StringBuffer tokenSource;

  /** whitespace before current token, and other unimportant stuff such as
   * comments processed before it.
   */
  private StringBuffer tokenWhiteSpace;

  /** file position of the start of the current token */
  private int tokenPosition;

  /** line number of the start of the current token */
  private int tokenLineNumber;

  /** file position count of currently fetched characters */
  private int position;

  /** line count of currently fetched characters */
  private int lineNumber;

  /**
   * Set once end of input is seen; every later token request returns -1.
   */
  private boolean done;

  private boolean slashSlashComments;
  private boolean slashStarComments;
  private boolean useBackslashEscapes;

  public static final int JAVA_ID_STYLE = 1;
  public static final int HTML_ID_STYLE = 2;
  public static final int SQL_ID_STYLE = 3;
  public static final int ALPHA_ID_STYLE = 4;
  public static final int ALPHANUM_ID_STYLE = 5;

  private int idStyle;

  /** per-lexer string pool */
  private boolean internmentEnabled;
  /**
   * Maps each text to its first-seen instance, so equal token texts share one String. Entries are
   * never removed.
   */
  private Hashtable stringPool;

  /** Create a new Lexer object for the given String containing source text. */
  public Lexer(String source) {
    this(new StringReader(source));
  }

  /**
   * Create a new Lexer object for the given Reader containing source text.
   */
  public Lexer(Reader r) {
    reader = new PushbackReader(r);
    lineNumber = 1;
    position = 0;
    tokenLineNumber = 1;
    tokenPosition = 0;
    done = false;
    tokenSource = new StringBuffer();
    tokenWhiteSpace = new StringBuffer();
    // By default identifiers start with a letter and continue with letters or digits.
    idStyle = ALPHANUM_ID_STYLE;
    stringPool = new Hashtable();
    internmentEnabled = true;
  }

  /** Returns the text matched by the previous token. */
  public String getTokenSource() {
    return internString(tokenSource.toString());
  }

  /** Gets a source language string representing the given token.  For
   * identifiers, numbers, strings and lines this is the matched source text;
   * otherwise it is the operator text (eg "&&").
   */
  public String getTokenString(int token) {
    // Identifiers (-10), double- and single-quoted strings (-11, -12), integers (-13), floating
    // point numbers (-14), hex numbers (-15) and lines from readCurrentLine() (-2) carry their own
    // text. All other types have fixed spellings.
    switch (token) {
      case IDENTIFIER: case INTEGER: case FLOAT: case HEX_NUMBER:
      case DOUBLE_QUOTED_STRING: case SINGLE_QUOTED_STRING:
      case LINE:
        return getTokenSource();
      default:
        return getOperatorName(token);
    }
  }

  /** Gets a source language string representing the given operator token. */
  public static String getOperatorName(int token) {
    switch (token) {
      case ASSIGN: return "=";
      case EQ: return "==";
      case NE: return "!=";
      case LT: return "<";
      case LE: return "<=";
      case GT: return ">";
      case GE: return ">=";
      case LTGT: return "<>";

      case AND_AND: return "&&";
      case OR_OR: return "||";
      case AND: return "&";
      case OR: return "|";
      case NOT: return "!";

      case PLUS: return "+";
      case MINUS: return "-";
      case STAR: return "*";
      case SLASH: return "/";
      case SHIFT_LEFT: return "<<";
      case SHIFT_RIGHT: return ">>";

      case DOT: return ".";
      case COMMA: return ",";
      case SEMICOLON: return ";";
      case COLON: return ":";

      case PERCENT: return "%";
      case CARET: return "^";
      case AT: return "@";
      case DOLLAR: return "$";
      case HASH: return "#";
      case QUESTION: return "?";

      case LPAREN: return "(";
      case RPAREN: return ")";
      case LBRACE: return "{";
      case RBRACE: return "}";
      case LBRACKET: return "[";
      case RBRACKET: return "]";

      case TILDE: return "~";

      // End of input (-1) has no text.
      case EOF: return "";

      // getToken() returns any character without an operator code as its own positive value, so
      // the name is that character.
      default: return "" + (char)token;
    }
  }

  /** Gets the white space and other non-token stuff between the end of the
   * previous token and the start of the current one.  Strings of up to 16
   * characters are interned.
   */
  public String getWhiteSpaceBeforeToken() {
    String result = tokenWhiteSpace.toString();

    // Only short runs are interned; long ones, such as comments, stay out of the pool.
    if (result.length() <= 16)
      result = internString(result);

    return result;
  }

  /** Gets the line number that read() has reached.  This may be different
   * from that of getTokenLineNumber() if the input included multiline comments.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /** Gets the file position index of the first character of the current token. */
  public int getTokenPosition() {
    return tokenPosition;
  }

  /** Gets the line number of the first character of the current token. */
  public int getTokenLineNumber() {
    return tokenLineNumber;
  }

  /** Gets the style of characters accepted in identifiers */
  public int getIdStyle() {
    return idStyle;
  }

  /** Sets the style of characters accepted in identifiers */
  public void setIdStyle(int idStyle) {
    this.idStyle = idStyle;
  }

  /** True iff this lexer returns //-style comments in the text returned via
   * getWhiteSpaceBeforeToken.
   */
  public boolean getLexSlashSlashComments() {
    return slashSlashComments;
  }

  /** True iff this lexer returns //-style comments in the text returned via
   * getWhiteSpaceBeforeToken.
   */
  public void setLexSlashSlashComments(boolean slashSlashComments) {
    this.slashSlashComments = slashSlashComments;
  }

  /** True iff this lexer returns c-style comments in the text returned via
   * getWhiteSpaceBeforeToken.
   */
  public boolean getLexSlashStarComments() {
    return slashStarComments;
  }

  /** True iff this lexer returns c-style comments in the text returned via
   * getWhiteSpaceBeforeToken.
   */
  public void setLexSlashStarComments(boolean slashStarComments) {
    this.slashStarComments = slashStarComments;
  }

  /** True iff this lexer uses \-style escape character conventions. */
  public boolean getUseBackslashEscapes() {
    return useBackslashEscapes;
  }

  /** True iff this lexer uses \-style escape character conventions. */
  public void setUseBackslashEscapes(boolean useBackslashEscapes) {
    this.useBackslashEscapes = useBackslashEscapes;
  }

  /** True iff this lexer returns interned Strings, via its string pool. */
  public boolean isInternmentEnabled() {
    return this.internmentEnabled;
  }

  /** True iff this lexer returns interned Strings, via its string pool. */
  public void setInternmentEnabled(boolean internmentEnabled) {
    this.internmentEnabled = internmentEnabled;
  }

  /**
   * Returns the type of the next token. This is -1 at end of input, a negative code for
   * identifiers, literals and operators, or the character itself for any other character. After
   * pushBack() the previous type comes back without reading input, and its source, whitespace and
   * position are unchanged.
   */
  public int getToken()
  throws IOException
  {
    if (tokenPushedBack) {
      tokenPushedBack = false;
      // leave the last token type unchanged
    }
    else
      lastTokenType = getToken(true);

    return lastTokenType;
  }

  /** Reads the rest of the current line, without the line terminator, and
   * returns it.  Carriage returns are dropped.  This also sets the text
   * returned by getTokenSource(), clears the value returned by
   * getWhiteSpaceBeforeToken(), resets getTokenPosition() and
   * getTokenLineNumber(), and sets the token type returned by getToken().
   */
  public String readCurrentLine()
  throws IOException
  {
    // After end of input nothing more is read and null is returned.
    if (done) return null;

    tokenWhiteSpace.setLength(0);
    tokenSource.setLength(0);
    tokenLineNumber = lineNumber;
    tokenPosition = position;
    // The same type -2 that getTokenString() treats as carrying its own text.
    lastTokenType = LINE;

    int ch = read();
    while (ch != -1) {
      char ch2 = (char)ch;

      // The newline is consumed but not kept. With a "\r\n" ending, the '\r' is dropped below.
      if (ch2 == '\n') {
        lineNumber++;
        break;
      }

      if (ch2 != '\r')
        tokenSource.append(ch2);

      ch = read();
    }

    return tokenSource.toString();
  }

  /** Pushes back the current token, so that the next getToken() call will
   * returned the current token again.  The last token type, position, line
   * number, and whitespace are unchanged.
   */
  public void pushBack() {
    tokenPushedBack = true;
  }

  /**
   * position counts characters handed out and unread() takes one back, so it stays in step with
   * the reader.
   */
  private int read()
  throws IOException
  {
    position++;
    return reader.read();
  }

  private void unread(int ch)
  throws IOException
  {
    position--;
    if (ch != -1 && ch != 0xFFFF)
      reader.unread(ch);
  }

  /**
   * Closes the reader and pins the token position and line to the end of input.
   */
  private int endOfFile()
  throws IOException
  {
    done = true;
    reader.close();
    tokenPosition = position;
    tokenLineNumber = lineNumber;

    return EOF;
  }

  /**
   * Digits are tested before this, so in no style can an identifier start with a digit.
   */
  private boolean isIdentifierStart(char ch) {
    switch (idStyle) {
      // In this style '-' and '.' start identifiers, so they never reach the operator switch as
      // minus or dot.
      case HTML_ID_STYLE:
        return Character.isLetter(ch) || ch == '_' || ch == '-' || ch == '.';

      case ALPHA_ID_STYLE:
      case ALPHANUM_ID_STYLE:
        return Character.isLetter(ch);

      case SQL_ID_STYLE:
        return Character.isLetter(ch) || ch == '_';

      case JAVA_ID_STYLE:
      default:
        return Character.isJavaIdentifierStart(ch);
    }
  }

  private boolean isIdentifierPart(char ch) {
    switch (idStyle) {
      case HTML_ID_STYLE:
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.';

      case ALPHA_ID_STYLE:
        return Character.isLetter(ch);

      case ALPHANUM_ID_STYLE:
        return Character.isLetterOrDigit(ch);

      case SQL_ID_STYLE:
        return Character.isLetterOrDigit(ch) || ch == '_';

      case JAVA_ID_STYLE:
      default:
        return Character.isJavaIdentifierPart(ch);
    }
  }

  /**
   * nextTokenMode is false only after a comment, whose text is already in the whitespace buffer
   * and must be kept.
   */
  private int getToken(boolean nextTokenMode)
  throws IOException
  {
    if (done)
      return endOfFile();

    if (nextTokenMode) {
      tokenWhiteSpace.setLength(0);
      tokenSource.setLength(0);
    }

    // skip whitespace
    int ch = read();
    if (ch == -1)
      return endOfFile();

    char ch2 = (char)ch;

    for (;;) {
      // ISO control characters also count as whitespace and are kept in the whitespace text.
      if (Character.isWhitespace(ch2) || Character.isISOControl(ch2)) {
        tokenWhiteSpace.append(ch2);

        if (ch2 == '\n')
          lineNumber++;
      }
      else
        break;

      ch = read();
      if (ch == -1)
        return endOfFile();

      ch2 = (char)ch;
    }

    // read() has already moved past the first token character. Example: for "  x", position is 3
    // after reading 'x', so the token starts at 2.
    tokenPosition = position-1;
    tokenLineNumber = lineNumber;

    if (Character.isDigit(ch2))
      ch = lexNumber(ch2);
    else if (isIdentifierStart(ch2)) {
      ch = lexIdentifier(ch2);
    }
    else {
      // Characters not listed leave ch as their own code and are returned as such.
      switch (ch2) {
        case '!': ch = lexNOT();
          break;
        case '@': ch = AT;
          break;
        case '#': ch = HASH;
          break;
        case '$': ch = DOLLAR;
          break;
        case '%': ch = PERCENT;
          break;
        case '^': ch = CARET;
          break;
        case '&': ch = lexAND();
          break;
        case '*': ch = STAR;
          break;
        case '+': ch = PLUS;
          break;
        case '-': ch = MINUS;
          break;
        // With both comment kinds off, '/' is always division and needs no lookahead.
        case '/':
          if (!slashSlashComments && !slashStarComments)
            ch = SLASH;
          else
            ch = lexSLASH();
          break;
        case '|': ch = lexOR();
          break;

        case '(': ch = LPAREN;
          break;
        case ')': ch = RPAREN;
          break;
        case '[': ch = LBRACKET;
          break;
        case ']': ch = RBRACKET;
          break;
        case '{': ch = LBRACE;
          break;
        case '}': ch = RBRACE;
          break;
        case '~': ch = TILDE;
          break;

        case '<': ch = lexLT();
          break;
        case '=': ch = lexEQ();
          break;
        case '>': ch = lexGT();
          break;

        case ',': ch = COMMA;
          break;
        case ':': ch = COLON;
          break;
        case ';': ch = SEMICOLON;
          break;
        case '.': ch = lexDOT();
          break;
        case '?': ch = QUESTION;
          break;

        case '"': // fall-through
        case '\'': ch = lexQuotedString(ch2);
          break;
      }
    }

    return ch;
  }

  private int lexDOT()
  throws IOException
  {
    int ch = read();
    // A dot followed by a digit starts a floating point number such as ".5".
    if (Character.isDigit((char)ch)) {
      tokenSource.append('.');
      return lexFraction(ch);
    }
    else {
      unread(ch);
      return DOT;
    }
  }

  private int lexEQ()
  throws IOException
  {
    int ch = read();
    if (ch == '=')
      return EQ;
    else {
      unread(ch);
      return ASSIGN;
    }
  }

  private int lexNOT()
  throws IOException
  {
    int ch = read();
    if (ch == '=')
      return NE;
    else {
      unread(ch);
      return NOT;
    }
  }

  /**
   * The two-character forms are tried first. A lookahead that does not extend the operator is
   * unread.
   */
  private int lexLT()
  throws IOException
  {
    int ch = read();
    if (ch == '=')
      return LE;
    else if (ch == '<')
      return SHIFT_LEFT;
    else if (ch == '>')
      return LTGT;
    else {
      unread(ch);
      return LT;
    }
  }

  private int lexGT()
  throws IOException
  {
    int ch = read();
    if (ch == '=')
      return GE;
    else if (ch == '>')
      return SHIFT_RIGHT;
    else {
      unread(ch);
      return GT;
    }
  }

  private int lexAND()
  throws IOException
  {
    int ch = read();
    if (ch == '&')
      return AND_AND;
    else {
      unread(ch);
      return AND;
    }
  }

  private int lexOR()
  throws IOException
  {
    int ch = read();
    if (ch == '|')
      return OR_OR;
    else {
      unread(ch);
      return OR;
    }
  }

  private int lexSLASH()
  throws IOException
  {
    int previousChar;
    int ch = read();
    // getToken() already consumed the first '/', so it is added here; the whitespace then holds
    // the whole comment, including its newline.
    if (slashSlashComments && ch == '/') {
      // skip slash-slash comment
      tokenWhiteSpace.append('/');

      while (ch != -1) {
        tokenWhiteSpace.append((char)ch);

        if (ch == '\n') {
          lineNumber++;
          break;
        }

        ch = read();
      }

      // End of input inside a comment: done makes the recursive call report end of file.
      if (ch == -1)
        done = true;

      // Continues with the next token, keeping the comment as its leading whitespace.
      return getToken(false);
    }
    else if (slashStarComments && ch == '*') {
      // skip slash-star comment
      tokenWhiteSpace.append('/');
      // The comment ends at the first '/' directly after a '*'.
      previousChar = 0;

      while (ch != -1) {
        tokenWhiteSpace.append((char)ch);

        if (previousChar == '*' && ch == '/')
          break;

        if (ch == '\n')
          lineNumber++;

        previousChar = ch;
        ch = read();
      }

      if (ch == -1)
        done = true;

      return getToken(false);
    }
    else {
      unread(ch);
      return SLASH;
    }
  }

  /**
   * Returns -11 for double-quoted and -12 for single-quoted strings; the quotes are not part of
   * the token text. An unterminated string runs to end of input and sets done. After a backslash,
   * any character without an escape meaning, including the quote, is kept as itself and does not
   * end the string.
   */
  private int lexQuotedString(char startingChar)
  throws IOException
  {
    int ch = read();
    while (ch != -1 && ch != startingChar) {
      if (ch == '\n')
        lineNumber++;

      else if (ch == '\\' && useBackslashEscapes) {
        ch = read();

        switch (ch) {
        case 'n': ch = '\n'; break;
        case 'b': ch = '\b'; break;
        case 'r': ch = '\r'; break;
        case 'f': ch = '\f'; break;
        case 't': ch = '\t'; break;
        case 'u':
          ch = readUnicode();
          break;

        case '0':
        case '1':
        case '2':
        case '3':
          ch = readOctal(ch);
          break;

        // A backslash-newline still advances the line count; the newline stays in the text.
        case '\n':
          lineNumber++;
          break;
        }
      }

      tokenSource.append((char)ch);
      ch = read();
    }

    if (ch == -1)
      done = true;

    if (startingChar == '"')
      return DOUBLE_QUOTED_STRING;
    else
      return SINGLE_QUOTED_STRING;
  }

  private char readUnicode()
  throws IOException
  {
    int digit1, digit2, digit3, digit4;

    digit1 = Character.digit((char)read(), 16);
    digit2 = Character.digit((char)read(), 16);
    digit3 = Character.digit((char)read(), 16);
    digit4 = Character.digit((char)read(), 16);

    if (digit1 < 0 || digit2 < 0 || digit3 < 0 || digit4 < 0) {
      System.err.println("invalid unicode escape sequence on line "+lineNumber);
      return '?';
    }
    else
      return (char)((digit1<<12) + (digit2<<8) + (digit3<<4) + digit4);
  }

  /**
   * Reads up to three octal digits. The first is 0-3, so three digits stay within 0..255. Example:
   * "\101" gives (1<<6)+(0<<3)+1 = 65.
   */
  private char readOctal(int firstChar)
  throws IOException
  {
    int digit1, digit2, digit3;
    int ch = firstChar;

    digit1 = Character.digit((char)ch, 8);
    ch = read();
    digit2 = Character.digit((char)ch, 8);
    if (digit2 >= 0) {
      ch = read();
      digit3 = Character.digit((char)ch, 8);

      if (digit3 >= 0) {
        return (char)((digit1<<6) + (digit2<<3) + digit3);
      }
      else {
        unread(ch);
        return (char)((digit1<<3) + digit2);
      }
    }
    else {
      unread(ch);
      return (char)digit1;
    }
  }

  private int lexNumber(int ch)
  throws IOException
  {
    char ch2 = (char)ch;

    // hex numbers
    if (ch == '0') {
      tokenSource.append(ch2);
      ch = read();
      ch2 = (char)ch;

      if (ch2 == 'x' || ch2 == 'X') {
        tokenSource.append(ch2);
        // The hex token text includes the "0x" prefix.
        return lexHexNumber(read());
      }
    }

    while(Character.isDigit(ch2)) {
      tokenSource.append(ch2);
      ch = read();
      ch2 = (char)ch;
    }

    // fraction
    if (ch2 == '.') {
      tokenSource.append(ch2);
      return lexFraction(read());
    }

    // exponent
    if (ch2 == 'e' || ch2 == 'E') {
      tokenSource.append(ch2);
      ch = read();
      ch2 = (char)ch;

      if (ch2 == '-' || ch2 == '+') {
        tokenSource.append(ch2);
        ch = read();
        ch2 = (char)ch;
      }

      while (Character.isDigit(ch2)) {
        tokenSource.append(ch2);
        ch = read();
        ch2 = (char)ch;
      }

      unread(ch);
      return FLOAT;
    }

    // The first character after the number goes back to the reader for the next token.
    unread(ch);
    return INTEGER;
  }

  private int lexHexNumber(int ch)
  throws IOException
  {
    char ch2 = (char)ch;

    // Hex digits may be in either case. "0x" followed by no digits is still a hex token.
    while ((ch2 >= '0' && ch2 <= '9') || (ch2 >= 'a' && ch2 <= 'f')
           || ch2 >= 'A' && ch2 <= 'F') {
      tokenSource.append(ch2);

      ch = read();
      ch2 = (char)ch;
    }

    unread(ch);
    return HEX_NUMBER;
  }

  private int lexFraction(int ch)
  throws IOException
  {
    char ch2 = (char)ch;

    while(Character.isDigit(ch2)) {
      tokenSource.append(ch2);
      ch = read();
      ch2 = (char)ch;
    }

    // exponent
    if (ch2 == 'e' || ch2 == 'E') {
      tokenSource.append(ch2);
      ch = read();
      ch2 = (char)ch;

      if (ch2 == '-' || ch2 == '+') {
        tokenSource.append(ch2);
        ch = read();
        ch2 = (char)ch;
      }

      while (Character.isDigit(ch2)) {
        tokenSource.append(ch2);
        ch = read();
        ch2 = (char)ch;
      }
    }

    unread(ch);
    return FLOAT;
  }

  private int lexIdentifier(int ch1)
  throws IOException
  {
    char ch = (char)ch1;

    // The start character is tested again as a part; in every style the part set contains the
    // start set.
    while (isIdentifierPart(ch)) {
      tokenSource.append(ch);
      ch = (char)read();
    }

    unread(ch);
    return IDENTIFIER;
  }

  /**
   * Returns the pooled instance equal to newString, adding newString the first time it is seen.
   * With internment off it is returned unchanged.
   */
  private String internString(String newString) {
    if (!internmentEnabled)
      return newString;

    String oldString = (String)stringPool.get(newString);
    if (oldString == null) {
      stringPool.put(newString, newString);
      oldString = newString;
    }

    return oldString;
  }

  /**
   * Lexes the file named by the first argument with Java-like settings. It prints each token's
   * line, position and text to standard error, and echoes whitespace plus token text to standard
   * output.
   */
  public static void main(String[] args) {
    try {
      FileReader r = new FileReader(args[0]);
      Lexer l = new Lexer(r);
      l.setLexSlashSlashComments(true);
      l.setLexSlashStarComments(true);
      l.setUseBackslashEscapes(true);
      l.setIdStyle(JAVA_ID_STYLE);

      int tt;
      // The final end-of-input token is also printed before the loop stops.
      do {
        tt = l.getToken();
        System.err.println(l.getTokenLineNumber()+"\t"+l.getTokenPosition()+"\t"+l.getTokenString(tt));
        showToken(l, l.getTokenString(tt));
      } while (tt != EOF);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }

    System.exit(0);
  }

  static void showToken(Lexer l, String tt) {
    String ws = l.getWhiteSpaceBeforeToken();
    System.out.print(ws);
    System.out.print(tt);
    System.out.flush();
  }
}
