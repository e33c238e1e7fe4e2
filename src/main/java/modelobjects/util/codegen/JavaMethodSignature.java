/*
 * Holds the parts of a Java method declaration as plain mutable fields: the name, return type,
 * parameter declarations and thrown types. toString renders them as declaration text. Each part's
 * own toString supplies its text, so JavaTypeReference and ParameterDecl decide how types and
 * names read.
 */
package modelobjects.util.codegen;

public class JavaMethodSignature
{
    private String methodName;
    private JavaTypeReference returnType;
    /**
     * Either null or an empty array prints as an empty parameter list "()".
     */
    private ParameterDecl[] parameters;
    /**
     * Either null or an empty array leaves out the throws clause entirely.
     */
    private JavaTypeReference[] exceptions;
    
    
    public String getMethodName()
    {
        return methodName;
    }
    
    
    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }
    
    
    public JavaTypeReference getReturnType()
    {
        return returnType;
    }
    
    
    public void setReturnType(JavaTypeReference returnType)
    {
        this.returnType = returnType;
    }
    
    
    public ParameterDecl[] getParameters()
    {
        // The stored array itself is returned, so changing its elements changes what toString
        // prints.
        return parameters;
    }
    
    
    public void setParameters(ParameterDecl[] parameters)
    {
        this.parameters = parameters;
    }
    
    
    public JavaTypeReference[] getExceptions()
    {
        return exceptions;
    }
    
    
    public void setExceptions(JavaTypeReference[] exceptions)
    {
        this.exceptions = exceptions;
    }
    

    
    //-----------------------------------------------------------------------------------------
    // Java method signatures in string form
    //-----------------------------------------------------------------------------------------
    

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // The return type is dereferenced unconditionally, so it must be set before toString is
        // called, or a NullPointerException results.
        buf.append(getReturnType().toString());
        buf.append(" ");
        buf.append(getMethodName());
        buf.append("(");
        // For example, two parameters printing as "int count" and "String name" give "void m(int
        // count, String name)", assuming the return type prints as void.
        int numParams = (parameters == null ? 0 : parameters.length);
        for(int i=0; i<numParams; i++)
        {
            if (i>0)
            {
                buf.append(", ");
            }
            buf.append(parameters[i].toString());
        }
        buf.append(")");
        
        if (exceptions != null && exceptions.length>0)
        {
            // The clause goes on its own line, indented four spaces; with two exceptions A and B
            // the loop appends " A" and then ", B", giving "throws A, B".
            buf.append("\n    throws");
            for(int i=0; i<exceptions.length; i++)
            {
                buf.append(i==0 ? " " : ", ");
                buf.append(exceptions[i].toString());
            }
        }
        
        return buf.toString();
    }
    
    
    /**
     * Represents a parameter declaration.
     */
    public static class ParameterDecl
    {
        private String paramName;
        private JavaTypeReference paramType;
        
        public ParameterDecl()
        {
        }
        
        
        /**
         * Goes through the setters, so a subclass overriding them sees constructor values too.
         */
        public ParameterDecl(String paramName, JavaTypeReference paramType)
        {
            setParameterName(paramName);
            setParameterType(paramType);
        }
        
        
        public String getParameterName()
        {
            return paramName;
        }
        
        public void setParameterName(String paramName)
        {
            this.paramName = paramName;
        }
        
        
        public JavaTypeReference getParameterType()
        {
            return paramType;
        }
        
        public void setParameterType(JavaTypeReference paramType)
        {
            this.paramType = paramType;
        }
        
        
        public String toString()
        {
            // Renders type then name, e.g. "String name"; a null type throws, while a null name
            // prints as "null".
            return paramType.toString() + " " + paramName;
        }
    }
}
