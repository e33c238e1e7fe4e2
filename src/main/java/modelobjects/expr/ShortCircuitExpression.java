package modelobjects.expr;

import modelobjects.util.LexerTokenTypes;

/**
 * node w/in expression tree which represents a short-circuit logical
 * operator ("||" or "&&")
 */
class ShortCircuitExpression extends BinaryExpression implements LexerTokenTypes {

    
/**
 * create binary expression with given operator and operands
 */
ShortCircuitExpression(int operator, Expression operand1, Expression operand2) {
    super(operator,operand1,operand2);
}


protected Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
    // The left operand is always evaluated, the right one only when it decides the result. In
    // script mode the result is a Boolean, never the operand itself: "" || "x" gives TRUE.
    Boolean leftValue = canonicalBoolean(operand1.eval (rootObject, cvtr, rule), rule);

    switch(operator) {
    case TT_OROR: if(leftValue==Boolean.FALSE) // "||"
                   return canonicalBoolean(operand2.eval(rootObject,cvtr,rule),rule);
               else 
                   return leftValue;
    case TT_ANDAND: if(leftValue==Boolean.FALSE) // "&&"
                   return leftValue;
               else return canonicalBoolean(operand2.eval (rootObject, cvtr, rule), rule);
    default : throw new RuntimeException("unexpected operator in short-circuit expression: " + opName(operator)    );
    } //endswitch
}


/**
 * canonicalize any value to either Boolean.TRUE or Boolean.FALSE
 */
static Boolean canonicalBoolean (Object val, int rule) {
    // In script mode anything except null, FALSE and "" counts as true, including 0 and the string
    // "false".
    if (rule==JAVA_EVAL) {
        if (val instanceof Boolean)
            return asBoolean(((Boolean) val).booleanValue());
        else throw new RuntimeException ("non-boolean value: " + val);
    } else {
        // script evaluation: null, false and the empty string are false
        if (val==null || val.equals(Boolean.FALSE) || val.equals(""))
            return Boolean.FALSE;
        else return Boolean.TRUE;
    }
}
}
