package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class MultipartUploader {

	private final String boundary;
	private final HttpURLConnection connection;
	private final OutputStream output;
	private final PrintWriter writer;

	/**
	* This constructor initializes a new HTTP POST request with content type "multipart/form-data".
	* @param url A {@code URL} object for a valid {@code http} or {@code https} URL. The request will perform a
	* {@code POST} operation on this resource.
	* @throws IOException
	*/
	public MultipartUploader(URL url)
		throws IOException {
		// creates a unique boundary based on time stamp
		this.boundary = "===" + System.currentTimeMillis() + "===";

		this.connection = (HttpURLConnection) url.openConnection();
		this.connection.setUseCaches(false);
		this.connection.setDoOutput(true); // indicates POST method
		this.connection.setDoInput(true);
		this.connection.setRequestProperty("Content-Type",
			"multipart/form-data; boundary=\"" + this.boundary + "\"");
		this.connection.setRequestProperty("User-Agent", "Talvitec");

		this.output = this.connection.getOutputStream();
		this.writer = new PrintWriter(new OutputStreamWriter(this.output), true);
	}

	/**
	 * Adds a file field to the request.
	 *
	 * @param filename
	 * @param content
	 * @throws IOException
	 */
	public final void addFile(String filename, String content) throws IOException {
		/*
		 * form poses as file in order to
		 * represent file element form using multipart/form boundary
		 */
		this.writer.append("--" + this.boundary).append("\r\n");
		this.writer.append("Content-Disposition: form-data; name=\"file\"; filename=\""
			+ filename + "\"")
			.append("\r\n"); // assuming only one file
		this.writer.append("Content-Type: " + java.util.Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(filename), "text/plain"))
			.append("\r\n");
		this.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		this.writer.append("\r\n");
		this.writer.flush();

		this.output.write(content.getBytes());
		this.output.flush(); // flush output stream buffer before writing to Print Writer's buffer
		this.writer.append("\r\n"); // file field data ends with a newline
		this.writer.flush();
	}

	/**
	 * Completes the request and receives response from the server.
	 *
	 * @return a list of Strings as response in case the server returned
	 * status OK, otherwise an exception is thrown.
	 * @throws IOException
	 */
	public final List finish()
		throws IOException {
		List response = new ArrayList();

		this.writer.append("--" + this.boundary + "--").append("\r\n");
		this.writer.close(); // close also connection's output stream

		// checks server's status code first
		int status = this.connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					response.add(line);
				}
			} finally {
				reader.close();
				this.connection.disconnect();
			}
		} else {
			this.connection.disconnect();
			throw new IOException("Server returned non-OK status: " + status);
		}

		return response;
	}
}
