package com.pritavex.sdk.framework;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class QosServerParser
{
	private static String TAG = "TTQoSQT";

	/**
	 * Parses the QT server entries of the given array
	 * @param servers the JSON array of server objects
	 * @return the parsed servers, up to the first entry that failed to parse
	 */
	protected static ArrayList<QosServer> parseServers(JSONArray servers)
	{
		// An exception stops the loop, and the entries added so far are returned. A null array
		// throws at length() and gives an empty list.
		ArrayList<QosServer> qosServers = new ArrayList<QosServer>();

		JSONObject currObject;
		QosServer qosServer;

		try
		{
			// Every entry must be a JSON object; getJSONObject throws on any other type, which
			// ends the parse at that index.
			for (int i = 0; i < servers.length(); i++)
			{
				currObject = servers.getJSONObject(i);

				if (currObject == null) continue;

				// A missing key is not an error. Absent keys leave the text fields null and the
				// coordinates at the not-set value.
				qosServer = new QosServer();
				//server address or name
				if (currObject.has("server")) qosServer.setServer(currObject.getString("server"));
				else qosServer.setServer(null);

				//download throughput
				if (currObject.has("downloadThroughput")) qosServer.setDownloadThroughput(currObject.getString("downloadThroughput"));
				else qosServer.setDownloadThroughput(null);

				//upload throughput
				if (currObject.has("uploadThroughput")) qosServer.setUploadThroughput(currObject.getString("uploadThroughput"));
				else qosServer.setUploadThroughput(null);

				//latitude
				if (currObject.has("latitude")) qosServer.setLatitude(currObject.getDouble("latitude"));
				else qosServer.setLatitude(TUException.getNotSetValue());

				//longitude
				if (currObject.has("longitude")) qosServer.setLongitude(currObject.getDouble("longitude"));
				else qosServer.setLongitude(TUException.getNotSetValue());

				qosServers.add(qosServer);
			}
		}
		catch (Exception e)
		{
            Logger.log(LogLevel.WARNING.minCode, TAG, " JSONException getting QT server array: " + e.getLocalizedMessage(), e);
		}

		return qosServers;
	}

	/**
	 * Plain holder whose setters are private, so only code inside QosServerParser fills instances.
	 */
	public static class QosServer
	{
		private String server;
		private String downloadThroughput;
		private String uploadThroughput;
		/**
		 * These defaults match what parseServers sets for missing coordinates.
		 */
		private double latitude = TUException.getNotSetValue();
		private double longitude = TUException.getNotSetValue();

		protected QosServer() {}

		/**
		 * @return the server
		 */
		protected String getServer() { return server; }

		/**
		 * @param server
		 *            the server to set
		 */
		private void setServer(String server) { this.server = server; }

		/**
		 * @return the downloadThroughput
		 */
		protected String getDownloadThroughput() { return downloadThroughput; }

		/**
		 * @param downloadThroughput
		 *            the downloadThroughput to set
		 */
		private void setDownloadThroughput(String downloadThroughput) { this.downloadThroughput = downloadThroughput; }

		/**
		 * @return the uploadThroughput
		 */
		protected String getUploadThroughput() { return uploadThroughput; }

		/**
		 * @param uploadThroughput
		 *            the uploadThroughput to set
		 */
		private void setUploadThroughput(String uploadThroughput) { this.uploadThroughput = uploadThroughput; }

		/**
		 * @return the latitude
		 */
		protected double getLatitude() { return latitude; }

		/**
		 * @param latitude
		 *            the latitude to set
		 */
		private void setLatitude(double latitude) { this.latitude = latitude; }

		/**
		 * @return the longitude
		 */
		protected double getLongitude() { return longitude; }

		/**
		 * @param longitude
		 *            the longitude to set
		 */
		private void setLongitude(double longitude) { this.longitude = longitude; }

		@Override
		public String toString()
		{
			return "{\"server\": \""                + getServer()
				   + "\",\"downloadThroughput\": \""  + getDownloadThroughput()
				   + "\",\"uploadThroughput\": \""    + getUploadThroughput()
				   + "\",\"longitude\": "           + getLongitude()
				   + ",\"latitude\": "              + getLatitude() + "}";
		}
	}
}
