// Stand-in for the Facebook SDK's GraphResponse: the body of a Graph answer, or its error.
package com.facebook;

public final class GraphResponse {
    private final Object body;
    private final String error;

    GraphResponse(Object body, String error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: body=" + body + ", error=" + error + "}";
    }
}
