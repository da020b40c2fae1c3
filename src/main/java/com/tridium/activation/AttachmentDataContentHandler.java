/*
 * Serves attachment content: reading returns the source's raw stream, and writing copies a byte
 * array out.
 */
package com.tridium.activation;

import java.io.IOException;
import java.io.OutputStream;

public class AttachmentDataContentHandler implements DataContentHandler
{
	public Object getContent(DataSource ds) throws IOException
	{
		return ds.getInputStream();
	}

	public void writeTo(Object obj, String mimeType, OutputStream os)
	throws IOException
	{
		// The object must be a byte array, otherwise this cast fails.
		byte[] data = (byte[]) obj;
		os.write(data);
	}
}
