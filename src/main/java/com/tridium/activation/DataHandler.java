package com.tridium.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A DataHandler object provides access to a piece of data and
 * the ability to an operation on it.
 */
public class DataHandler
{
	/**
	 * Creates a DataHandler object for the DataSource
	 *
	 * @param ds The DataSource object encapsulating the data and type of the data
	 */
	public DataHandler(DataSource ds)
	{
		// The data comes from the source, so the object and its type stay null.
		dataSource = ds;
	}

	/**
	 * Creates a DataHandler object to encapsulate as object and its type
	 *
	 * @param obj The object that is the data
	 * @param mimeType The content type of the data
	 */
	public DataHandler(Object obj, String mimeType)
	{
		// Without a DataSource, getName, getInputStream and getOutputStream return null, and
		// writing goes through a content handler.
		object = obj;
		objectMimeType = mimeType;
	}

	/**
	 * Returns the DataSource object associated with this DataHandler object.
	 *
	 * @return The DataSource object
	 */
	public DataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Returns the name associated with the DataHandler object.
	 *
	 * @return The name of the dataSource associated with this DataHandler
	 */
	public String getName()
	{
		String result = null;
		if (dataSource != null)
		{
			result = dataSource.getName();
		}
		return result;
	}

	/**
	 * Returns the ContentType associated with the DataHandler object.
	 *
	 * @return The type of the data encapsulated
	 */
	public String getContentType()
	{
		String result = null;
		// A DataSource's type takes precedence over the type given with an object.
		if (dataSource != null)
		{
			result = dataSource.getContentType();
		}
		else
		{
			result = objectMimeType;
		}
		return result;
	}

	/**
	 * Returns an InputStream for the DataHandler object.
	 *
	 * @return The inputstream for the dataSource provided
	 * @throws IOException How the getInputStream of the DataSource is handled
	 */
	public InputStream getInputStream() throws IOException
	{
		InputStream ins = null;
		if (dataSource != null)
		{
			ins = dataSource.getInputStream();
		}
		return ins;
	}

	/**
	 * Writes the object to the OutputStream
	 *
	 * @param os The outputstream that the object will be written to
	 * @throws IOException Is thrown if the method could't complete relating to
	 *          problems with IO
	 */
	public void writeTo(OutputStream os) throws IOException
	{
		if (dataSource != null)
		{
			final byte[] data = new byte[8192];
			InputStream is = dataSource.getInputStream();
			int bytes_read;
			try
			{
				// Stops when read returns -1 at end of stream, and also on 0.
				while ((bytes_read = is.read(data)) > 0)
				{
					os.write(data, 0, bytes_read);
				}
			}
			finally
			{
				// Closes the source's stream even if writing fails; the caller's stream stays
				// open.
				is.close();
			}
		}
		else
		{
			// The handler is chosen from objectMimeType through TypeMapper.properties.
			DataContentHandler dch = getDataContentHandler();
			dch.writeTo(object, objectMimeType, os);
		}
	}

	/**
	 * Returns an OutputStream for the data.
	 *
	 * @return The outputstream for the dataSource provided
	 * @throws IOException Is thrown If the operation fails due to a problem
	 *          related to IO
	 */
	public OutputStream getOutputStream() throws IOException
	{
		OutputStream result = null;
		if (dataSource != null)
		{
			result = dataSource.getOutputStream();
		}

		return result;
	}

	/**
	 * DataHandler passes the getContent call to the data content handler and
	 * expects to get a data type Object as the result.If so the content hands
	 * over the data (DataSource)to the data content handler
	 *
	 * @return Object that is the result of the evaluation of the data
	 * @throws IOException Is thrown if operation fails due to a problem relating
	 *          to IO
	 */
	public Object getContent() throws IOException
	{
		Object result = null;
		// A held object is returned as is, without looking up a content handler.
		if (object != null)
		{
			result = object;
		}
		else
		{
			result = getDataContentHandler().getContent(getDataSource());
		}

		return result;
	}

	/*
	* Returns the DataContentHandler for the operation to be performed on the
	* data
	* @return The DataContentHandler that is required to act on the data
	*/
	private DataContentHandler getDataContentHandler()
	{
		// The handler is resolved once and cached; a failed lookup leaves it null, so the next
		// call tries again.
		if (dataContentHandler != null)
		{
			return dataContentHandler;
		}
		String type = getContentType();
		if (dataContentHandler == null)
		{
			try
			{
				dataContentHandler = initializeContentHandler(type);
			}
			catch (UnsupportedDataTypeException e)
			{
				// An unsupported type is logged and thrown on to the caller.
				log.log(Level.WARNING, "Data content handler was not found for the type of data referred");
				throw e;
			}
		}
		return dataContentHandler;
	}

	/**
	 * Properties file is fetched and based on the flavor of data the appropriate
	 * handler is returned
	 *
	 * @param flavor Type of data defining the type by which data has to be
	 *          evaluated
	 * @throws UnsupportedDataTypeException Is thrown if the flavor of data
	 *          that is entered is null or empty, or has no mapping
	 *
	 * @return The DataContentHandler to be used on the DataSource
	 */
	public DataContentHandler initializeContentHandler(String flavor) throws UnsupportedDataTypeException
	{
		if (flavor == null)
		{
			throw new UnsupportedDataTypeException("Flavor null is not supported ");
		}
		if (flavor.length() == 0)
		{
			throw new UnsupportedDataTypeException("Flavor " + flavor + " is not supported ");
		}
		// Lowercasing and dropping parameters make "Text/Plain; charset=UTF-8" look up as
		// "text/plain".
		flavor = flavor.toLowerCase();

		//Provided for the optional parameter in mime types.
		if (flavor.contains(";"))
		{
			flavor = flavor.substring(0, flavor.indexOf(';'));
		}
		Properties properties = new Properties();
		// Maps MIME types to handler class names from the classpath; a missing file or a read
		// failure leaves the lookup with what was loaded, and a read failure is logged.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/TypeMapper.properties"))
		{
			if (in != null)
			{
				properties.load(in);
			}
		}
		catch (IOException exp)
		{
			log.log(Level.WARNING, "IOException occurred while reading the TypeMapper file");
		}
		// A type without '/' gives separator -1, so the wildcard key becomes "*".
		int separator = flavor.indexOf('/');
		String subtype = flavor.substring(separator + 1);
		// The wildcard stands in only for a type with no mapping of its own.
		if (!subtype.equals("*") && properties.getProperty(flavor) == null)
		{
			String wildcard = flavor.substring(0, separator + 1) + "*";
			if (properties.getProperty(wildcard) != null)
			{
				flavor = wildcard;
			}
		}
		String className = properties.getProperty(flavor);
		if (className == null)
		{
			throw new UnsupportedDataTypeException("Flavor " + flavor + " is not supported ");
		}
		try
		{
			Class handlerClass = Class.forName(className);
			// The mapped class needs an accessible no-argument constructor.
			return (DataContentHandler) handlerClass.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			log.log(Level.WARNING, "class" + className + " not found");
		}
		catch (InstantiationException e)
		{
			log.log(Level.WARNING, "could not instantiate class " + className);
		}
		catch (IllegalAccessException e)
		{
			log.log(Level.WARNING, "Illegal Access Exception");
		}
		// Reached when the class cannot be loaded or created; the cause is only logged.
		return null;
	}

	private DataSource dataSource = null;

	private Object object = null;

	private String objectMimeType = null;

	private DataContentHandler dataContentHandler = null;

	Logger log = Logger.getLogger("DataHandler");
}
