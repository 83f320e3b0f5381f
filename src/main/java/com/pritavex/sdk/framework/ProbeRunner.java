/*
 * Measures upload and download throughput over HTTP or HTTPS, reports the results in Bundles and
 * broadcasts them. An upload writes pregenerated random chunks with a PUT, and a download reads a
 * GET response until the end of the stream. Both compare TrafficStats byte counters taken before
 * and after the transfer, using either the app's own counters or the device-wide ones. In
 * continuous mode, every sample interval produces an interim rate, and the test may return early
 * once successive interval byte counts stay within a variance threshold enough times in a row. The
 * static counters and stability state are shared by all calls in the process, so concurrent tests
 * would overwrite each other's values.
 */
package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Stateless apart from the static measurement fields below, which the test methods and the compute
 * helpers read and write in turn; the lint suppression covers platform calls made here.
 */
@SuppressLint("NewApi")
class ProbeRunner {
	
	private final static String LOG_TAG = "TTQoSFileIO";

	//Received bytes at the start of the current download measurement
	private static long downloadStartRxBytes=0;
	//Transmitted bytes at the start of the current upload measurement
	private static long uploadStartTxBytes=0;
	
	//Latest received bytes of the download
	private static long downloadCurrentRxBytes=0;
	//Latest transmitted bytes of the upload
	private static long uploadCurrentTxBytes=0;
	
	//Last DL byte count used for the stability check
	private static double previousDownloadBytes=0;
	//Last UL byte count used for the stability check
	private static double previousUploadBytes=0;
	
	//nanoTime at which the last UL sample was taken
	private static long uploadLastSampleNanos=Long.MIN_VALUE;
	
	//UL Counter
	private static int uploadStableCount=0;
	
	//DL Counter
	private static int downloadStableCount=0;
	
	//Random Data
	private static Random randomData = new Random();
	
	/**
	 * Uploads fileSize bytes in 1024-byte chunks and returns kilobits per second computed from the
	 * transmit counter delta. It returns null when cancelled and a bundle with not-set values on
	 * timeout, error or a non-200 response. In continuous mode it may return earlier with a stable
	 * interim result.
	 */
	static Bundle uploadTest(int fileSize, String URLString, Context thisContext, int uploadTestTimeoutInMilis, boolean isContinuous) 
	{
		// Defaults are written first, so every early return hands back a bundle whose throughput
		// and bytes read as not set.
		Bundle b = new Bundle();
		b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
		b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		b.putString(DefaultSettings.uploadHostKey(), "");
		b.putString(DefaultSettings.uploadIpKey(), "");
		
		// Cleared again in the finally block, so the flag also drops on exceptions and early
		// returns.
		NetworkState.setRunning(true);

		DataOutputStream outToServer = null;
		HttpURLConnection urlConn = null;
		
		try 
		{	
			int appUid = UtilityFunctions.getAppUid(thisContext);
			
			int netStatType = getNetworkStatType(appUid);
			
			// A uid of 0 forces the device-wide counters, which also skips the "no counters" exit
			// below even if the probe found none.
			if(appUid==0) //uid 0: use the device-wide counters
				netStatType = 2;
			
			// Without a byte counter no rate can be derived, so the test stops before opening any
			// connection.
			if(netStatType==3) //No usable traffic counters
			{
				return b;
			}
			
			// Clears the value left by a previous test, since computeUploadResult copies it into
			// uploadStartTxBytes.
			uploadCurrentTxBytes = 0;
			
			URL url = new URL(URLString);
			b.putString(DefaultSettings.uploadHostKey(), url.getHost());
			// Resolving the IP is informational only; a failure is logged and the upload still
			// runs, with the IP left empty.
			try {
				InetAddress address = InetAddress.getByName(url.getHost());
				b.putString(DefaultSettings.uploadIpKey(), address.getHostAddress());
			} catch(Exception e) {
				Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "Network resolution failed:1", e);
			}
			
			URLConnection urlc = url.openConnection();
			
			if(urlc instanceof HttpsURLConnection) // secured connection
			{
				// Passing null key and trust managers to init selects the platform defaults, so
				// only the socket factory changes.
				SSLContext sslc = SSLContext.getInstance("TLS");
				sslc.init(null, null, new SecureRandom());
				((HttpsURLConnection) urlc).setSSLSocketFactory(sslc.getSocketFactory());
				urlConn = (HttpsURLConnection) urlc;
			}
			else
			{
				urlConn = (HttpURLConnection) urlc;
			}
				
			// Content-Length and fixed-length streaming both declare fileSize, so the body is
			// streamed as written instead of being buffered whole before sending.
			urlConn.setDoOutput(true);//Add Output flag
			urlConn.setRequestMethod("PUT");//Specifiy put
			urlConn.setRequestProperty("Content-Type", "text/plain");//Specify content type
			urlConn.setRequestProperty("Content-Length",String.valueOf(fileSize));//Specify data length
			urlConn.setFixedLengthStreamingMode(fileSize);
			urlConn.setConnectTimeout(NetworkState.getConnectTimeout());
			urlConn.setReadTimeout(NetworkState.getReadTimeout());
			
			// Integer division: a fileSize of 1,048,576 gives 1024 chunks of 1024 bytes. All
			// chunks are filled before timing starts, so generating random data does not count
			// against the measured rate.
			int chunks = (fileSize)/1024;
			
			byte[][] data = new byte[chunks][1024];
			
			for (int i = 0; i < chunks; i++)
	        {
				byte[] iData = new byte[1024];
				randomData.nextBytes(iData);
	            data[i]=iData;
	        }

			int rValue;
			
			long beforeTime;
			long afterTime;
			
			double bandwidth;
			
			long beginTX = 0;
			long endTX = 0;
			
			int remainingBytes = 0;
			
			double TXBandwidth=0;
			
			// Baseline transmit count; if the counter reports not set, the default bundle is
			// returned without sending anything.
			beginTX = getTxBytes(netStatType, appUid);
			if(beginTX == TUException.getNotSetValue())
				return b;
			else
			{
				long startTime = System.currentTimeMillis();
				uploadStartTxBytes = beginTX;
				// Absolute wall-clock deadline, extended by the configured extra time when the
				// device is on a mobile network.
				long endTime = startTime + uploadTestTimeoutInMilis;
				if (ConnectionInformation.isOnMobile(DefaultSettings.getContext()))
					endTime += DefaultSettings.getExtraTimeoutMillis();
				
				outToServer = new DataOutputStream (urlConn.getOutputStream());
		        
				remainingBytes = fileSize;
				
				rValue = 0;
				
				// Elapsed time uses nanoTime, which is monotonic, while the deadline and sampling
				// checks use wall-clock milliseconds.
				beforeTime = System.nanoTime();
				
				long lastSampleTime = startTime;

	        	long sampleTime = 0;

				outerloop:
		        while(remainingBytes > 0 )
				{
					// Taken before the write, so the interval and minimum-duration checks below
					// see the time at which this chunk started.
					sampleTime = System.currentTimeMillis();
					
		        	outToServer.write(data[rValue++], 0,1024);
			        
					remainingBytes -= 1024; //decrease remaining bytes
					
		        	// The deadline is checked only after a whole chunk is written, so a single
		        	// blocked write can overshoot it until the socket timeouts fire.
		        	if (System.currentTimeMillis() >= endTime || NetworkState.isCancelled()) // timed out or cancelled
		        	{
		        		if (NetworkState.isCancelled()) 
		        		{
		        			outToServer.flush();
		        			outToServer.close();
		        			// Cancellation returns null rather than a bundle, letting callers tell
		        			// a cancel apart from a timeout.
		        			return null;
		        		}
		        		b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
		        		b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		        		outToServer.flush();
		        		outToServer.close();
		        		Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP was canceled due to TIMEOUT", null);
		        		return b;
		        	}
					
		        	// A non-continuous run simply sends every chunk and measures once at the end.
		        	if (!isContinuous) 
					{
		        		continue outerloop;
					}
					else if (sampleTime-lastSampleTime >= NetworkState.getSampleIntervalMillis())
					{
						// Reached only when at least one sample interval has passed since the last
						// sample.
						afterTime = System.nanoTime();
						
						// Always writes the interval rate into b, even when it returns null, so b
						// holds the latest interim value.
						Bundle stableResult = computeUploadResult(beforeTime, afterTime, netStatType, appUid, b, fileSize);
						
						// Rebases the counter so the next sample measures only the bytes sent
						// during its own interval.
						uploadStartTxBytes = uploadCurrentTxBytes;
						
						// only accept a stable result after the minimum duration
						if ((sampleTime - startTime) >= NetworkState.getMinDurationMillis()) 
						{
							if (stableResult != null) {
								return stableResult;
							}
						}
						
						// Read after the computation, so the time spent computing is not counted
						// in the next interval.
						lastSampleTime = System.currentTimeMillis();
					}			        	
				}
					
				// Stopped before flush and close, so the time to drain the final buffered bytes is
				// not included.
				afterTime = System.nanoTime();

				outToServer.flush();
				outToServer.close();
				
				// Final count over the whole transfer, from beginTX, independent of the
				// per-interval rebasing done in continuous mode.
				endTX = getTxBytes(netStatType, appUid);
				uploadCurrentTxBytes = endTX;
				if(endTX == TUException.getNotSetValue())
					return b;
						
				bandwidth = ((uploadCurrentTxBytes-beginTX)/1000.00);
				
				double difTime = ((afterTime - beforeTime)/1000000000.00);

		        // Reading the status code completes the exchange; any status other than 200
		        // discards the measured rate.
		        int responseCode = urlConn.getResponseCode();
		        
		        if(responseCode != 200)
		        {
		        	b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
			        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			        urlConn.getErrorStream().close();
		        }
		        else if((bandwidth/difTime)<=0)
		        {
		        	// A zero or negative counter delta gives no usable rate.
		        	b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
			        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		        	urlConn.getInputStream().close();
		        }
		        else
		        {
			        // Multiplying kilobytes per second by 8 gives kilobits per second; the bytes
			        // field reports the requested size, not the counter delta.
			        TXBandwidth = (((bandwidth/difTime)* 8));
			        b.putDouble(DefaultSettings.uploadThroughputKey(), TXBandwidth);
			        b.putDouble(DefaultSettings.uploadBytesKey(), fileSize);
		        	urlConn.getInputStream().close();
		        }			        
			}//else
		} //try
		catch (SocketTimeoutException e)
		{
			// All failures end with the same not-set values and differ only in the logged message.
			b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
            b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#1", e);
		}
		catch (MalformedURLException e)
		{
            b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
            b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#2", e);
		} 
		catch (UnknownHostException e)
		{
	        b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
	        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
	        Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#3", e);
		}
		catch (Exception e)
		{
	        b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
	        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
	        Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#4", e);
		}
		finally
		{
			// Runs on every path, including the early returns inside the loop that have already
			// closed the stream; closing it a second time is harmless for these streams.
			NetworkState.setRunning(false);
			if (outToServer != null) 
            {
                try 
                {
                	outToServer.flush();
                	outToServer.close();
                } catch (IOException e) 
                {
                    Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "UL TP Error#7", e);
                }
            }
		}	
		
		// Reached after a full measurement or after a caught exception.
		return b;
	}
	
	/**
	 * Same flow as the 1024-byte overload, but with a caller-chosen chunk size. A byteArraySize of
	 * 0 raises an ArithmeticException that the generic catch turns into not-set values.
	 */
	static Bundle uploadTest(int fileSize, String URLString, Context thisContext, int uploadTestTimeoutInMilis, boolean isContinuous, int byteArraySize) 
	{
		Bundle b = new Bundle();
		b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
		b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		b.putString(DefaultSettings.uploadHostKey(), "");
		b.putString(DefaultSettings.uploadIpKey(), "");
		
		NetworkState.setRunning(true);

		DataOutputStream outToServer = null;
		HttpURLConnection urlConn = null;
		
		try 
		{	
			int appUid = UtilityFunctions.getAppUid(thisContext);
			
			int netStatType = getNetworkStatType(appUid);
			
			if (appUid == 0) //uid 0: use the device-wide counters
			{
				netStatType = 2;
			}
			
			if (netStatType == 3) //No usable traffic counters
			{
				return b;
			}
			
			uploadCurrentTxBytes = 0;
			
			URL url = new URL(URLString);
			b.putString(DefaultSettings.uploadHostKey(), url.getHost());
			try {
				InetAddress address = InetAddress.getByName(url.getHost());
				b.putString(DefaultSettings.uploadIpKey(), address.getHostAddress());
			} catch(Exception e) {
				Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "Network resolution failed:1", e);
			}
			
			URLConnection urlc = url.openConnection();
			
			if(urlc instanceof HttpsURLConnection) // secured connection
			{
				SSLContext sslc = SSLContext.getInstance("TLS");
				sslc.init(null, null, new SecureRandom());
				((HttpsURLConnection) urlc).setSSLSocketFactory(sslc.getSocketFactory());
				urlConn = (HttpsURLConnection) urlc;
			}
			else
			{
				urlConn = (HttpURLConnection) urlc;
			}
				
			urlConn.setDoOutput(true);//Add Output flag
			urlConn.setRequestMethod("PUT");//Specifiy put
			urlConn.setRequestProperty("Content-Type", "text/plain");//Specify content type
			urlConn.setRequestProperty("Content-Length",String.valueOf(fileSize));//Specify data length
			urlConn.setFixedLengthStreamingMode(fileSize);
			urlConn.setConnectTimeout(NetworkState.getConnectTimeout());
			urlConn.setReadTimeout(NetworkState.getReadTimeout());
			
			// For example, a fileSize of 1,000,000 and a byteArraySize of 4000 give 250 chunks.
			int chunks = (fileSize)/byteArraySize;

			byte[][] data = new byte[chunks][byteArraySize];
			
			for (int i = 0; i < chunks; i++)
	        {
				byte[] iData = new byte[byteArraySize];
				randomData.nextBytes(iData);
	            data[i]=iData;
	        }

			int rValue;
			
			long beforeTime;
			long afterTime;
			
			double bandwidth;
			
			long beginTX = 0;
			long endTX = 0;
			
			int remainingBytes = 0;
			
			double TXBandwidth=0;
			
			beginTX = getTxBytes(netStatType, appUid);
			if(beginTX == TUException.getNotSetValue())
				return b;
			else
			{
				long startTime = System.currentTimeMillis();
				uploadStartTxBytes = beginTX;
				long endTime = startTime + uploadTestTimeoutInMilis;
				if (ConnectionInformation.isOnMobile(DefaultSettings.getContext()))
					endTime += DefaultSettings.getExtraTimeoutMillis();
				
				outToServer = new DataOutputStream (urlConn.getOutputStream());
		        
				remainingBytes = fileSize;
				
				rValue = 0;
				
				beforeTime = System.nanoTime();
				
				long lastSampleTime = startTime;

	        	long sampleTime = 0;

				outerloop:
		        while(remainingBytes > 0 )
				{
					sampleTime = System.currentTimeMillis();
					
		        	// Every write sends one full chunk, so remainingBytes decreases by
		        	// byteArraySize each time.
		        	outToServer.write(data[rValue++], 0,byteArraySize);
			        
					remainingBytes -= byteArraySize; //decrease remaining bytes
					
		        	if (System.currentTimeMillis() >= endTime || NetworkState.isCancelled()) // timed out or cancelled
		        	{
		        		if (NetworkState.isCancelled()) 
		        		{
		        			outToServer.flush();
		        			outToServer.close();
		        			return null;
		        		}
		        		b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
		        		b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		        		outToServer.flush();
		        		outToServer.close();
		        		Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP was canceled due to TIMEOUT", null);
		        		return b;
		        	}
					
		        	if (!isContinuous) 
					{
		        		continue outerloop;
					}
					else if (sampleTime-lastSampleTime >= NetworkState.getSampleIntervalMillis())
					{
						afterTime = System.nanoTime();
						
						Bundle stableResult = computeUploadResult(beforeTime, afterTime, netStatType, appUid, b, fileSize);
						
						uploadStartTxBytes = uploadCurrentTxBytes;
						
						// only accept a stable result after the minimum duration
						if ((sampleTime - startTime) >= NetworkState.getMinDurationMillis()) 
						{
							if (stableResult != null) {
								return stableResult;
							}
						}
						
						lastSampleTime = System.currentTimeMillis();
					}			        	
				}
					
				afterTime = System.nanoTime();

				outToServer.flush();
				outToServer.close();
				
				endTX = getTxBytes(netStatType, appUid);
				uploadCurrentTxBytes = endTX;
				if(endTX == TUException.getNotSetValue())
					return b;
						
				bandwidth = ((uploadCurrentTxBytes-beginTX)/1000.00);
				
				double difTime = ((afterTime - beforeTime)/1000000000.00);

		        int responseCode = urlConn.getResponseCode();
		        
		        if(responseCode != 200)
		        {
		        	b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
			        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			        urlConn.getErrorStream().close();
		        }
		        else if((bandwidth/difTime)<=0)
		        {
		        	b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
			        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
		        	urlConn.getInputStream().close();
		        }
		        else
		        {
			        TXBandwidth = (((bandwidth/difTime)* 8));
			        b.putDouble(DefaultSettings.uploadThroughputKey(), TXBandwidth);
			        b.putDouble(DefaultSettings.uploadBytesKey(), fileSize);
		        	urlConn.getInputStream().close();
		        }			        
			}//else
		} //try
		catch (SocketTimeoutException e)
		{
			b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
            b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#1", e);
		}
		catch (MalformedURLException e)
		{
            b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
            b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
			Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#2", e);
		} 
		catch (UnknownHostException e)
		{
	        b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
	        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
	        Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#3", e);
		}
		catch (Exception e)
		{
	        b.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
	        b.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
	        Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#4", e);
		}
		finally
		{
			NetworkState.setRunning(false);
			// Unlike the other overload, the stream is closed here without an explicit flush
			// first.
			if (outToServer != null) 
            {
                try 
                {
                	outToServer.close();
                } catch (IOException e) 
                {
                    Logger.log(LogLevel.INFO.minCode, LOG_TAG, "UL TP Error#7", e);
                }
            }
		}	
		
		return b;
	}
	
	/**
	 * extracted method from continuous run - computes and inserts the up link throughput in a coherent manner to the bundle
	 * @param startTime the sending start time
	 * @param endTime the sending end time
	 * @param useStat the net stat type being used
	 * @param uid the UID for this application
	 * @param uploadResults the bundle being fill-in or altered for further processing
	 * @param bytesToSend the size of the upload
	 * @return the bundle once the result is stable, otherwise null
	 */
	private static Bundle computeUploadResult(long startTime, long endTime, int useStat, int uid, Bundle uploadResults, int bytesToSend) {
		// Stored in the shared field, so the caller can rebase uploadStartTxBytes to this reading
		// right afterwards.
		uploadCurrentTxBytes = getTxBytes(useStat, uid);
		
		// If the counter is unavailable, the bundle comes back unchanged and non-null, which the
		// caller accepts as a result once the minimum duration has passed.
		if(uploadCurrentTxBytes != TUException.getNotSetValue())
	    {
	        // Bytes sent since the last rebase, which is one sample interval in continuous mode.
	        double ul = uploadCurrentTxBytes - uploadStartTxBytes;
	    	double _bandwidth = ul/1000.00;
	    	
	        // The interval starts at the later of the test start and the previous sample, so after
	        // the first sample only the latest interval is timed. For example, a start of 0 ns, a
	        // previous sample at 3e9 ns and now at 5e9 ns give 2 seconds.
	        long intervalStart = Math.max(startTime, uploadLastSampleNanos);
	        uploadLastSampleNanos = endTime;
	        double difTime = ((endTime - intervalStart)/1000000000.00);

			// Zero or negative traffic resets the stability run and leaves not-set values in the
			// bundle; the bundle is still returned, not null.
			if((_bandwidth/difTime) <= 0) 
			{
				uploadResults.putDouble(DefaultSettings.uploadThroughputKey(), DefaultSettings.getNotSetDouble());
				uploadResults.putDouble(DefaultSettings.uploadBytesKey(), DefaultSettings.getNotSetDouble());
				uploadStableCount = 0;
		        Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "UL TP Error#8", null);
			} 
			else 
			{
				// Example: 1,000,000 bytes in 2 seconds gives 1000 / 2 * 8 = 4000 kbit/s.
				double TXBandwidth = (((_bandwidth/difTime)* 8));
				uploadResults.putDouble(DefaultSettings.uploadThroughputKey(), TXBandwidth); 
		        uploadResults.putDouble(DefaultSettings.uploadBytesKey(), bytesToSend);
		        // Relative change against the previous interval: 480,000 bytes after 500,000 gives
		        // 100 * (480,000 - 500,000) / 480,000, about -4.2, and 4.2% after abs.
		        double changePercent = 100.00 * (ul - previousUploadBytes) / ul;
		        previousUploadBytes = ul;
		        changePercent = Math.abs(changePercent);
        		
        		// A change within the threshold counts toward stability; anything larger starts
        		// the count over.
        		if (changePercent <= NetworkState.getVarianceThreshold())
        		{
	        		// Null is returned until the required number of consecutive stable samples is
	        		// reached; at that point the filled bundle is returned.
	        		if (++uploadStableCount < NetworkState.getStableCountRequired()) 
	        		{
	        			uploadResults = null;
	        		}
        		}
        		else
        		{
        			uploadStableCount = 0;
        			uploadResults = null;
        		}
			}
	    }
		
		// Either the caller's bundle, now updated, or null while the rate is not yet stable.
		return uploadResults;
	}	
	
	/**
	 * Downloads the URL until the end of the stream and returns kilobits per second. It returns
	 * null when cancelled and not-set values on timeout or error; in continuous mode it may return
	 * a stable interim result early. Unlike the upload, it does not touch the running flag.
	 */
	public static Bundle downloadTest(Context thisContext, String urlString, long timeoutDurationInMilis, boolean isContinuous) 
	{
		Bundle b = new Bundle();
		b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
		b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		b.putString(DefaultSettings.downloadHostKey(), "");
		b.putString(DefaultSettings.downloadIpKey(), "");
		
		// The uid and counter choice follow the same rules as in the upload.
		int appUid = UtilityFunctions.getAppUid(thisContext);
		
		int netStatType = getNetworkStatType(appUid);
		
		if(appUid==0) //uid 0: use the device-wide counters
			netStatType = 2;
		
		if(netStatType==3)
		{
			return b;
		}
		
		// Clears the value left by a previous test, since interval sampling copies it into
		// downloadStartRxBytes.
		downloadCurrentRxBytes = 0;
	    
	    InputStream in = null; 
		
		try 
		{
			URL url = new URL(urlString);
			b.putString(DefaultSettings.downloadHostKey(), url.getHost());
			try {
				InetAddress address = InetAddress.getByName(url.getHost());
				b.putString(DefaultSettings.downloadIpKey(), address.getHostAddress());
			} catch(Exception e) {
				Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "Network resolution failed:2", e);
			}
			
			// The connection is used as a plain URLConnection, so the default GET is issued when
			// getInputStream is called.
			URLConnection urlConnection = url.openConnection();
			
			if(urlConnection instanceof HttpsURLConnection) // secured connection
			{
				SSLContext sslc = SSLContext.getInstance("TLS");
				sslc.init(null, null, new SecureRandom());
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslc.getSocketFactory());
			}

	        // Download-specific timeouts, separate from the upload ones.
	        urlConnection.setConnectTimeout(NetworkState.getDownloadConnectTimeout());
	        urlConnection.setReadTimeout(NetworkState.getDownloadReadTimeout());
	        
			byte[] data = new byte[1024];
			
			int count;
		
			int maxTotal = 0;
	
			long beginRX = 0;
			
			// The body runs at most once; the label allows an early exit when the receive counter
			// is unavailable, which leaves the default bundle.
			beforeLoop:
			while(true)
			{
				beginRX = getRxBytes(netStatType, appUid);
				
				if(beginRX==TUException.getNotSetValue())
					break beforeLoop;
				
				if (ConnectionInformation.isOnMobile(DefaultSettings.getContext()))
					timeoutDurationInMilis += DefaultSettings.getExtraTimeoutMillis();

				// This call sends the request and waits for the response headers; non-success
				// statuses raise an IOException that ends in not-set values.
				InputStream inputStream = urlConnection.getInputStream();

		        in = new BufferedInputStream(inputStream, 8192);
				
				long initStartTime = System.currentTimeMillis();
				long startTime = initStartTime;
				// From here on the parameter holds an absolute deadline in epoch milliseconds.
				timeoutDurationInMilis += System.currentTimeMillis();
				downloadStartRxBytes = beginRX;
				
				long beforeTime = System.nanoTime();//start timer
				
				long lastSampleTime = initStartTime;
				
				long sampleTime = 0;
				
				outerloop:
				while (true)
				{
					// Reads up to the buffer size; a short count is normal and is added as is.
					count = in.read(data);

					// End of stream: a full measurement from the first read to now, with the
					// stability check applied only in continuous mode.
					if (count == -1) 
					{
						long afterTime = System.nanoTime();//stop downl timer

						inputStream.close();
						
						// In continuous mode this can replace b with null, and the method then
						// returns null if the final sample was not yet stable.
						b = computeDownloadResult(beforeTime, afterTime, netStatType, appUid, maxTotal, b, isContinuous);
						
						break outerloop;
					}
					// Bytes actually read from the stream, used as a lower bound on the counter
					// delta in computeDownloadResult.
					maxTotal += count;
										
					sampleTime = System.currentTimeMillis();
					
					// Checked after each read, so a stalled read delays the timeout until the read
					// timeout fires.
					if (sampleTime >= timeoutDurationInMilis || NetworkState.isCancelled()) 
		        	{
						// stop the test if it was cancelled
						if (NetworkState.isCancelled()) 
						{
							// Null signals cancellation, matching the upload behaviour.
							return null;
						}
						b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
						b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		        		return b;
		        	}
					
					if (!isContinuous) 
					{
					// jump to beginning of loop
						continue outerloop;
					}
					else if (sampleTime - lastSampleTime >= NetworkState.getSampleIntervalMillis()) 
					{
						// Passes true so the stability logic runs; the timing still starts at
						// beforeTime, not at the last sample.
						Bundle stableResult = computeDownloadResult(beforeTime, System.nanoTime(), netStatType, appUid, maxTotal, b, true);
						
						// Rebases the receive counter so the next sample's counter delta covers
						// only its own interval.
						downloadStartRxBytes = downloadCurrentRxBytes;
						
						// only accept a stable result after the minimum duration
						if ((sampleTime - startTime) >= NetworkState.getMinDurationMillis()) 
						{
							// A stable result counts only after the minimum duration has passed
							// since the start of reading.
							if (stableResult != null) 
							{
								return stableResult;
							}
						}
						
						// Taken after the computation, so the next interval starts from here.
						lastSampleTime = System.currentTimeMillis();
					}
				}

				// Exits the single-pass outer block after the stream has been fully read.
				break beforeLoop;
			}
			
		} catch (IOException e) 
		{
			Logger.log(LogLevel.INFO.minCode, LOG_TAG,"DL TP IOException: " + e.getMessage(), e);
			b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
			b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		} 
		catch (Exception e) 
		{
			Logger.log(LogLevel.INFO.minCode, LOG_TAG,"DL TP Exception: " + e.getMessage(), e);
			b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
			b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		}
		finally
		{
			// The buffered stream wraps the connection stream, so closing it also releases the
			// underlying stream on early returns.
			if(in !=null)
			{
		        try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return b;
	}
	
	/**
	 * Same flow as the four-argument overload, with a caller-chosen read buffer and
	 * BufferedInputStream size.
	 */
	public static Bundle downloadTest(Context thisContext, String urlString, long timeoutDurationInMilis, boolean isContinuous, int byteArraySize, int bufferedInputStreamSize) 
	{
		Bundle b = new Bundle();
		b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
		b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		b.putString(DefaultSettings.downloadHostKey(), "");
		b.putString(DefaultSettings.downloadIpKey(), "");
		
		int appUid = UtilityFunctions.getAppUid(thisContext);
		
		int netStatType = getNetworkStatType(appUid);
		
		if(appUid==0) //uid 0: use the device-wide counters
			netStatType = 2;
		
		if(netStatType==3)
		{
			return b;
		}
		
		downloadCurrentRxBytes = 0;
	    
	    InputStream in = null; 
		
		try 
		{
			URL url = new URL(urlString);
			b.putString(DefaultSettings.downloadHostKey(), url.getHost());
			try {
				InetAddress address = InetAddress.getByName(url.getHost());
				b.putString(DefaultSettings.downloadIpKey(), address.getHostAddress());
			} catch(Exception e) {
				Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "Network resolution failed:2", e);
			}
			
			URLConnection urlConnection = url.openConnection();
			
			if(urlConnection instanceof HttpsURLConnection) // secured connection
			{
				SSLContext sslc = SSLContext.getInstance("TLS");
				sslc.init(null, null, new SecureRandom());
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslc.getSocketFactory());
			}

	        urlConnection.setConnectTimeout(NetworkState.getDownloadConnectTimeout());
	        urlConnection.setReadTimeout(NetworkState.getDownloadReadTimeout());
	        
			// The read size per call; a byteArraySize of 0 makes every read return 0, so only the
			// deadline or cancellation ends the loop.
			byte[] data = new byte[byteArraySize];
			
			int count;
		
			int maxTotal = 0;
	
			long beginRX = 0;
			
			beforeLoop:
			while(true)
			{
				beginRX = getRxBytes(netStatType, appUid);
				
				if(beginRX==TUException.getNotSetValue())
					break beforeLoop;
				
				if (ConnectionInformation.isOnMobile(DefaultSettings.getContext()))
					timeoutDurationInMilis += DefaultSettings.getExtraTimeoutMillis();

				// The buffered wrapper created next uses bufferedInputStreamSize; a non-positive
				// size makes its constructor throw, which ends in not-set values.
				InputStream inputStream = urlConnection.getInputStream();

		        in = new BufferedInputStream(inputStream, bufferedInputStreamSize);
				
				long initStartTime = System.currentTimeMillis();
				long startTime = initStartTime;
				timeoutDurationInMilis += System.currentTimeMillis();
				downloadStartRxBytes = beginRX;
				
				long beforeTime = System.nanoTime();//start timer
				
				long lastSampleTime = initStartTime;
				
				long sampleTime = 0;
				
				outerloop:
				while (true)
				{
					count = in.read(data);

					if (count == -1) 
					{
						long afterTime = System.nanoTime();//stop downl timer

						inputStream.close();
						
						b = computeDownloadResult(beforeTime, afterTime, netStatType, appUid, maxTotal, b, isContinuous);
						
						break outerloop;
					}
					maxTotal += count;
										
					sampleTime = System.currentTimeMillis();
					
					if (sampleTime >= timeoutDurationInMilis || NetworkState.isCancelled()) 
		        	{
						// stop the test if it was cancelled
						if (NetworkState.isCancelled()) 
						{
							return null;
						}
						b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
						b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		        		return b;
		        	}
					
					if (!isContinuous) 
					{
					// jump to beginning of loop
						continue outerloop;
					}
					else if (sampleTime - lastSampleTime >= NetworkState.getSampleIntervalMillis()) 
					{
						Bundle stableResult = computeDownloadResult(beforeTime, System.nanoTime(), netStatType, appUid, maxTotal, b, true);
						
						downloadStartRxBytes = downloadCurrentRxBytes;
						
						// only accept a stable result after the minimum duration
						if ((sampleTime - startTime) >= NetworkState.getMinDurationMillis()) 
						{
							if (stableResult != null) 
							{
								return stableResult;
							}
						}
						
						lastSampleTime = System.currentTimeMillis();
					}
				}

				break beforeLoop;
			}
			
		} catch (IOException e) 
		{
			Logger.log(LogLevel.INFO.minCode, LOG_TAG,"DL TP IOException: " + e.getMessage(), e);
			b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
			b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		} 
		catch (Exception e) 
		{
			Logger.log(LogLevel.INFO.minCode, LOG_TAG,"DL TP Exception: " + e.getMessage(), e);
			b.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
			b.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
		}
		finally
		{
			if(in !=null)
			{
		        try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return b;
	}
	
	/**
	 * DL Extracted Method
	 * @param beforeTimeNanos the receiving start time
	 * @param afterTimeNanos the receiving end time
	 * @param useStat the net stat type being used
	 * @param uid the UID for this application
	 * @param byteCount the total bytes read from the stream
	 * @param downloadResults the bundle being processed
	 * @param isContinuous whether the stability check is applied
	 * @return the bundle, or null while a continuous result is not yet stable
	 */
	private static Bundle computeDownloadResult(long beforeTimeNanos, long afterTimeNanos, int useStat, int uid, int byteCount, Bundle downloadResults, boolean isContinuous) {
		// Kilobits per second from the receive counter delta since downloadStartRxBytes over the
		// time since the start of reading. Example: 3,000,000 bytes over 1500 ms gives 3000 / 1.5
		// * 8 = 16,000 kbit/s.
		double difTimeNS = afterTimeNanos - beforeTimeNanos;
		double difTimeMS = difTimeNS/1000000.00;
		
		// Stored in the shared field so the caller can rebase downloadStartRxBytes after a sample.
		downloadCurrentRxBytes = getRxBytes(useStat, uid);
		
		// With no counter value, the bundle returns unchanged and non-null.
		if(downloadCurrentRxBytes != TUException.getNotSetValue())
		{
			double dl = (downloadCurrentRxBytes - downloadStartRxBytes);
			// The counter delta never falls below the bytes read from the stream; for example, a
			// delta of 900 with 1024 bytes read uses 1024.
			if (dl < byteCount)
	    		dl = byteCount;
	    	if(dl>0) 
	    	{
	    		// Guards the division below; a zero elapsed time leaves not-set values.
	    		if(difTimeMS == 0)
	    		{
	    			downloadResults.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
	    			downloadResults.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
	    		}
	    		else
	    		{
	    			double _bandwidth = (dl/1000.00)/((difTimeMS/1000.00));
			        double RXBandwidth = (_bandwidth* 8);
			        
			        downloadResults.putDouble(DefaultSettings.downloadThroughputKey(), RXBandwidth);
			        // The bytes field reports the adjusted delta, not the requested or stream
			        // size.
			        downloadResults.putDouble(DefaultSettings.downloadBytesKey(), dl);
			        
			        if (isContinuous) 
					{
		        		// Same relative-change rule as the upload: 100 * (current - previous) /
		        		// current, taken as an absolute value.
		        		double changePercent = 100.00 * (dl - previousDownloadBytes) / dl;
		        		previousDownloadBytes = dl;
		        		changePercent = Math.abs(changePercent);
		        		
		        		if (changePercent <= NetworkState.getVarianceThreshold()) 
		        		{
			        		// Null holds back the result until enough consecutive stable samples
			        		// have been seen.
			        		if (++downloadStableCount < NetworkState.getStableCountRequired()) 
			        		{
			        			downloadResults = null;
			        		}
		        		}
		        		else
		        		{
		        			downloadStableCount = 0;
		        			downloadResults = null;
		        		}
					}
			        
	    		}
	    	}
	    	else 
	    	{
	    		// Zero traffic clears the stability run and leaves not-set values in the returned
	    		// bundle.
	    		downloadResults.putDouble(DefaultSettings.downloadThroughputKey(), DefaultSettings.getNotSetDouble());
	    		downloadResults.putDouble(DefaultSettings.downloadBytesKey(), DefaultSettings.getNotSetDouble());
	    		downloadStableCount = 0;
	    	}
		}
		return downloadResults;
	}
	
	/**
	 * Given the user ID for the application
	 * Returns a value indicating available traffic statistics monitoring mechanism(s)
	 * @param uid the uid for this application
	 * @return 1 = UID counter, 2 = system counter, 3 = none of the above
	 */
	private static int getNetworkStatType(int uid) {
		// Defaults to 3, meaning no counters; the probe below picks the per-uid counter first and
		// falls back to the device-wide one.
		int type = 3;
		long rxCount = -1;
		
		// Reading the receive counter is enough to decide support; the transmit counter is assumed
		// to follow the same type.
		rxCount = TrafficStats.getUidRxBytes(uid);
		if(rxCount==TrafficStats.UNSUPPORTED) {
			rxCount = TrafficStats.getTotalRxBytes();
			if(rxCount==TrafficStats.UNSUPPORTED) {
				type = 3;
			} else {
				type = 2;
			}
		} else {
			type = 1;
		}
		return type;
	}
	
	/**
	 * Gets received bytes from the the network connection
	 * @param useStats as per the return value of {@link #getNetworkStatType(int)}
	 * @param uid the user id value for this application 
	 * @return the count of received bytes or {@link TUException#getNotSetValue()} if unavailable
	 */
	private static long getRxBytes(int useStats, int uid) {
		// Any type other than 1 or 2 keeps the not-set value, which callers compare against.
		long value = TUException.getNotSetValue();
		switch(useStats) {
			case 1: value = TrafficStats.getUidRxBytes(uid);
					break;
			case 2: value = TrafficStats.getTotalRxBytes();
					break;
			default: //no usable counter
					break;
		}
		return value;
	}
	
	/**
	 * Get transmitted bytes from the network connection
	 * @param useStats as per the return value of {@link #getNetworkStatType(int)}
	 * @param uid the user id value for this application 
	 * @return the count of transmitted bytes or {@link TUException#getNotSetValue()} if unavailable
	 */
	private static long getTxBytes(int useStats, int uid) {
		// Mirrors getRxBytes for the transmit side.
		long value = TUException.getNotSetValue();
		switch(useStats) {
			case 1: value = TrafficStats.getUidTxBytes(uid);
					break;
			case 2: value = TrafficStats.getTotalTxBytes();
					break;
			default: //no usable counter
					break;
		}
		return value;
	}
	
	/**
	 * Records when the last test of this kind ran and, unless suppressed, broadcasts the results
	 * with device-wide traffic totals. A null bundle does nothing.
	 */
	static void sendResultsBroadcast(Bundle results) 
	{
		// Epoch seconds as text, the format stored in preferences.
		String now = Long.toString((System.currentTimeMillis()/1000));			
		
		if (results != null) 
		{
			// A missing flag reads as false, so the time is recorded as a server-response test.
			if (results.getBoolean(DefaultSettings.throughputTestFlagKey())) 
			{
				SdkPreferences.writePref(DefaultSettings.getContext(), "TTQoS: LAST_THROUGHPUT_TEST_TIME",now);
			}
			else 
			{
				SdkPreferences.writePref(DefaultSettings.getContext(), "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME",now);
			}
			
			// The preference is written even when the broadcast is skipped.
			if (!results.getBoolean(DefaultSettings.skipBroadcastKey(), false)) 
			{
				Intent iBroadcast = new Intent();
				String iBCAction = DefaultSettings.broadcastActionKey();
				// Device-wide totals taken at send time, not deltas for this test.
				long txBytes = TrafficStats.getTotalTxBytes();
				long rxBytes = TrafficStats.getTotalRxBytes();
				long txPackets = TrafficStats.getTotalTxPackets();
				long rxPackets = TrafficStats.getTotalRxPackets();
				String txBytesKey = DefaultSettings.txBytesKey();
				String rxBytesKey = DefaultSettings.rxBytesKey();
				String txPacketsKey = DefaultSettings.txPacketsKey();
				String rxPacketsKey = DefaultSettings.rxPacketsKey();
				String testTypeKey = DefaultSettings.testTypeKey();
				
				iBroadcast.setAction(iBCAction);
				iBroadcast.putExtras(results);
				iBroadcast.putExtra(txBytesKey, txBytes);
				iBroadcast.putExtra(rxBytesKey, rxBytes);
				iBroadcast.putExtra(txPacketsKey, txPackets);
				iBroadcast.putExtra(rxPacketsKey, rxPackets);
				// Bundle.getInt returns 0 when the test type is absent.
				iBroadcast.putExtra(testTypeKey, results.getInt(testTypeKey));
				
				LocalBroadcaster.getInstance(DefaultSettings.getContext()).send(iBroadcast);
			}	
		}
	}
	
	/**
	 * Clears the running flag and announces that the throughput phase finished, with a millisecond
	 * timestamp.
	 */
	static void sendThroughputDone(Boolean hasThroughput) 
	{
			// Cleared here as well, because the download tests never clear it themselves.
			NetworkState.setRunning(false);
			
			Intent iBroadcast = new Intent();
			
			iBroadcast.setAction(DefaultSettings.resultActionKey());
			iBroadcast.putExtra(DefaultSettings.hasThroughputKey(), hasThroughput);
			iBroadcast.putExtra(DefaultSettings.timestampKey(), System.currentTimeMillis());
	
			LocalBroadcaster.getInstance(DefaultSettings.getContext()).send(iBroadcast);
	}

}
