/*
 * Describes one remote method call by its name, declared parameter types and argument values, and
 * is carried inside a Request. Its toString gives the short signature that appears in request
 * descriptions.
 */
package com.calsatro.transport;

import java.io.Serializable;

public class RemoteStatement implements Serializable
{
	private static final long serialVersionUID = -1797197954808453526L;

	private String _methodName;
	private Class[] _paramTypes;
	private Object[] _params;
	
	public RemoteStatement(String i_methodName, Class[] i_paramTypes, Object[] i_params)
	{
		_methodName = i_methodName;
		_paramTypes = i_paramTypes;
		_params = i_params;
	}
	
	/**
	 * Drops the package prefix, so java.lang.String becomes String; a name without a dot, such as
	 * int, is returned as is.
	 */
	private static String getJustClassname(Class i_class)
	{
		String name = i_class.getName();
		int index = name.lastIndexOf('.');
		if(index == -1) return name;
		return name.substring(index + 1);
	}
	
	/**
	 * Produces text such as find(String, int); the parameter types must be non-null, and an empty
	 * array gives find().
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer(_methodName);
		buf.append("(");
		int num = _paramTypes.length;
		for(int i = 0; i < num; i++)
		{
			buf.append(getJustClassname(_paramTypes[i]));
			if(i < (num - 1))
			{
				buf.append(", ");
			}
		}
		buf.append(")");
		return new String(buf);
	}
	
	public String getMethodName()
	{
		return _methodName;
	}
	
	/**
	 * Returns the stored array itself, so changes the caller makes affect this statement.
	 */
	public Class[] getParamTypes()
	{
		return _paramTypes;
	}

	public Object[] getParams()
	{
		return _params;
	}
}
