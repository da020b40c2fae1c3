/*
 * Reads content from a data source and writes a typed object to a stream.
 */
package com.tridium.activation;

import java.io.IOException;
import java.io.OutputStream;

public interface DataContentHandler
{
	public Object getContent(DataSource ds)
	throws IOException;

	public void writeTo(Object obj, String mimeType, OutputStream os)
	throws IOException;
}
