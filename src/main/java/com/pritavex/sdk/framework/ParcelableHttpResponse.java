/*
 * Holds one HTTP response and writes it to, and rebuilds it from, a Parcel. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order: code, headers bundle,
 * body length, body bytes.
 */
package com.pritavex.sdk.framework;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParcelableHttpResponse implements HttpResponse
{
    private final int responseCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    protected ParcelableHttpResponse(int responseCode, Map<String, List<String>> headers, byte[] body)
    {
        this.responseCode = responseCode;
        this.headers = headers;
        // The body array is cloned here and in getBody, so callers cannot change the stored bytes;
        // a null body throws NullPointerException.
        this.body = body.clone();
    }

    public int getResponseCode()
    { return responseCode; }

    public Map<String, List<String>> getHeaders()
    { return headers; }

    public byte[] getBody()
    { return body.clone(); }

    /**
     * Returns HexEncoder's encoding of the raw bytes rather than decoding them as text.
     */
    public String getBodyString()
    { return HexEncoder.encode(body); }

    public int describeContents()
    { return 0; }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(responseCode);

        Bundle headersBundle = new Bundle();
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            // Each header list is copied into an ArrayList because Bundle stores only ArrayList
            // string lists.
            headersBundle.putStringArrayList(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        out.writeBundle(headersBundle);
        out.writeInt(body.length);
        out.writeByteArray(body);
    }

    private ParcelableHttpResponse(Parcel in)
    {
        responseCode = in.readInt();
        Bundle headersBundle = in.readBundle(getClass().getClassLoader());
        headers = new HashMap<>();
        for (String key : headersBundle.keySet())
        {
            headers.put(key, headersBundle.getStringArrayList(key));
        }
        // The length written before the bytes sizes the array that readByteArray then fills.
        body = new byte[in.readInt()];
        in.readByteArray(body);
    }

    public static final Creator<ParcelableHttpResponse> CREATOR = new Creator<ParcelableHttpResponse>()
    {
        public ParcelableHttpResponse createFromParcel(Parcel source)
        {
            return new ParcelableHttpResponse(source);
        }

        public ParcelableHttpResponse[] newArray(int size)
        {
            return new ParcelableHttpResponse[size];
        }
    };

}
