// Stand-in for an outside HTTP library (com.adlib.network): the request method and the listener of ApiRequest.
package com.adlib.network;

public class Network {

    public enum HttpMethod {
        GET, POST
    }

    public interface Listener {
        /** Called on the main thread with the outcome of the request. */
        void finishLoad(NetworkResponse response);
    }
}
