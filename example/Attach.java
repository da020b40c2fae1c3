import com.tridium.activation.DataHandler;
import com.tridium.activation.DataSource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example caller: wraps FILE in a DataSource of its own and writes it to standard output, then
 * wraps the file's bytes with TYPE and writes them once more.
 * Usage: java -cp target/classes example/Attach.java FILE TYPE
 */
public class Attach
{
	/**
	 * Runs the example.
	 *
	 * @param args The file and its MIME type
	 * @throws IOException If the file cannot be read
	 */
	public static void main(String[] args) throws IOException
	{
		// Needs both arguments; with fewer, the array access throws before anything is printed.
		Path file = Path.of(args[0]);
		String type = args[1];
		DataHandler handler = new DataHandler(new DataSource()
		{
			public InputStream getInputStream() throws IOException
			{
				return new FileInputStream(file.toFile());
			}

			public OutputStream getOutputStream() throws IOException
			{
				return new FileOutputStream(file.toFile());
			}

			public String getContentType()
			{
				return type;
			}

			public String getName()
			{
				return file.getFileName().toString();
			}
		});
		System.out.println(handler.getName());
		System.out.println(handler.getContentType());
		// Streams the file through the anonymous source, which opens a new FileInputStream for
		// each call.
		handler.writeTo(System.out);
		// Same bytes again, this time through the handler registered for TYPE rather than the
		// source.
		new DataHandler(Files.readAllBytes(file), type).writeTo(System.out);
		System.out.flush();
	}
}
