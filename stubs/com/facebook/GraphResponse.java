package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (outside code): a Graph answer, with its error.
 */
public class GraphResponse {
    /**
     * Only the message is kept; the SDK's response carries a FacebookRequestError from getError(),
     * which this stub lacks.
     */
    private final String mError;

    GraphResponse(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + mError + "}";
    }
}
