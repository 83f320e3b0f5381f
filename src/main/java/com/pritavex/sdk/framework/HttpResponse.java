/*
 * Describes an HTTP response's status code, headers and body, which can be passed through a
 * Parcel.
 */
package com.pritavex.sdk.framework;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

interface HttpResponse extends Parcelable
{
    int getResponseCode();

    Map<String, List<String>> getHeaders();

    byte[] getBody();

    String getBodyString();
}
