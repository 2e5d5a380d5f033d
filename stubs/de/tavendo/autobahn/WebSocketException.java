// Stand-in for Autobahn (old Android API) WebSocketException: a connection could not be started.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
