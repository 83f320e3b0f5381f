/*
 * Runs two kinds of network quality test: a UDP echo probe that measures latency, jitter and
 * packet loss, and a download/upload throughput test run through ProbeRunner. performTest opens a
 * datagram socket and starts a receiver thread, which collects the echoed one-byte packet numbers
 * with System.nanoTime stamps. It then sends numbered probes and polls a volatile flag until the
 * receiver publishes its Bundle, or until a timeout or stop request ends the wait.
 * computeResultMeasures pairs each distinct echoed number with its send time to get
 * half-round-trip latency and jitter. That method and runTwoWayTest both write into the static
 * QoSResults and return Bundles keyed by DefaultSettings, and failed paths return placeholder
 * bundles from buildMeasurementBundle or buildErrorBundle.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Internal helper functions for running the QoS tests.
 *
 * @exclude
 */
class QoSTester 
{
    /**
     * Static, so it is shared by every instance: only one runTwoWayTest runs at a time in the
     * process, whichever object it is called on.
     */
    private static final Object runLock = new Object();
	/**
	 * Also static, so computeResultMeasures calls on different instances cannot interleave their
	 * writes to QoSResults.
	 */
	private static final Object computeLock = new Object();
	/**
	 * startReceiver and stopReceiver use separate locks, so a start and a stop do not exclude each
	 * other.
	 */
	private static final Object receiverStartLock = new Object();
	private static final Object receiverStopLock = new Object();	
	/**
	 * Created on the receiver thread by ReceiverTask so that stopReceiver can quit that thread's
	 * Looper.
	 */
	private Handler receiverHandler;
	/**
	 * The receiver that is currently wanted; stopReceiver sets it to null, and a running
	 * ReceiverTask then discards its result by comparing against this field.
	 */
	private volatile Thread receiverThread;
	/**
	 * Written by the receiver thread and read by performTest once receivedResponse turns true.
	 */
	private volatile Bundle receiveResult;
	private volatile boolean receivedResponse = false;
	/**
	 * Shared by performTest, which sends on it, and ReceiverTask, which receives on it.
	 */
	private DatagramSocket socket = null;
	private static final String TAG = "TTQoSHelperFunctions";

	/**
	 * Build the initializing values of the measurement bundle.
	 *
	 * @param wasStopped whether the test was stopped
	 * @param isErrorOrNotTested whether the values describe an error or an untested state
	 * @return the measurement bundle
	 */
	static Bundle buildMeasurementBundle(boolean wasStopped, boolean isErrorOrNotTested)
	{
	    // Every call in this class passes true for isErrorOrNotTested, so these bundles carry the
	    // error value.
	    Bundle emptyMeasures = new Bundle();
	    double init_val = 0;
	    if(isErrorOrNotTested)
	        init_val = DefaultSettings.getErrorValue();
	    else
	        init_val = DefaultSettings.getDefaultValue();
	    
	    emptyMeasures.putBoolean(DefaultSettings.getTestStoppedKey(), wasStopped);
	    // The completed key is false here whatever the arguments are; performTest sets it to true
	    // afterwards on the path that received replies.
	    emptyMeasures.putBoolean(DefaultSettings.getTestCompletedKey(), false);
	    emptyMeasures.putDouble(DefaultSettings.getAverageJitterKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getMaximumJitterKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getMinimumJitterKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getAverageLatencyKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getMaximumLatencyKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getMinimumLatencyKey(), init_val);
        // Packets-sent is stored as an int, so init_val is truncated by the cast; the other counts
        // are doubles, the same types computeResultMeasures uses under these keys.
        emptyMeasures.putInt(DefaultSettings.getPacketsSentKey(), (int)init_val);
        emptyMeasures.putDouble(DefaultSettings.getPacketsLostKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getPacketLossPercentageKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getPacketsOutOfSequenceKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getPacketsDiscardedKey(), init_val);
        emptyMeasures.putDouble(DefaultSettings.getPacketDiscardPercentageKey(), init_val);
		emptyMeasures.putString(DefaultSettings.getServerUrlKey(), "");
		emptyMeasures.putString(DefaultSettings.getServerIpKey(), "");
		
		return emptyMeasures;
	}
	
	/**
	 * Build the error bundle in case of an error.
	 * 
	 * @param wasStopped whether the test was stopped
	 * @param isErrorOrNotTested whether the values describe an error or an untested state
	 * @return the measurement bundle
	 */
	static Bundle buildErrorBundle(boolean wasStopped, boolean isErrorOrNotTested)
	{
		Bundle errorBundle = new Bundle();
		double init_val = 0;
        // The completed key is written only for the error case; with isErrorOrNotTested false the
        // bundle has no entry under that key.
        if(isErrorOrNotTested)
        {
            init_val = DefaultSettings.getErrorValue();
            errorBundle.putBoolean(DefaultSettings.getTestCompletedKey(), false);
        }
        else
        {
            init_val = DefaultSettings.getDefaultValue();
        }
		
        errorBundle.putString(DefaultSettings.getDownloadServerKey(), "");
        errorBundle.putString(DefaultSettings.getDownloadServerIpKey(), "");
        errorBundle.putString(DefaultSettings.getUploadServerKey(), "");
        errorBundle.putString(DefaultSettings.getUploadServerIpKey(), "");
        errorBundle.putBoolean(DefaultSettings.getTestStoppedKey(), wasStopped);
		errorBundle.putDouble(DefaultSettings.getDownloadThroughputKey(), init_val);
        errorBundle.putDouble(DefaultSettings.getUploadThroughputKey(), init_val);
		
		return errorBundle;
	}
	
	/**
	 * Reset all the measurements.
	 * 
	 */
	static void resetMeasurements()
    {
	    // Puts the error value into every probe field of the shared QoSResults, so its getters do
	    // not report an earlier run after a failed one; the two throughput fields are not touched.
	    QoSResults.setAverageJitter(DefaultSettings.getErrorValue());
	    QoSResults.setMaximumJitter(DefaultSettings.getErrorValue());
	    QoSResults.setMinimumJitter(DefaultSettings.getErrorValue());
		QoSResults.setAverageLatency(DefaultSettings.getErrorValue());
		QoSResults.setMaximumLatency(DefaultSettings.getErrorValue());
		QoSResults.setMinimumLatency(DefaultSettings.getErrorValue());
		
		QoSResults.setNumberOfPacketsSent(DefaultSettings.getErrorValue());
		QoSResults.setNumberOfPacketsLost(DefaultSettings.getErrorValue());
		QoSResults.setPacketLossPercentage(DefaultSettings.getErrorValue());

		QoSResults.setTotalPacketsOutofSequence(DefaultSettings.getErrorValue());
				
		QoSResults.setNumberOfPacketsDiscarded(DefaultSettings.getErrorValue());
		QoSResults.setPacketDiscardPercentage(DefaultSettings.getErrorValue());
	}
	
    /**
     * Reads the packet bytes as unsigned, so each value lies in 0..255. An empty list
     * yields {0} rather than an empty array.
     */
    private static int[] byteListToIntArray(ArrayList<Byte> list)
    {
        int[] intArray = new int[list.size()];

        // The {0} placeholder lets callers read index 0 without a length check; performTest and
        // ReceiverTask treat a leading 0 as "nothing received".
        if (list.size() <= 0)
            return new int[]{ 0 };

        Iterator<Byte> listIterator = list.iterator();
        for (int i = 0; i < intArray.length; i++)
            intArray[i] = ((Byte)listIterator.next()) & 0xFF;
        return intArray;
    }
    
    private static long[] longListToArray(ArrayList<Long> list)
    {
        long[] longArray = new long[list.size()];

        // Same {0} placeholder as the other converters; for receive times a first element of 0 is
        // what marks an empty receive.
        if (list.size() <= 0)        
            return new long[]{ 0 };

        Iterator<Long> listIterator = list.iterator();
        for (int i = 0; i < longArray.length; i++)
            longArray[i] = listIterator.next().longValue();
        return longArray;
    }

    private static int[] integerListToIntArray(ArrayList<Integer> list)
    {
        int[] intArray = new int[list.size()];
        
        // An empty list gives {0}, so computeResultMeasures still gets non-null arrays after all
        // duplicates are dropped.
        if (list.size() <= 0)
            return new int[] { 0 };
        
        Iterator<Integer> listIterator = list.iterator();
        for (int i = 0; i < intArray.length; i++)
            intArray[i] = ((Integer)listIterator.next()).intValue();
        return intArray;
    }
    
    /**
     * Send probe packets to the server.
     * 
     * @param socket the datagram socket used to connect to the server
     * @param serverUrl the host of the server
     * @param numberOfPackets the number of probe packets to be sent
     * @param payloadSize the size of the payload for each probe packet
     * @param packetInterval the interval between two probe packets
     * 
     * @return the system timestamps for when each packet was sent
     */
    private long[] sendProbePackets(DatagramSocket socket, String serverUrl, int numberOfPackets, 
    		int payloadSize, int packetInterval) throws InterruptedException
    {        
        // Slot i holds the nanoTime taken just before packet i is sent, so computeResultMeasures
        // can index it by the echoed packet number.
        long[] sendTime = new long[numberOfPackets];
        try
        {   
        	InetAddress inetAddress = InetAddress.getByName(serverUrl);        	
            int i = 0;
            
            byte[] payload = new byte[payloadSize];
            DatagramPacket tx_packet;
            
            for (i = 0; i < numberOfPackets; i++)
            {
            	// The packet is built with length 1, so only this byte is sent: the low 8 bits of
            	// the index, which the receiver reads back as 0..255.
            	payload[0] = (byte)i;
                tx_packet = new DatagramPacket(payload, 1, inetAddress, 10050);
                long sendStart = System.nanoTime();
	       		socket.send(tx_packet);
	       		sendTime[i] = sendStart;
	       		// Pauses packetInterval ms between sends, so sending 10 packets with an interval
	       		// of 50 takes about 500 ms; an interrupt during the sleep lands in the catch below
	       		// like any other failure.
	       		Thread.sleep(packetInterval);
            }
        }
        catch (IOException io_e)
        {
            // A zero in the first slot is the failure marker performTest checks; slots after the
            // failing send also keep their default of 0.
            sendTime[0] = 0;
        }
        catch (Exception e) 
        {
        	sendTime[0] = 0;
        }
     
        return sendTime;
    }


    /**
     * Receive probe packets responses from the server.
     * 
     * @param socket the datagram socket used to connect to the server
     * @param numberOfPackets the number of probe packets to be received
     * @param serverResponseTimeout the server response timeout in seconds
     * @return response measures
     */
	private Bundle receivePackets(DatagramSocket socket, int numberOfPackets, long serverResponseTimeout)
    {
	    // Up to twice numberOfPackets datagrams are read, so duplicate echoes do not end
	    // collection before every packet number has had a chance to arrive.
	    int testAttempts = 2;          
        Bundle receiveResults = new Bundle();
        int numberOfReceivedPackets = 0;
        // A one-byte buffer keeps only the echoed packet number from each datagram.
        byte[] receiveBuffer = new byte[1];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        long timeReceived = 0;
        ArrayList<Long> receivedTimes = new ArrayList<Long>();
        ArrayList<Byte> receivedPackets = new ArrayList<Byte>();

        long startingTime = System.currentTimeMillis();
        // The timeout is in seconds, so a timeout of 5 gives a deadline 5000 ms after
        // startingTime.
        long finishTime = startingTime + (1000 * serverResponseTimeout);
        
        int loopcounter = 0;
        
        while (loopcounter < (numberOfPackets * testAttempts))
        {
            // The deadline is only checked between receives; a receive already waiting can run on
            // until the socket's 2000 ms timeout set in performTest.
            if(!(System.currentTimeMillis() < finishTime)) {
                break;
            }
            
            try
            {
                socket.receive(receivePacket);                    
                timeReceived = System.nanoTime();
                // loopcounter equals the current list size, so both adds append and the time and
                // number lists stay parallel.
                receivedTimes.add(loopcounter, timeReceived);
                receivedPackets.add(loopcounter, receiveBuffer[0]);
                numberOfReceivedPackets++;
                loopcounter++;
            }
            catch (Exception e)
            {
               // Any exception ends collection, including the timeout after 2 s without data and
               // the failure caused by performTest closing the socket.
               break;
            }
        }
        long[] receivedTimeArray = longListToArray(receivedTimes);
        int[] receivedPacketArray = byteListToIntArray(receivedPackets);
        
        receiveResults.putString("SERVER DNS", "");
        receiveResults.putString("SERVER IP", "");
        
        // The address is null when no datagram arrived, and the server entries then stay empty
        // strings.
        if(receivePacket.getAddress() != null)
        {
        	receiveResults.putString("SERVER DNS", receivePacket.getAddress().getHostName());
            receiveResults.putString("SERVER IP", receivePacket.getAddress().getHostAddress());
        }
        
        receiveResults.putInt("PACKETS RETURNED", numberOfReceivedPackets);
        receiveResults.putLongArray("TIME", receivedTimeArray);
        receiveResults.putIntArray("PACKET NUMBERS", receivedPacketArray);
        
        return receiveResults;
    }
	
	/**
	 * 
	 * Perform QoS test using UDP packets to the server specified by the serverUrl.
	 * 
	 * @param testParams test configuration parameters
	 * @param serverUrl host of the server
	 * @return the server response measures
	 */
	synchronized Bundle performTest(TestConfig testParams, String serverUrl) throws InterruptedException
	{
        // Every path below assigns a result bundle, so this empty Bundle is only the initial
        // value.
        Bundle qosServerResponseValues = new Bundle();

        try
        {
            // Cleared so that a flag left from an earlier run is not taken for this one.
            receivedResponse = false;
            // A new socket is made for each run; the 2000 ms receive timeout limits how long the
            // receiver thread blocks while no data arrives.
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);
            
            // The socket field has to be set first because ReceiverTask reads it when it runs; the
            // receiver starts before sending so replies get timestamped as they arrive, not after
            // the whole send phase.
            startReceiver(Integer.parseInt(testParams.getNumberOfPackets()), Integer.parseInt(testParams.getServerResponseTimeout()));
            
            long[] sendResults = sendProbePackets(socket, serverUrl, Integer.parseInt(testParams.getNumberOfPackets()), 
            		Integer.parseInt(testParams.getPacketPayloadSize()), Integer.parseInt(testParams.getPacketDelay()));
            
            // A first send time of 0 means the send phase failed, so there are no replies to wait
            // for.
            if(sendResults[0] != 0)
            {
            	// Same deadline rule as the receiver: the timeout setting is in seconds, converted
            	// to ms.
            	long finishTime = System.currentTimeMillis() + Integer.parseInt(testParams.getServerResponseTimeout()) * 1000;
            	
            	// receivedResponse becomes true only after the receiver publishes at least one
            	// packet; if nothing came back the loop runs until the deadline or a stop request.
            	while(true)
        		{
            		if(receivedResponse)
            			break;
            		
        			// wait(20) releases this object's monitor, held because performTest is
        			// synchronized, and the flag is re-checked at least every 20 ms.
        			if((System.currentTimeMillis() < finishTime) && !NetworkState.isStopRequested())
        				wait(20);
        			else
        			{
        				// timed out or stopped before the responses arrived
        				sendResults[0] = 0;
        				stopReceiver();
        				resetMeasurements();
        				// The stopped flag comes from NetworkState, so a caller can tell a user
        				// stop apart from a timeout.
        				qosServerResponseValues = buildMeasurementBundle(NetworkState.isStopRequested(), true);
        				return qosServerResponseValues;
        			}
        		}
            	        
            	// Stopping the receiver quits its Looper so the thread ends; the Bundle it
            	// published stays in receiveResult.
            	stopReceiver();
            	receivedResponse = false;
            	long[] receiveResults = receiveResult.getLongArray("TIME");
            	
            	// A first time of 0 is the {0} placeholder meaning the receiver got no packets.
            	if (receiveResults == null || receiveResults[0] == 0)
            	{   
            		resetMeasurements();
            		qosServerResponseValues = buildMeasurementBundle(false, true);
            	}
            	else
            	{
                    String serverHostAddress = receiveResult.getString("SERVER IP");
                    int[] receivedPackets = receiveResult.getIntArray("PACKET NUMBERS");
                    // The published Bundle is replaced once its values are read, so a later run
                    // cannot reuse this run's data.
                    receiveResult = new Bundle();
                    qosServerResponseValues = computeResultMeasures(testParams, receiveResults, sendResults, receivedPackets);  
                    // Null means computeResultMeasures caught an exception or found no extracted
                    // arrays.
                    if(qosServerResponseValues == null)
	                {
	                	resetMeasurements();
	                	qosServerResponseValues = buildMeasurementBundle(false, true);
	                } 
                    
                    // These four entries go onto whichever bundle came out of the step above, the
                    // computed one or the error fallback.
                    qosServerResponseValues.putString(DefaultSettings.getServerUrlKey(), serverUrl);
                    qosServerResponseValues.putString(DefaultSettings.getServerIpKey(), serverHostAddress);
                    qosServerResponseValues.putBoolean(DefaultSettings.getTestStoppedKey(), false);
                    qosServerResponseValues.putBoolean(DefaultSettings.getTestCompletedKey(), true);
            	}  
            }
            else
            {
            	// The send phase failed, so the receiver is stopped without waiting for replies.
            	stopReceiver();
            	qosServerResponseValues = buildMeasurementBundle(false, true);
            }                	
        }
        catch( SocketException se){ resetMeasurements(); qosServerResponseValues = buildMeasurementBundle(false, true); }
        catch( Exception e){ resetMeasurements(); qosServerResponseValues = buildMeasurementBundle(false, true); }
        finally
        {
            // Repeating stopReceiver is harmless because the first call already set receiverThread
            // to null; closing the socket also ends a receive still blocked on the receiver
            // thread.
            stopReceiver();
            if (socket != null && !socket.isClosed()) 
            	socket.close();
        }

        // Any exception above, including NumberFormatException from the string settings, is
        // swallowed. The result is then an error measurement bundle.
        return qosServerResponseValues;
	}
		
	/**
     * Compute the final measures. 
     * 
     * @param testParams test configuration parameters
     * @param receiveResults the receive times of the packets
     * @param sendResults the send times of the packets
     * @param packetNumbers the packet numbers of the received packets
     * @return computed measures
     */
    private Bundle computeResultMeasures(TestConfig testParams, long[] receiveResults, 
            long[] sendResults, int[] packetNumbers)
    {
        Bundle calculatedResults = null; 
        
        // All arithmetic below is in nanoseconds from System.nanoTime and is converted to
        // milliseconds only at the end.
        synchronized(computeLock)
        {
            try
            {
                // Jitter variables
                int measurementCount = 0;
                // Set on the first element only; it marks that the first packet has seeded the
                // latency bounds and previousJitter.
                boolean outOfSequence = false;
                boolean jitterInitialized = false;
                int jitterCount = 0;
                long minimumJitter = 0L;
                long maximumJitter = 0L;
                long sumOfJitter = 0L;            
                // Holds the previous packet's one-way latency, which the next consecutive packet
                // compares against.
                long previousJitter = 0L; 
                long timeDifference = 0L;
                int lastPacketNumber = 0;
                
                // Latency variables
                long minimumLatency = 0L;
                long maximumLatency = 0L;
                long sumOfLatency = 0L;

                // Packet Loss variables
                int lostPacketCount = 0;
                int outOfOrderCount = 0;
                
                // Duplicates are dropped first, so each packet number adds to the counts at most
                // once.
                Bundle maturedResults = extractReceivedPackets(receiveResults, packetNumbers);
                long[] receivedTimes = maturedResults.getLongArray("ReceivedTimes");
                int[] receivedPackets = maturedResults.getIntArray("ReceivedPackets");
                
                if (receivedTimes == null || receivedPackets == null)
                    return null; 
               
                for (int index = 0; index < receivedTimes.length; index++)
                {
                    if (!outOfSequence)
                    {
                        outOfSequence = true;
                        // Latency is half the round trip: sent at 1,000,000,000 ns and echoed at
                        // 1,020,000,000 ns gives 10,000,000 ns, which is 10 ms; the first packet
                        // produces no jitter sample.
                        minimumLatency = maximumLatency = ((receivedTimes[index] - sendResults[receivedPackets[index]]) / 2L);
                        sumOfLatency = sumOfLatency + maximumLatency;
                        previousJitter = maximumLatency;
                        measurementCount++;
                        lastPacketNumber = receivedPackets[index];
                    }
                    else if ((lastPacketNumber + 1) == receivedPackets[index])
                    {
                        // The number is exactly one above the last, so jitter is the absolute
                        // change in latency from the previous packet: latencies of 10 ms then 12
                        // ms give 2 ms.
                        lastPacketNumber = lastPacketNumber + 1;
                        timeDifference = ((receivedTimes[index]) - 
                                sendResults[receivedPackets[index]]) / 2L;
                        long currentJitter = Math.abs(timeDifference - previousJitter);

                        // The first jitter sample seeds both bounds, and later samples only widen
                        // them.
                        if (!jitterInitialized)
                        {
                            jitterInitialized = true;
                            minimumJitter = maximumJitter = currentJitter;
                        }

                        sumOfJitter += currentJitter;
                        jitterCount++;
                        sumOfLatency += timeDifference;
                        measurementCount++;

                        if (timeDifference < minimumLatency)
                            minimumLatency = timeDifference;                   

                        if (timeDifference > maximumLatency)
                            maximumLatency = timeDifference;
                    
                        if (currentJitter < minimumJitter)
                            minimumJitter = currentJitter;

                        if (currentJitter > maximumJitter)
                            maximumJitter = currentJitter;
                        
                        previousJitter = timeDifference;
                    }
                    else
                    {
                        // The number is not the next expected one, so the packet counts as out of
                        // order; its latency still joins the latency figures, but it starts a new
                        // jitter chain without giving a jitter sample.
                        lastPacketNumber = receivedPackets[index];
                        timeDifference = ((receivedTimes[index]) - 
                                sendResults[receivedPackets[index]]) / 2L;
                        previousJitter = timeDifference;
                        sumOfLatency = sumOfLatency + timeDifference;

                        if (timeDifference < minimumLatency)
                            minimumLatency = timeDifference;

                        if (timeDifference > maximumLatency)
                            maximumLatency = timeDifference;

                        measurementCount++;
                        outOfOrderCount++;                   
                    }
                }
                
                // Each figure keeps the error value unless the samples below exist to compute it.
                double averageOfJitter = DefaultSettings.getErrorValue();
                double maxJitter = DefaultSettings.getErrorValue();
                double minJitter = DefaultSettings.getErrorValue();
                double averageOfLatency = DefaultSettings.getErrorValue();
                double maxLatency = DefaultSettings.getErrorValue();
                double minLatency = DefaultSettings.getErrorValue();
                    
                if (jitterCount != 0)
                {
                    // The sum is divided by the count as longs, in nanoseconds, then scaled to ms;
                    // jitter samples of 2,000,000 and 3,000,001 ns give 2,500,000 ns, which is 2.5
                    // ms.
                    averageOfJitter = sumOfJitter / jitterCount / 1000000.0;
                    maxJitter = maximumJitter / 1000000.0;
                    minJitter = minimumJitter / 1000000.0;
                }

                if (measurementCount != 0)
                {
                    averageOfLatency = (sumOfLatency / measurementCount) / 1000000.0;
                    maxLatency = maximumLatency / 1000000.0;
                    minLatency = minimumLatency / 1000000.0;
                }
                
                // For 4 packets configured with 0, 1 and 3 echoed: 3 measured, so 1 lost (25%);
                // packet 3 after 1 is out of order, so 1 + 1 = 2 discarded (50%).
                lostPacketCount = Integer.parseInt(testParams.getNumberOfPackets()) - measurementCount;
                double lossPercentage = (double) (lostPacketCount * 100) / Integer.parseInt(testParams.getNumberOfPackets());
                    
                int discardedCount = lostPacketCount + outOfOrderCount;
                double discardPercentage = (double) (discardedCount * 100) / Integer.parseInt(testParams.getNumberOfPackets());
    
                // QoSResults is static, so these values replace those of any earlier run for every
                // reader.
                QoSResults.setAverageJitter(averageOfJitter);
                QoSResults.setMaximumJitter(maxJitter);
                QoSResults.setMinimumJitter(minJitter);
                QoSResults.setAverageLatency(averageOfLatency);
                QoSResults.setMaximumLatency(maxLatency);
                QoSResults.setMinimumLatency(minLatency);
                 
                QoSResults.setNumberOfPacketsSent(Integer.parseInt(testParams.getNumberOfPackets()));                   
                QoSResults.setNumberOfPacketsLost(lostPacketCount);
                QoSResults.setPacketLossPercentage(lossPercentage);
                QoSResults.setTotalPacketsOutofSequence(outOfOrderCount);
                QoSResults.setNumberOfPacketsDiscarded(discardedCount);
                QoSResults.setPacketDiscardPercentage(discardPercentage);
                
                calculatedResults = new Bundle();                
                calculatedResults.putDouble(DefaultSettings.getAverageJitterKey(), averageOfJitter);
                calculatedResults.putDouble(DefaultSettings.getMaximumJitterKey(), maxJitter);
                calculatedResults.putDouble(DefaultSettings.getMinimumJitterKey(), minJitter);
                calculatedResults.putDouble(DefaultSettings.getAverageLatencyKey(), averageOfLatency);
                calculatedResults.putDouble(DefaultSettings.getMaximumLatencyKey(), maxLatency);
                calculatedResults.putDouble(DefaultSettings.getMinimumLatencyKey(), minLatency);
                calculatedResults.putInt(DefaultSettings.getPacketsSentKey(), Integer.parseInt(testParams.getNumberOfPackets()));
                calculatedResults.putDouble(DefaultSettings.getPacketsLostKey(), lostPacketCount);
                calculatedResults.putDouble(DefaultSettings.getPacketLossPercentageKey(), lossPercentage);
                calculatedResults.putDouble(DefaultSettings.getPacketsOutOfSequenceKey(), outOfOrderCount);
                calculatedResults.putDouble(DefaultSettings.getPacketsDiscardedKey(), discardedCount);
                calculatedResults.putDouble(DefaultSettings.getPacketDiscardPercentageKey(), discardPercentage);
            }
            catch(Exception e)
            {
                // For example, an echoed number with no matching slot in sendResults throws
                // ArrayIndexOutOfBoundsException, which ends up here and gives a null result.
                Logger.logWithThrowable(LogLevel.WARNING.maxCode,
                        getClass().getName(),
                        "calculateServerResponseMeasures failed: " + e.getMessage(),
                        e);
                return null;
            }
        }
        return calculatedResults;
    }

    /**
     * Extract relevant packet information from the received packets, dropping duplicates.
     * 
     * @param receiveResults the receive times of the packets
     * @param packetNumbers the packet numbers of the received packets
     * @return the extracted packet information
     */
    private Bundle extractReceivedPackets(long[] receiveResults, int[] packetNumbers)
    {
        int numberOfDuplicates = 0;
        ArrayList<Integer> receivedPacketsList = new ArrayList<Integer>();
        // receivedPackets serves as the set of numbers already seen and receivedPacketsList as the
        // output; both receive the same values.
        ArrayList<Integer> receivedPackets = new ArrayList<Integer>();
        ArrayList<Long> receivedTimesList = new ArrayList<Long>();
        
        int i = 0;
        // The first occurrence of each number is kept with its receive time: numbers [0, 1, 1, 2]
        // with times [t0, t1, t1', t2] give [0, 1, 2], [t0, t1, t2] and one duplicate.
        for (int packetNo : packetNumbers)
        {
            if (receivedPackets.contains(packetNo))
                numberOfDuplicates++;
            else
            {
                receivedPackets.add(packetNo);
                receivedPacketsList.add(packetNo);
                receivedTimesList.add(receiveResults[i]);
            }
            i++;
        }

        Bundle checkedResults = new Bundle();
        checkedResults.putLongArray("ReceivedTimes",
                longListToArray(receivedTimesList));
        checkedResults.putIntArray("ReceivedPackets",
                integerListToIntArray(receivedPacketsList));
        // The duplicate count is stored with the arrays but is not part of the computed measures.
        checkedResults.putInt("NumberOfDuplicates", numberOfDuplicates);
        
        return checkedResults;
    }
    
    /**
     * Start the received packets listener. 
     * 
     * @param numberOfPackets number of probe to be sent to the server
     * @param serverResponseTimeout the server response timeout
     */
    private void startReceiver(int numberOfPackets, int serverResponseTimeout)
    {
        synchronized (receiverStartLock)
        {
            // A new thread is created only when none is recorded; otherwise the call does nothing
            // and the existing task keeps its own packet count and timeout.
            if (receiverThread == null)
            {
                receiverThread = new Thread(new ReceiverTask(numberOfPackets, serverResponseTimeout));
                receiverThread.setName("TURec-t-0");
                receiverThread.start();
            }
        }        
    }
    
    /**
     * Stop the received packets listener. 
     */
    private void stopReceiver()
    {
        synchronized (receiverStopLock)
        {
            if (receiverThread != null)
            {
            	Thread currentThread = receiverThread;
                // The field is cleared before the interrupt, so the task's identity checks fail
                // and any result it later gets is not published.
                receiverThread = null;
                currentThread.interrupt();
                // Quitting the Looper lets Looper.loop() in ReceiverTask return, which ends the
                // thread; the handler is null if no task has created one yet.
                if(receiverHandler != null)
                    receiverHandler.getLooper().quit();
            }
        }
    }   

    /**
     * The class which manages a thread to receive packets from the server.
     */
    class ReceiverTask implements Runnable 
    {        
        /**
         * Copied at construction, so a later performTest cannot change the limits of a task that
         * is already running.
         */
        private int numberOfPacketsSent;
        private int serverResponseTimeout;

        protected ReceiverTask(int numberOfPacketsSent, int serverResponseTimeout) 
        {
            this.numberOfPacketsSent = numberOfPacketsSent;
            this.serverResponseTimeout = serverResponseTimeout;
        }        

        @Override
        public void run() 
        {
        	// The thread needs a Looper before a Handler can be created on it.
        	Looper.prepare();      
            synchronized (receiverStopLock)
            {
                // If stopReceiver already ran, or another thread has replaced this one, the task
                // exits without receiving.
                if (receiverThread != Thread.currentThread())
                    return;
                receiverHandler = new Handler();
            }

            // This blocks until the deadline, the limit of 2 × numberOfPacketsSent datagrams, a
            // receive timeout, or the socket being closed.
            Bundle result = receivePackets(socket, numberOfPacketsSent, serverResponseTimeout);
            long[] receiveResults = result.getLongArray("TIME");
            synchronized (receiverStopLock)
            {
                // The result is published only if this thread is still the current receiver, under
                // the same lock stopReceiver uses.
                if (receiverThread == Thread.currentThread())
                {
                    receiveResult = result;
                    // receiveResult is assigned before the flag, so when performTest sees true it
                    // reads this run's Bundle.
                    receivedResponse = receiveResults != null && receiveResults[0] != 0;
                }
            }
       
            // Keeps the thread alive on its Looper until stopReceiver quits it.
            Looper.loop();        	
        }
    }

    /**
     * Perform the download and upload throughput tests.
     * 
     * @param mainActivityContext
     *            the application context
     * @param testParams
     *            test configuration parameters
     * @param servers
     *            the download and upload servers
     */
    Bundle runTwoWayTest(Context mainActivityContext, TestConfig testParams, String[] servers)
    {
        synchronized(runLock)
        {
            Bundle testResults = new Bundle();
                    
            // The test type string is parsed into a TestType that picks the profile; its label is
            // added to the download server address and its duration is passed to the upload test.
            TestProfile testProfile = new TestProfile(TestType.fromValue(Integer.parseInt(testParams.getTestType())));
            String downloadServer = servers[0] + testProfile.getLabel();            
            String uploadServer = servers[1];
            // Both timeout settings are in seconds and are multiplied by 1000 before being passed
            // to ProbeRunner.
            boolean isContinuous = (TestType.fromValue(Integer.parseInt(testParams.getTestType())) == TestType.CONTINUOUS_TEST);
            
            // Run download test;
            Bundle downloadBundle = ProbeRunner.downloadTest(mainActivityContext, downloadServer,
                    Integer.parseInt(testParams.getDownloadTimeout()) * 1000, isContinuous);
            // A null bundle from either throughput test ends the run with an error bundle that
            // marks the test as stopped.
            if(downloadBundle == null)
            {
                testResults = buildErrorBundle(true, true);
                return testResults;
            }
 
            // Run upload test
            Bundle uploadBundle = ProbeRunner.uploadTest(testProfile.getDuration(), uploadServer, mainActivityContext,
                    Integer.parseInt(testParams.getUploadTimeout()) * 1000, isContinuous);
            if(uploadBundle == null)
            {
                testResults = buildErrorBundle(true, true);
                return testResults;
            }

            // Combine load results for final result
            QoSResults.setDownloadThroughput(downloadBundle.getDouble(DefaultSettings.getDownloadThroughputKey()));
            QoSResults.setUploadThroughput(uploadBundle.getDouble(DefaultSettings.getUploadThroughputKey()));
            // putAll replaces entries with the same key, so upload values win over download values
            // on a clash.
            testResults.putAll(downloadBundle);
            testResults.putAll(uploadBundle);
            // The stopped and completed flags are set last, so they replace any flags carried in
            // the two ProbeRunner bundles.
            testResults.putBoolean(DefaultSettings.getTestStoppedKey(), false);
            testResults.putBoolean(DefaultSettings.getTestCompletedKey(), true);
            
            return testResults;
        }
    }
}
