/*
 * Annotated client endpoint that WebSocketClient passes to connectToServer. Its open, message and
 * error handlers do nothing, so incoming frames are ignored.
 */
package com.fenrito.platform.common.websocket;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

/**
 * 客户端类，
 */
@ClientEndpoint
public class WebSocketClientEndpoint {

    /**
     * The container creates the endpoint through this public no-argument constructor.
     */
    public WebSocketClientEndpoint() {

    }

    @OnOpen
    public void onOpen(Session session) {
    }

    @OnMessage
    public void onMessage(String message) {
    }

    @OnError
    public void onError(Throwable t) {
    }

}
