/*
 * Supplies the WebSocket settings from the webSocketConfigVO bean, treating a missing bean as a
 * closed socket with an empty URL, and hands out one PlatformMessageListener per config instance.
 */
package com.fenrito.platform.message.service.impl;

import com.fenrito.platform.common.component.websocket.service.IMessageListener;
import com.fenrito.platform.common.component.websocket.service.IWebSocketConfig;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.message.model.WebSocketConfigVO;

/**
 * @Description WebSocket 配置
 */
public class PlatformWebSocketConfig implements IWebSocketConfig {

    private IMessageListener messageListener = new PlatformMessageListener();
    /**
     * Looked up once when the config is constructed; a null result makes isOpen return false and
     * getWsUrl return an empty string.
     */
    private WebSocketConfigVO webSocketConfigVO = Toolkit.getBean("webSocketConfigVO", WebSocketConfigVO.class);

    @Override
    public boolean isOpen() {
        return webSocketConfigVO == null ? false : webSocketConfigVO.getIsOpen();
    }

    @Override
    public String getWsUrl() {
        return webSocketConfigVO == null || !StringUtils.hasText(webSocketConfigVO.getWsUrl()) ? "" : webSocketConfigVO.getWsUrl();
    }

    @Override
    public IMessageListener getMessageListener() {
        return messageListener;
    }
}
