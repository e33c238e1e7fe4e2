package modelobjects.util;

/**
 * The token types that {@link Lexer#getToken()} returns. A non-negative type is a character
 * that no other type covers, returned as its own char code.
 */
public interface LexerTokenTypes
{
    int TT_EOF = -1;
    int TT_LINE = -2;

    int TT_IDENTIFIER = -10;
    int TT_STRING_LITERAL = -11;
    int TT_CHAR_LITERAL = -12;
    int TT_INT_LITERAL = -13;
    int TT_FLOAT_LITERAL = -14;
    int TT_HEX_LITERAL = -15;

    int TT_ASSIGN = -20;
    int TT_EQ = -21;
    int TT_NE = -22;
    int TT_LT = -23;
    int TT_GT = -24;
    int TT_LE = -25;
    int TT_GE = -26;
    int TT_LTGT = -27;

    int TT_PLUS = -30;
    int TT_MINUS = -31;
    int TT_TIMES = -32;
    int TT_DIVIDE = -33;
    int TT_SHIFT_LEFT = -34;
    int TT_SHIFT_RIGHT = -35;

    int TT_LPAREN = -40;
    int TT_RPAREN = -41;
    int TT_LBRACE = -42;
    int TT_RBRACE = -43;
    int TT_LBRACKET = -44;
    int TT_RBRACKET = -45;

    int TT_DOT = -50;
    int TT_COMMA = -51;
    int TT_COLON = -52;
    int TT_SEMICOLON = -53;
    int TT_AT = -54;
    int TT_QUESTION = -55;
    int TT_HASH = -56;
    int TT_PERCENT = -57;
    int TT_CARET = -58;
    int TT_DOLLAR = -59;

    int TT_AND = -60;
    int TT_OR = -61;
    int TT_ANDAND = -62;
    int TT_OROR = -63;
    int TT_NOT = -64;
    int TT_TILDE = -65;
}
