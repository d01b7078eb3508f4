/*
 * Holds one shared WebSocket client session, which is opened as soon as the class loads, and keeps
 * it alive. The static block runs init(). init() connects to the URL from the websocket.url config
 * key and starts a background thread. That thread runs run(), which calls init() again every 60
 * seconds whenever the session has closed. sendMessage turns a map into JSON and sends it
 * synchronously; when it finds the session closed it reconnects first. init() is synchronized, so
 * calls from the timer thread and from senders never overlap.
 */
package com.fenrito.platform.common.websocket;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * webwocket客户端，通过此类和服务端口连接，发送和接收消息
 *
 */
@ClientEndpoint
public final class WebSocketClient implements Runnable {
    /*websocket客户端*/
    private static WebSocketClient client = new WebSocketClient();
    /*和服务端连接的session*/
    private Session session;
    /*心跳检测线程*/
    private Thread keepLiveThread;

    static {
        client.init();
    }

    /**
     * Private so that the static field holds the only instance.
     */
    private WebSocketClient() {
    }

    public static WebSocketClient getInstance() {
        return client;
    }

    /**
     * The session opened in init() is bound to WebSocketClientEndpoint, so its events go to that
     * class's handlers, not to these.
     */
    @OnOpen
    public void onOpen(Session se) {
    }

    @OnMessage
    public void onMessage(String message) {
    }

    @OnError
    public void onError(Throwable t) {
    }

    /**
     * 启动客户端，连接服务器
     */
    public synchronized void init() {
        try {
            if (null == session || !session.isOpen()) {
                WebSocketContainer container = ContainerProvider.getWebSocketContainer();
                String uri = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.websocket.url");
                // The container creates a new WebSocketClientEndpoint instance for this
                // connection. If connecting throws, the exception is caught below and session
                // keeps its previous value.
                session = container.connectToServer(WebSocketClientEndpoint.class,
                        URI.create(uri));
            }
            // A finished Thread cannot be restarted, so a dead one is replaced. When init() runs
            // on the keep-alive thread itself, that thread is alive and is reused.
            if (null == keepLiveThread || !keepLiveThread.isAlive()) {
                keepLiveThread = new Thread(this);
            }
            if (!keepLiveThread.isAlive()) {
                keepLiveThread.start();
            }
        } catch (DeploymentException ex) {
            LoggerUtil.error(getClass(), "", ex);
        } catch (Exception ex) {
            LoggerUtil.error(getClass(), "连接到webwocket服务器失败", ex);
        }
    }

    /**
     * 向服务端发送消息
     *
     * @param message 消息
     */
    public void sendMessage(Map<String, Object> message) {
        try {
            if (null != session && session.isOpen()) {
                String textMsg = "";
                try {
                    textMsg = JsonHelper.parseObject(message);
                } catch (Exception ex) {
                    LoggerUtil.error(this.getClass(), "对象返反序列化异常", ex);
                }
                //同步的方式将消息push出去
                this.session.getBasicRemote().sendText(textMsg);
            } else {
                //如果session不存在或者关闭，则重新连接
                init();
                // Retries only when the reconnect left an open session; otherwise the message is
                // dropped.
                Session current = session;
                if (null != current && current.isOpen()) {
                    sendMessage(message);
                }
            }
        } catch (IOException ex) {
            LoggerUtil.error(this.getClass(), "发送webwocket消息失败", ex);
        }
    }

    @Override
    public void run() {
        while (true) {
            //如果websocket关闭，则重新连接
            if (!session.isOpen()) {
                init();
            }
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                LoggerUtil.error(getClass(), "webwocket运行异常", e);
                // Restores the interrupt flag and ends the loop, so the thread finishes; the next
                // init() call then creates a fresh thread.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
