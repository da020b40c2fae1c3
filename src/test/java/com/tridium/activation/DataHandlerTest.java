/*
 * Tests DataHandler in two modes. Built on a DataSource, it passes on the source's name, type and
 * streams. Built on an object, it returns the object and null for name and streams. The tests also
 * check that writeTo copies all of a source's bytes and closes its input, and that
 * initializeContentHandler rejects null, empty or unmapped types and resolves a wildcard. The last
 * test loads a fresh copy of the classes with its own TypeMapper.properties to show that an exact
 * type mapping is preferred over its wildcard.
 */
package com.tridium.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataHandlerTest
{
	/**
	 * An in-memory source that remembers the last streams it handed out and whether the input
	 * one was closed.
	 */
	private static class BytesSource implements DataSource
	{
		BytesSource(byte[] data, String type, String name)
		{
			this.data = data;
			this.type = type;
			this.name = name;
		}

		public InputStream getInputStream()
		{
			// Each call replaces the field, so identity checks only match the stream from the most
			// recent call.
			input = new ByteArrayInputStream(data)
			{
				@Override
				public void close()
				{
					// Only records the close; the flag is what the large-copy test reads.
					closed = true;
				}
			};
			return input;
		}

		public OutputStream getOutputStream()
		{
			output = new ByteArrayOutputStream();
			return output;
		}

		public String getContentType()
		{
			return type;
		}

		public String getName()
		{
			return name;
		}

		private final byte[] data;

		private final String type;

		private final String name;

		InputStream input;

		OutputStream output;

		boolean closed;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sourceHandlerHandsOnTheSource() throws Exception
	{
		BytesSource source = new BytesSource(new byte[] { 1 }, "image/png", "a.png");
		DataHandler handler = new DataHandler(source);
		assertEquals("a.png", handler.getName());
		assertEquals("image/png", handler.getContentType());
		// Java evaluates the arguments left to right, so the handler call runs first and
		// source.input is set before it is read.
		assertSame(handler.getInputStream(), source.input);
		assertSame(handler.getOutputStream(), source.output);
		assertSame(source, handler.getDataSource());
	}

	@Test
	public void objectHandlerGivesItsTypeAndObject() throws Exception
	{
		Object object = new Object();
		DataHandler handler = new DataHandler(object, "application/x-thing");
		assertEquals("application/x-thing", handler.getContentType());
		assertSame(object, handler.getContent());
		assertNull(handler.getName());
		assertNull(handler.getInputStream());
		assertNull(handler.getOutputStream());
	}

	@Test
	public void writeToCopiesAWholeLargeSourceAndClosesIt() throws Exception
	{
		// That is 16484 bytes, two 8192-byte blocks plus 100, so a copy that stops after one or
		// two such blocks fails the comparison.
		byte[] data = new byte[8192 * 2 + 100];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) i;
		}
		BytesSource source = new BytesSource(data, "application/octet-stream", "big.bin");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataHandler(source).writeTo(out);
		assertArrayEquals(data, out.toByteArray());
		assertTrue(source.closed);
	}

	@Test
	public void nullEmptyOrUnmappedTypeIsUnsupported()
	{
		// The handler's own type plays no part here; only the argument to initializeContentHandler
		// is tested.
		DataHandler handler = new DataHandler(new byte[0], "text/plain");
		for (String type : new String[] { null, "", "x-foo/bar" })
		{
			try
			{
				handler.initializeContentHandler(type);
				// fail throws an AssertionError, which the catch below does not take, so a call
				// that returns fails the test.
				fail("no exception for " + type);
			}
			catch (UnsupportedDataTypeException expected)
			{
			}
		}
	}

	@Test
	public void writeToWritesAnObjectThroughTheHandlerForItsType() throws Exception
	{
		byte[] data = "hello".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The type is mixed case and carries a parameter, yet a handler must still be found and
		// write the bytes unchanged.
		new DataHandler(data, "Text/Plain; charset=UTF-8").writeTo(out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void getContentOfASourceIsItsInputStream() throws Exception
	{
		BytesSource source = new BytesSource(new byte[] { 1 }, "text/plain", "a.txt");
		Object content = new DataHandler(source).getContent();
		// For a source-backed handler the content is the stream from the source's getInputStream.
		assertSame(source.input, content);
	}

	@Test
	public void wildcardTypeFindsTheAttachmentHandler()
	{
		DataHandler handler = new DataHandler(new byte[0], "text/*");
		assertTrue(handler.initializeContentHandler("text/*") instanceof AttachmentDataContentHandler);
	}

	@Test
	public void exactMappingWinsOverItsWildcard() throws Exception
	{
		// A fresh copy of the classes that finds this mapping file first.
		File meta = folder.newFolder("META-INF");
		// If the wildcard line were used, the result would be of class Missing and not the class
		// asserted below.
		Files.write(new File(meta, "TypeMapper.properties").toPath(), ("text/*=com.tridium.activation.Missing\n"
			+ "text/plain=com.tridium.activation.AttachmentDataContentHandler\n").getBytes(StandardCharsets.UTF_8));
		URL classes = DataHandler.class.getProtectionDomain().getCodeSource().getLocation();
		// The temporary folder comes first, so its mapping file is found before the one in the
		// classes. The platform parent makes this loader define DataHandler again instead of
		// handing back the test's copy.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL(), classes },
			ClassLoader.getPlatformClassLoader()))
		{
			Class<?> handlerClass = loader.loadClass(DataHandler.class.getName());
			// Reflection is needed because this DataHandler class is not the one the test compiled
			// against.
			Object handler = handlerClass.getConstructor(Object.class, String.class).newInstance(null, null);
			Object dch = handlerClass.getMethod("initializeContentHandler", String.class).invoke(handler, "text/plain");
			assertNotNull(dch);
			// The classes are compared by name, since dch's class comes from the other loader and
			// would not be equal to the test's copy.
			assertEquals(AttachmentDataContentHandler.class.getName(), dch.getClass().getName());
		}
	}
}
