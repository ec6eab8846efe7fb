/*
 * Stand-in for the audiostream metadata retriever (not served by any registry here): the user
 * agent it sends with its request.
 */
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/12.0");

    private final String value;

    UserAgent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
