/*
 * Gives each token kind a fixed negative code, so a caller can tell it from a single character,
 * whose char value is never negative; the codes come in blocks of ten by kind.
 */
package modelobjects.util;

/**
 * The token types returned by {@link Lexer#getToken()}. Any other character is returned as its
 * own (positive) value.
 */
public interface LexerTokenTypes {
  int EOF = -1;
  /** a line read by {@link Lexer#readCurrentLine()} */
  int LINE = -2;

  /**
   * Names and literals take -10 to -15; each code must stay distinct from every other constant
   * here, or two kinds could not be told apart.
   */
  int IDENTIFIER = -10;
  int DOUBLE_QUOTED_STRING = -11;
  int SINGLE_QUOTED_STRING = -12;
  int INTEGER = -13;
  int FLOAT = -14;
  int HEX_NUMBER = -15;

  /**
   * Two-character comparisons such as <= have codes of their own, apart from those of < and =.
   */
  int ASSIGN = -20;         // =
  int EQ = -21;             // ==
  int NE = -22;             // !=
  int LT = -23;             // <
  int GT = -24;             // >
  int LE = -25;             // <=
  int GE = -26;             // >=
  int LTGT = -27;           // <>

  int PLUS = -30;           // +
  int MINUS = -31;          // -
  int STAR = -32;           // *
  int SLASH = -33;          // /
  int SHIFT_LEFT = -34;     // <<
  int SHIFT_RIGHT = -35;    // >>

  int LPAREN = -40;         // (
  int RPAREN = -41;         // )
  int LBRACE = -42;         // {
  int RBRACE = -43;         // }
  int LBRACKET = -44;       // [
  int RBRACKET = -45;       // ]

  int DOT = -50;            // .
  int COMMA = -51;          // ,
  int COLON = -52;          // :
  int SEMICOLON = -53;      // ;
  int AT = -54;             // @
  int QUESTION = -55;       // ?
  int HASH = -56;           // #
  int PERCENT = -57;        // %
  int CARET = -58;          // ^
  int DOLLAR = -59;         // $

  /**
   * AND_AND and OR_OR are the doubled forms of AND and OR.
   */
  int AND = -60;            // &
  int OR = -61;             // |
  int AND_AND = -62;        // &&
  int OR_OR = -63;          // ||
  int NOT = -64;            // !
  int TILDE = -65;          // ~
}
