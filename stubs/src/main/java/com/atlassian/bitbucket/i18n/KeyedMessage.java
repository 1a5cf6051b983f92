// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.i18n;

public class KeyedMessage {
    private final String key;
    private final String localisedMessage;

    /**
     * Drops rootMessage, which Bitbucket's KeyedMessage keeps and returns from getRootMessage.
     */
    public KeyedMessage(String key, String localisedMessage, String rootMessage) {
        this.key = key;
        this.localisedMessage = localisedMessage;
    }

    @Override
    public String toString() {
        return key + ": " + localisedMessage;
    }
}
