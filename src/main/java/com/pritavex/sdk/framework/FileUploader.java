package com.pritavex.sdk.framework;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is pretty self explanatory as it just uploads files.
 */
class FileUploader {

	private static final String TAG = "TUUploadFile";

	/**
	 * This method will upload the files requested
	 *
	 * @param thisContext   This is the required context for several tasks
	 * @param deploymentKey This is the deployment key of this uploader
	 * @param report        This is a string of the report.
	 * @param file          This is the file that is being uploaded to the server
	 * @param errorLog      This is to determine the server upload location
	 * @return boolean                This is true if the file was uploaded successfully
	 */
	protected static boolean uploadFile(Context thisContext, String deploymentKey, String report, File file,
										boolean errorLog) {
		String url;
		ConfigSettings configSettings = ConfigSettingsProvider.getInstance(thisContext);
		if (errorLog) {
			url = configSettings.getErrorUploadUrl();
		} else {
			url = configSettings.getUploadUrl();
		}
		return uploadFileToUrl(thisContext, deploymentKey, report, file, url);
	}

	/**
	 * This method will upload the files requested
	 *
	 * @param thisContext   This is the required context for several tasks
	 * @param deploymentKey This is the deployment key of this uploader
	 * @param report        This is a string of the report.
	 * @param file          This is the file that is being uploaded to the server
	 * @param urlString     This is the destination of the file
	 * @return boolean                This is true if the file was uploaded successfully
	 */
	private static boolean uploadFileToUrl(Context thisContext, String deploymentKey, String report, File file,
										   String urlString) {

		// A path that is missing or is a directory fails here, before any connection is opened or
		// any identifier is looked up.
		if (!file.isFile()) {
			Logger.log(LogLevel.WARNING.minCode, TAG, "FileNotFound: " + file.getAbsolutePath() + " not found.",
					null);
			return false;
		}

		FileInputStream fileInputStream = null;
		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;

		// This is the holder is to keep track of if we executed completely or if we threw an exception.
		boolean completedIOoperations = false;
		try {

			// Creating URL to server.
			URL url = new URL(urlString);

			// Determine if the connection is https and if we should worry about SSL certificate.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection httpsTemp = (HttpsURLConnection) url.openConnection();
				// A custom socket factory is installed only when an upload certificate is
				// configured; otherwise the platform's default trust applies.
				if (CertificateVerifier.getUploadCertificate(thisContext) != null) {
					SSLSocketFactory factory = CertificateVerifier.createSslSocketFactory(thisContext);
					httpsTemp.setSSLSocketFactory(factory);
				}
				urlConnection = httpsTemp;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}

			// Initialize file Input stream
			fileInputStream = new FileInputStream(file);

			// get device id
			String deviceId = IdentifierProvider.getIdentifier(thisContext);
			// The second source is used only when the first returns null; the result is sent as
			// the deviceid field and passed to the hash.
			if (deviceId == null) {
				deviceId = DeviceIdUtil.getDeviceId(thisContext);
			}

			// initialize the boundary and two hyphens for file upload
			String boundary = "*****";
			String twoHyphens = "--";
			outputStream = doConnectionInit(urlConnection, deviceId, file.toString(), boundary, twoHyphens);

			// Create a buffer of maximum size
			int bytesAvailable = (file.length() > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) file.length();
			int maxBufferSize = 1024 * 1024;
			// The buffer holds the whole file length, capped at 1 MiB. For example, a 3 MiB file
			// gets a 1,048,576 byte buffer.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);

			// Later reads reuse this buffer but ask for at most 1 MiB. An empty file gives a
			// zero-length buffer, so no file bytes are written.
			byte[] buffer = new byte[bufferSize];
			//Read file
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			int totalBytesRead = 0;
			// The loop ends when a read returns -1 or 0, so a zero-length request also stops it.
			while (bytesRead > 0) {

				// The next size is taken before writing. When available() reports 0, the next read
				// asks for 0 bytes and the loop ends.
				int nextChunkSize = Math.min(fileInputStream.available(), maxBufferSize);

				// Only the bytes actually read are written, never the stale tail of the buffer.
				outputStream.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;

				bytesRead = fileInputStream.read(buffer, 0, nextChunkSize);
			}

			Logger.log(LogLevel.INFO.minCode, TAG, "File:" + file.getName() + "Id:" + deviceId, null);
			Logger.log(LogLevel.INFO.minCode, TAG, "Bytes written = " + totalBytesRead, null);

			//Write to the server
			doWriteToConnection(outputStream, twoHyphens, boundary, deviceId, deploymentKey, report, file);

			// This is set only after the file part and every form field have been written. Any
			// exception before this leaves it false and the method returns false.
			completedIOoperations = true;
		} catch (Exception e) {
			Logger.log(LogLevel.DEBUG.maxCode, TAG, "Upload file to server error: " + e.getMessage(), e);
		} finally {
			try {
				// Close streams
				if (fileInputStream != null) {
					fileInputStream.close();
				}

				// The output is flushed and closed before the response is requested, so the whole
				// body is sent first.
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (IOException e) {
				Logger.log(LogLevel.WARNING.maxCode, TAG, "IOException during cleanup: " + e.getMessage(), e);
			}
		}

		if (completedIOoperations) {
			// A non-200 status returns false. If reading the status throws, that also counts as
			// passing here, and the body check decides.
			if (!writeResponseToConnection(urlConnection)) {
				return false;
			}
		} else {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return false;
		}

		// Prepare to read the response from the server.
		// In order to know if upload was successful, parse response for 'Success'.
		// NOTE: It is good practise to flush and close both input and output streams before continue.
		try {
			return readResponseFromConnection(urlConnection);
		} catch (Exception ex) {
			Logger.log(LogLevel.WARNING.maxCode, TAG, "UploadIOException: " + ex.getMessage(), ex);
			return false;
		} finally {
			// This runs for success, failure and exceptions alike, so the connection is always
			// disconnected once the response is read.
			if (urlConnection != null) {
				try {
					// getInputStream can throw here, for example after an error status; that
					// exception is ignored so disconnect still runs.
					urlConnection.getInputStream().close();
				} catch (Exception ex) {
					// do nothing.
				}
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * This sets up our data upload. It prepares the connection and writes the header of the file part.
	 *
	 * @param urlConnection This is the connection to the server.
	 * @param deviceId      This is our devices ID
	 * @param fileName      The name of the file being uploaded.
	 * @param boundary      The multipart boundary.
	 * @param twoHyphens    The prefix written before each boundary.
	 * @return DataOutputStream     This does all the writing for us.
	 * @throws ProtocolException
	 * @throws IOException
	 */
	private static DataOutputStream doConnectionInit(HttpURLConnection urlConnection, String deviceId,
													 String fileName, final String boundary, final String twoHyphens) throws
			ProtocolException,
			IOException {
		// Allow Inputs & Outputs
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);

		// Enable POST method
		urlConnection.setRequestMethod("POST");

		// Add headers to connection
		urlConnection.setRequestProperty("Connection", "Keep-Alive");
		urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
		// This boundary must match the one written before every part in the body.
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		// setRequestProperty replaces the Keep-Alive value set above, so the request goes out with
		// Connection: close.
		urlConnection.setRequestProperty("Connection", "close");

		// getOutputStream connects, so every request property and the method must be set before
		// this call.
		DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
		// Every part starts with two hyphens plus the boundary, followed by CRLF.
		outputStream.writeBytes(twoHyphens + boundary + "\r\n");
		// The filename is the file's path as given by File.toString(), inserted as is.
		outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfilelocation\";filename=\"" +
				fileName + "\"" + "\r\n");
		// The blank line ends the part headers. The caller writes the raw file bytes straight
		// after it.
		outputStream.writeBytes("\r\n");

		return outputStream;
	}

	/**
	 * Writes the remaining multipart form fields after the file contents.
	 *
	 * @param outputStream  The stream the form is written to.
	 * @param twoHyphens    The prefix written before each boundary.
	 * @param boundary      The multipart boundary.
	 * @param deviceId      This is our devices ID
	 * @param deploymentKey This is the deployment key.
	 * @param report        This is the report string.
	 * @param file          This is the file that is being uploaded
	 * @throws IOException
	 */
	private static void doWriteToConnection(DataOutputStream outputStream, String twoHyphens, String boundary,
											String deviceId, String deploymentKey, String report, File file) throws
			IOException {
		//Set this up to finish writing the file
		outputStream.writeBytes("\r\n");
		// The CRLF written just before this ends the file content; each following field starts on
		// a new boundary line.
		outputStream.writeBytes(twoHyphens + boundary + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"deviceid\"" + "\r\n");
		outputStream.writeBytes("\r\n");
		// writeBytes keeps only the low eight bits of each char, so field values arrive unchanged
		// only if they are ASCII.
		outputStream.writeBytes(deviceId);
		//Write the deviceID to the server.
		outputStream.writeBytes("\r\n");
		outputStream.writeBytes(twoHyphens + boundary + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"deployment\"" + "\r\n");
		outputStream.writeBytes("\r\n");
		//Write the deployment Key to the server.
		outputStream.writeBytes(deploymentKey);
		outputStream.writeBytes("\r\n");
		outputStream.writeBytes(twoHyphens + boundary + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"report\"" + "\r\n");
		outputStream.writeBytes("\r\n");
		//Write the report to the server.
		outputStream.writeBytes(report);
		outputStream.writeBytes("\r\n");
		outputStream.writeBytes(twoHyphens + boundary + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"hash\"" + "\r\n");
		outputStream.writeBytes("\r\n");
		// The hash covers the same file, key and device id that are sent in the fields above.
		outputStream.writeBytes(FileHasher.computeHash(file, deploymentKey, deviceId));
		outputStream.writeBytes("\r\n");
		// The closing delimiter carries trailing hyphens and must be the last thing written.
		outputStream.writeBytes(twoHyphens + boundary + twoHyphens + "\r\n");
	}

	/**
	 * This gets the response code from the connection and logs it.
	 *
	 * @param urlConnection This is the connection we are using
	 * @return false if the server answered with a code other than 200
	 */
	private static boolean writeResponseToConnection(HttpURLConnection urlConnection) {
		try {
			int responseCode = urlConnection.getResponseCode();
			// Only exactly 200 counts as accepted; any other 2xx or 3xx code returns false.
			if (responseCode != 200) {
				urlConnection.getErrorStream().close();
				urlConnection.disconnect();
				return false;
			}
			Logger.log(LogLevel.INFO.minCode, TAG, "Server response: " + urlConnection.getResponseCode(), null);

		} catch (Exception e) {
			// An exception while reading the status is logged, and the method still returns true.
			Logger.log(LogLevel.WARNING.maxCode, TAG, "IOException: " + e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Reads the server response until a line containing "Success" is found.
	 *
	 * @param urlConnection This is the connection we are using
	 * @return true if the response reported success
	 */
	private static boolean readResponseFromConnection(HttpURLConnection urlConnection) throws IOException {
		boolean success = false;
		// The response body is decoded as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
		String line;

		while ((line = reader.readLine()) != null) {
			// This is a substring match on any line. It stops at the first match, and an empty
			// body returns false.
			if (line.contains("Success")) {
				success = true;
				break;
			}
		}
		reader.close();

		return success;
	}
}
