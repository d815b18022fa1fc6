package com.gigya.socialize;

/**
 * Stand-in for the Gigya SDK's GSResponseListener, written from the app's calls: gets the answer to
 * a request sent through GSAPI, with the method name and the context given with the request.
 */
public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
