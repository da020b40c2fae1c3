/*
 * Unchecked exception raised when a content type is null, empty or has no handler mapping.
 */
package com.tridium.activation;

public class UnsupportedDataTypeException extends RuntimeException
{
	public UnsupportedDataTypeException()
	{
	}

	public UnsupportedDataTypeException(String cause)
	{
		super(cause);
	}

	private static final long serialVersionUID = -4253896610692817904L;
}
