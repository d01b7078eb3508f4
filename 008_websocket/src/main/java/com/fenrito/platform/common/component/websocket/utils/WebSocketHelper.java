/*
 * Sends JSON text frames to users' WebSocket channels and reports who is online, using
 * WebSocketServerHandler for all lookups of channels by tenant and user ID. The broadcast method
 * walks the online user IDs of the message's tenant and writes to each user's channels. The
 * single-user send resolves that user's channel set and writes to every channel in it, and the
 * list overload loops over that single-user send. Each public method logs any failure and rethrows
 * it as WebSocketException, so a failing channel ends the rest of the loop it is in.
 */
package com.fenrito.platform.common.component.websocket.utils;

import com.fenrito.platform.common.component.websocket.exception.WebSocketException;
import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.netty.WebSocketServerHandler;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.List;
import java.util.Set;

/**
 * WebSocket 服务类
 * 
 * <per>
 * 使用方法:只需调用 WebSocketHelper 的静态方法即可实现发送消息
 * </per>
 */
public final class WebSocketHelper {

    /**
     * The private constructor blocks instantiation, so callers use only the static methods.
     */
    private WebSocketHelper() {
    }

    /**
     * 向指定通道(用户端)发送消息
     *
     * @param channel
     * @param wsMessageVO
     */
    private static void sendByChannel(Channel channel, WsMessageVO wsMessageVO) throws WebSocketException {
        try {
            // An inactive channel is skipped without error, so a closed terminal does not abort a
            // send to the user's other terminals.
            if (channel.isActive()) {
                // The message is serialized again for each channel it is written to.
                String jsonMessage = JsonHelper.parseObject(wsMessageVO);
                channel.writeAndFlush(new TextWebSocketFrame(jsonMessage));
            }
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "发送消息异常  {} {}", new Object[]{channel, wsMessageVO, e});
            // Callers catch this and wrap it again, so a failure from a broadcast surfaces as a
            // WebSocketException nested inside another.
            throw new WebSocketException("发送消息异常", e);
        }
    }

    /**
     * 向当前租户在线的所有用户发送消息
     * 
     * @param wsMessageVO
     * @throws WebSocketException
     */
    public static void send4All(WsMessageVO wsMessageVO) throws WebSocketException {
        try {
            // The tenant comes from the message itself, so a broadcast reaches only users of that
            // message's tenant.
            for (String userId : getOnlineUserIds(wsMessageVO.getTenantId())) {
                Set<Channel> channelSet = WebSocketServerHandler.getUserChannelSet(wsMessageVO.getTenantId(), userId);
                // A null or empty set means the user has no registered channel and is skipped.
                if (CollectionUtils.isNotEmpty(channelSet)) {
                    for (Channel channel : channelSet) {
                        sendByChannel(channel, wsMessageVO);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "向所有在线用户发送消息异常  {}", new Object[]{wsMessageVO, e});
            throw new WebSocketException("向所有在线用户发送消息异常, wsMessageVO : " + wsMessageVO, e);
        }
    }


    /**
     * 向一个在线用户发送消息，如果用户在多个终端同时在线，则向每个终端都发送一次
     * 
     * @param receiverId
     * @param wsMessageVO
     * @throws WebSocketException
     */
    public static void send(String receiverId, WsMessageVO wsMessageVO) throws WebSocketException {
        try {
            // A user online on two terminals has two channels here and receives the same JSON
            // frame twice, once per terminal.
            Set<Channel> channelSet = WebSocketServerHandler.getUserChannelSet(wsMessageVO.getTenantId(), receiverId);
            if (CollectionUtils.isNotEmpty(channelSet)) {
                for (Channel channel : channelSet) {
                    sendByChannel(channel, wsMessageVO);
                }
            }
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "向一个在线用户发送消息异常  {} {}", new Object[]{receiverId, wsMessageVO, e});
            throw new WebSocketException("向一个在线用户发送消息异常, receiverId : " + receiverId + ", wsMessageVO : " + wsMessageVO, e);
        }
    }

    /**
     * 向多个在线用户发送消息
     * 
     * @param receiverIds
     * @param wsMessageVO
     * @throws WebSocketException
     */
    public static void send(List<String> receiverIds, WsMessageVO wsMessageVO) throws WebSocketException {
        try {
            // Duplicate IDs in the list are sent to again, and a null list throws
            // NullPointerException, which is wrapped below.
            for (String receiverId : receiverIds) {
                send(receiverId, wsMessageVO);
            }
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "向多个在线用户发送消息异常  {} {}", new Object[]{receiverIds, wsMessageVO, e});
            throw new WebSocketException("向多个在线用户发送消息异常, receiverIds : " + receiverIds + ", wsMessageVO : " + wsMessageVO, e);
        }
    }

    /**
     * 获取当前在线用户数量
     * 
     * @param tenantId 租户ID
     * @return 在线用户数量
     * @throws WebSocketException
     */
    public static int getOnlineUserCount(String tenantId) throws WebSocketException {
        try {
            // This counts distinct user IDs, not channels, so a user on three terminals counts
            // once.
            return getOnlineUserIds(tenantId).size();
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "获取在线用户总数异常", e);
            throw new WebSocketException("获取在线用户总数异常", e);
        }
    }

    /**
     * 获取当前在线用户ID集合
     * 
     * @param tenantId 租户ID
     * @return 在线用户ID集合
     * @throws WebSocketException
     */
    public static Set<String> getOnlineUserIds(String tenantId) throws WebSocketException {
        try {
            return WebSocketServerHandler.getOnlineUserIds(tenantId);
        } catch (Exception e) {
            LoggerUtil.error(WebSocketHelper.class, "获取在线用户ID集合异常", e);
            throw new WebSocketException("获取在线用户ID集合异常", e);
        }
    }
}
