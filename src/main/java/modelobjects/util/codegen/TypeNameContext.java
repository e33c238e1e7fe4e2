/*
 * Resolves Java type names to Class objects from a context made of a local package, class imports
 * and package imports, looking classes up through FindClass.forName with classResolver.
 * resolveTypeName sends dotted names straight to that lookup and all others to
 * resolveUnqualifiedTypeName. That method tries primitives and void, then the local package, then
 * class imports in the order added, then package imports in the order added, and returns the first
 * hit or null. getChildren turns the same context into child elements for XmlWritable's XML
 * writer.
 */
package modelobjects.util.codegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import modelobjects.util.FindClass;
import modelobjects.util.XmlWritable;

public class TypeNameContext extends XmlWritable
{
    private PackageReference localPackage;
    private LinkedList classImports;
    private LinkedList packageImports;
    /**
     * Loader handed to every FindClass.forName call made during resolution.
     */
    private ClassLoader classResolver;
    
    
    public TypeNameContext()
    {
        // Default element name "SourceCodeInfo", resolving classes through this class's own
        // loader.
        this("SourceCodeInfo", TypeNameContext.class.getClassLoader());
    }
    


    public TypeNameContext(String xmlElementName, ClassLoader classResolver)
    {
        super(xmlElementName);
        // Creates the import lists before anything else, so the add methods and getters work on a
        // new instance.
        this.initializeInstance();
        this.setClassResolver(classResolver);
    }

    
    public Class resolveTypeName(String typeName)
    {
        //
        //  Unqualified names are resolved through the imports; fully-qualified ones directly.
        //
        if (typeName.indexOf('.') == -1)
        {
            return resolveUnqualifiedTypeName(typeName);
        }
        else
        {
            try
            {
                return FindClass.forName(typeName, false, classResolver);     // package-qualified class name
            }
            catch (ClassNotFoundException noSuchClass)
            {
                // A missing class yields null rather than an exception, matching an unresolved
                // unqualified name.
                return null;
            }
        }
    }
    

    public PackageReference getLocalPackage()
    {
        return localPackage;
    }
    
    
    public void setLocalPackage(PackageReference localPackage)
    {
        this.localPackage = localPackage;
    }
    
    
    /**
     * Returns a List of {@link ClassReference} objects.
     */
    public List getClassImports()
    {
        // Read-only view; additions go through addClassImport, and a view taken earlier still
        // reflects them.
        return Collections.unmodifiableList(this.classImports);
    }
    
    
    /**
     * Returns a List of {@link PackageReference} objects.
     */
    public List getPackageImports()
    {
        return Collections.unmodifiableList(this.packageImports);
    }
    
    
    public void addClassImport(ClassReference classReference)
    {
        // No duplicate check: the same import added twice is written twice and tried twice during
        // resolution.
        this.classImports.add(classReference);
    }
    
    
    public void addPackageImport(PackageReference packageReference)
    {
        this.packageImports.add(packageReference);
    }


    public ClassLoader getClassResolver()
    {
        return classResolver;
    }


    public void setClassResolver(ClassLoader classResolver)
    {
        this.classResolver = classResolver;
    }


    //-----------------------------------------------------------------------------------------
    // Overridden Method
    //-----------------------------------------------------------------------------------------

    
    public List getChildren()
    {
        List result = new ArrayList();
        if (localPackage != null)
        {
            // The local package is written as a separate SchemaPackage element carrying a name
            // attribute, ahead of the package imports and then the class imports.
            XmlWritable schemaPackageElement = XmlWritable.makeEmptyContentElement("SchemaPackage");
            schemaPackageElement.setAttribute("name", localPackage.getPackageName());
            result.add(schemaPackageElement);
        }
        if (packageImports != null)
        {
            result.addAll(packageImports);
        }
        if (classImports != null)
        {
            result.addAll(classImports);
        }
        return result;
    }
    
    
    //-----------------------------------------------------------------------------------------
    // Non-API Methods
    //-----------------------------------------------------------------------------------------
    
    
    private Class resolveUnqualifiedTypeName(String typeName)
    {
        // Primitives and void are matched first, so a name such as "int" never consults the
        // imports.
        if (typeName.equals("boolean"))
        {
            return boolean.class;
        }
        if (typeName.equals("int"))
        {
            return int.class;
        }
        if (typeName.equals("char"))
        {
            return char.class;
        }
        if (typeName.equals("byte"))
        {
            return byte.class;
        }
        if (typeName.equals("short"))
        {
            return short.class;
        }
        if (typeName.equals("long"))
        {
            return long.class;
        }
        if (typeName.equals("float"))
        {
            return float.class;
        }
        if (typeName.equals("double"))
        {
            return double.class;
        }
        if (typeName.equals("void"))
        {
            return void.class;
        }
        
        Class result = null;
        
        // The local package wins over explicit imports: with local package com.foo containing List
        // and an import of java.util.List, "List" resolves to com.foo.List.
        if (localPackage != null && ((result = findClass(localPackage, typeName)) != null))
        {
            return result;
        }

        Iterator classIter = classImports.iterator();
        while(classIter.hasNext())
        {
            ClassReference classRef = (ClassReference) classIter.next();
            // Matching is by the suffix "." + typeName, so an import of java.util.List matches
            // "List" but java.util.ArrayList does not.
            if (classRef.getClassName().endsWith("." + typeName))
            {
                try
                {
                    // If this lookup fails, the exception is swallowed and the loop continues with
                    // later class imports.
                    return FindClass.forName(classRef.getClassName(), false, classResolver);
                }
                catch (ClassNotFoundException e)
                {
                }
            }
        }
        
        Iterator pkgIter = packageImports.iterator();
        while(pkgIter.hasNext())
        {
            PackageReference pkgRef = (PackageReference) pkgIter.next();
            // The first package, in the order added, that contains the class wins.
            if ((result = findClass(pkgRef, typeName)) != null)
            {
                return result;
            }
        }
        // Nothing matched in any source, so the name is unresolved.
        return null;
    }

    
    private Class findClass(PackageReference pkgRef, String className)
    {
        // For example, package "java.util" and class "List" give "java.util.List".
        String qname = pkgRef.getPackageName() + '.' + className;
        try
        {
            return FindClass.forName(qname, false, classResolver);
        }
        catch (ClassNotFoundException nope)
        {
            return null;
        }
    }
    
    
    private void initializeInstance()
    {
        this.classImports = new LinkedList();
        this.packageImports = new LinkedList();
    }

}
