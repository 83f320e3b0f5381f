package com.pritavex.sdk.framework;

/**
 * Holds the results of the latest QoS measurements.
 *
 * @exclude
 */
class QoSResults 
{
    /**
     * All results are static, so every QoSTester shares them. Each holds the error value until a
     * test writes it.
     */
    private static double downloadThroughput = DefaultSettings.getErrorValue();
    private static double uploadThroughput = DefaultSettings.getErrorValue();
    /**
     * Jitter and latency are in milliseconds, converted from nanoseconds by computeResultMeasures.
     */
    private static double averageJitter = DefaultSettings.getErrorValue();
    private static double maximumJitter = DefaultSettings.getErrorValue();
    private static double minimumJitter = DefaultSettings.getErrorValue();
    private static double averageLatency = DefaultSettings.getErrorValue();
    private static double maximumLatency = DefaultSettings.getErrorValue();
    private static double minimumLatency = DefaultSettings.getErrorValue();
    /**
     * Counts are ints, initialised from the same error value as the doubles.
     */
    private static int numberOfPacketsSent = DefaultSettings.getErrorValue();
    private static int numberOfPacketsLost = DefaultSettings.getErrorValue();
    /**
     * Percentages are on a 0–100 scale: lost or discarded packets × 100 / packets sent. 5 lost out
     * of 100 gives 5.0.
     */
    private static double packetLossPercentage = DefaultSettings.getErrorValue();
    private static double packetDiscardPercentage = DefaultSettings.getErrorValue();
    /**
     * Discarded is lost plus out-of-sequence packets.
     */
    private static int numberOfPacketsDiscarded = DefaultSettings.getErrorValue();
    private static int totalPacketsOutofSequence = DefaultSettings.getErrorValue();
    
    /**
     * Set the number of packets lost.
     * 
     * @param numberOfPacketsLost the number of packets lost
     */            
    static void setNumberOfPacketsLost(int numberOfPacketsLost)
    {
        // Setters store the value as given, with no range check. resetMeasurements uses them to
        // write the error value back after a failed run.
        QoSResults.numberOfPacketsLost = numberOfPacketsLost;
    }
    
    /**
     * Set the number of packets discarded.
     * 
     * @param numberOfPacketsDiscarded the number of packets discarded
     */      
    static void setNumberOfPacketsDiscarded(int numberOfPacketsDiscarded)
    {
        QoSResults.numberOfPacketsDiscarded = numberOfPacketsDiscarded;
    }
    
    /**
     * Set packet discard percentage.
     * 
     * @param packetDiscardPercentage the packet discard percentage
     */      
    static void setPacketDiscardPercentage(double packetDiscardPercentage)
    {
        QoSResults.packetDiscardPercentage = packetDiscardPercentage;
    }
    
    /**
     * Get measured download throughput.
     * 
     * @return download throughput
     */    
    static double getDownloadThroughput()
    {
        return downloadThroughput;
    }

    /**
     * Set download throughput.
     * 
     * @param downloadThroughput the download throughput
     *            
     */        
    static void setDownloadThroughput(double downloadThroughput)
    {
        // Throughput is written only by runTwoWayTest, from the download and upload bundles, and
        // resetMeasurements never clears it.
        QoSResults.downloadThroughput = downloadThroughput;
    }

    /**
     * Get measured upload throughput.
     * 
     * @return measured upload throughput
     */           
    static double getUploadThroughput()
    {
        return uploadThroughput;
    }

    /**
     * Set measured upload throughput.
     * 
     * @param uploadThroughput the upload throughput
     */           
    static void setUploadThroughput(double uploadThroughput)
    {
        QoSResults.uploadThroughput = uploadThroughput;
    }

    /**
     * Get measured average jitter.
     * 
     * @return average jitter
     */           
    static double getAverageJitter()
    {
        return averageJitter;
    }

    /**
     * Set measured average jitter.
     * 
     * @param averageJitter the measured average jitter
     */               
    static void setAverageJitter(double averageJitter)
    {
        QoSResults.averageJitter = averageJitter;
    }

    /**
     * Get measured maximum jitter.
     * 
     * @return maximum jitter
     */           
    static double getMaximumJitter()
    {
        return maximumJitter;
    }

    /**
     * Set measured maximum jitter.
     * 
     * @param maximumJitter the maximum jitter
     */ 
    static void setMaximumJitter(double maximumJitter)
    {
        QoSResults.maximumJitter = maximumJitter;
    }

    /**
     * Get measured minimum jitter.
     * 
     * @return minimum jitter
     */       
    static double getMinimumJitter()
    {
        return minimumJitter;
    }

    /**
     * Set measured minimum jitter.
     * 
     * @param minimumJitter the minimum jitter
     */     
    static void setMinimumJitter(double minimumJitter)
    {
        QoSResults.minimumJitter = minimumJitter;
    }

    /**
     * Get average latency.
     * 
     * @return average latency
     */       
    static double getAverageLatency()
    {
        return averageLatency;
    }

    /**
     * Set measured average latency.
     * 
     * @param averageLatency the average latency
     */     
    static void setAverageLatency(double averageLatency)
    {
        QoSResults.averageLatency = averageLatency;
    }

    /**
     * Get maximum latency.
     * 
     * @return maximum latency
     */       
    static double getMaximumLatency()
    {
        return maximumLatency;
    }

    /**
     * Set maximum latency.
     * 
     * @param maximumLatency the maximum latency
     */     
    static void setMaximumLatency(double maximumLatency)
    {
        QoSResults.maximumLatency = maximumLatency;
    }

    /**
     * Get minimum latency.
     * 
     * @return minimum latency
     */       
    static double getMinimumLatency()
    {
        return minimumLatency;
    }

    /**
     * Set minimum latency.
     * 
     * @param minLatency the minimum latency
     */     
    static void setMinimumLatency(double minLatency)
    {
        // Assigns the static field directly. The parameter has a different name, so no class
        // qualifier is needed.
        minimumLatency = minLatency;
    }
    
    /**
     * Get number of packets sent in QoS test.
     * 
     * @return number of packets sent in QoS test
     */       
    static int getNumberOfPacketsSent()
    {
        return numberOfPacketsSent;
    }

    /**
     * Set number of packets sent in QoS test.
     * 
     * @param numberOfPacketsSent number of packets sent in QoS test
     */     
    static void setNumberOfPacketsSent(int numberOfPacketsSent)
    {
        QoSResults.numberOfPacketsSent = numberOfPacketsSent;
    }

    /**
     * Get number of packets lost in QoS test.
     * 
     * @return number of packets lost in QoS test
     */       
    static int getNumberOfPacketsLost()
    {
        return numberOfPacketsLost;
    }

    /**
     * Get measured packet loss percentage.
     * 
     * @return measured packet loss percentage
     */       
    static double getPacketLossPercentage()
    {
        return packetLossPercentage;
    }

    /**
     * Set measured packet loss percentage.
     * 
     * @param packetLossPercentage packet loss percentage
     */         
    static void setPacketLossPercentage(double packetLossPercentage)
    {
        QoSResults.packetLossPercentage = packetLossPercentage;
    }

    /**
     * Get number of measured discarded packets.
     * 
     * @return number of measured discarded packets
     */           
    static int getNumberOfPacketsDiscarded()
    {
        return numberOfPacketsDiscarded;
    }

    /**
     * Get measured packet discard percentage in QoS test.
     * 
     * @return measured packet discard percentage
     */               
    static double getPacketDiscardPercentage()
    {
        return packetDiscardPercentage;
    }

    /**
     * Get number of measured packets out of sequence.
     * 
     * @return number of measured packets out of sequence
     */               
    static int getTotalPacketsOutofSequence()
    {
        return totalPacketsOutofSequence;
    }

    /**
     * Set number of measured packets out of sequence.
     * 
     * @param totalPacketsOutofSequence number of measured packets out of sequence
     */                 
    static void setTotalPacketsOutofSequence(int totalPacketsOutofSequence)
    {
        // Counts received packets whose number was not exactly one above the previous packet's.
        // Each of them also counts as discarded.
        QoSResults.totalPacketsOutofSequence = totalPacketsOutofSequence;
    }
}
