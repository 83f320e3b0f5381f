/*
 * Holds one shared DownloaderImpl, created when the class loads, and hands it out as a
 * TestRequestHandler.
 */
package com.pritavex.sdk.framework;

final class DownloaderProvider {
        
    private DownloaderProvider() {}

    private static final TestRequestHandler downloader = new DownloaderImpl();
    
    protected static TestRequestHandler getDownloader() {
        return downloader;
    }
}
