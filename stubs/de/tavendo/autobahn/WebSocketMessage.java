// Stand-in for Autobahn (old Android API) WebSocketMessage: only the base message class is used.
package de.tavendo.autobahn;

public class WebSocketMessage {

    public static class Message {
    }
}
