package com.sydaria.common.dto;

/**
 * Gson sets the fields from JSON. There are no setters, and a key missing from the JSON leaves its
 * field null.
 */
public class NotificationDTO {
    private String tickerText;
    private String bodyText;
    private byte[] icon;

    public String getTickerText() {
        return tickerText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public byte[] getIcon() {
        return icon;
    }
}
