package com.calldorado.data;

import android.content.Context;
import android.net.Uri;

import com.calldorado.android.CalldoradoApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * What the lookup server knows about a phone number: a name, and whether it is a business or a
 * spam caller.
 */
public class Search {

    private final String phoneNumber;
    private final String name;
    private final boolean business;
    private final boolean spam;

    public Search(String phoneNumber, String name, boolean business, boolean spam) {
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.business = business;
        this.spam = spam;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isSpam() {
        return spam;
    }

    /**
     * Asks the lookup server (ClientConfig's search URL) about the number; null when it does not
     * know it or cannot be reached. Blocks: not for the main thread.
     */
    public static Search lookup(Context context, String number) {
        String url = CalldoradoApplication.getInstance(context).getConfig().getSearchUrl();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + "?number=" + Uri.encode(number)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                return new Search(number, json.optString("name"), json.optBoolean("business"), json.optBoolean("spam"));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
