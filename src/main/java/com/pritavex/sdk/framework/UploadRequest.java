package com.pritavex.sdk.framework;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * An upload request that carries its upload parameters along with the URL and callback.
 */
class UploadRequest<T> extends UrlCallback<T> {

	private final Map<String, String> uploadParameters;

	/**
	 * This is the constructor for the upload request
	 *
	 * @param urlIn              this is the url to upload the data to
	 * @param callbackIn         this is the callback for the result
	 * @param uploadParametersIn This is the parameters needed for the upload.
	 */
	UploadRequest(URL urlIn, ResultCallback<T> callbackIn, Map<String, String> uploadParametersIn) {
		super(urlIn, callbackIn);
		// The caller's map is stored without copying, so later changes to it show through the
		// getter.
		this.uploadParameters = uploadParametersIn;
	}

	Map<String, String> getUploadParameters() {
		// This returns a read-only view, not a snapshot.
		return Collections.unmodifiableMap(uploadParameters);
	}
}
