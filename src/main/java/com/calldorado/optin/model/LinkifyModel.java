package com.calldorado.optin.model;

/**
 * A text span to turn into a link: the text between two occurrences of the pattern opens the url,
 * and the event name (if any) is recorded as a stat on a click.
 */
public class LinkifyModel {

    private final String pattern;
    private final String url;
    private final String eventName;

    public LinkifyModel(String pattern, String url, String eventName) {
        this.pattern = pattern;
        this.url = url;
        this.eventName = eventName;
    }

    public String getPattern() {
        return pattern;
    }

    public String getUrl() {
        return url;
    }

    public String getEventName() {
        return eventName;
    }
}
