/*
 * Netty handler shared by all WebSocket channels of the server. An HTTP request is answered with a
 * handshake built from the configured URL. Each text frame is parsed as JSON, and its
 * `wsOperateType` selects a user bind or a message send, each wrapped in the configured message
 * listener's before and after hooks. State lives in static maps that every handler instance
 * shares: all channels by short id, and tenant key → user id → that user's channels. The tenant
 * key is "TENANT" when tenant type is 1, otherwise "TENANT_" plus the tenant id. When a channel
 * goes away, its user entry is removed. Every path reads WebSocketServiceListener's configuration,
 * so that listener must have been initialized.
 */
package com.fenrito.platform.common.component.websocket.netty;

import com.fenrito.platform.common.component.websocket.listener.WebSocketServiceListener;
import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.service.IWebSocketService;
import com.fenrito.platform.common.component.websocket.service.impl.PlatformWebSocketServiceImpl;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.tenant.model.TenantVO;
import com.fenrito.platform.tenant.service.ITenantService;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections.MapUtils;

/**
 * WebSocket处理器。
 */
public class WebSocketServerHandler extends SimpleChannelInboundHandler<Object> {

	/**
	 * 所有的连接
	 */
	private static ConcurrentHashMap<String, Channel> allChannels = new ConcurrentHashMap<>();

	/**
	 * <租户ID,用户ID,用户连接>
	 */
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>>> userChannelsMap = new ConcurrentHashMap<>();

	/**
	 * Each handler instance gets its own service object, but the bindings it writes go into this
	 * class's static maps, so all instances see them.
	 */
	private final IWebSocketService wsService = new PlatformWebSocketServiceImpl();
	
	private static final String TYPE_BINDUSER = "platform.bindUser";
	private static final String TYPE_SENDMESSAGE = "platform.sendMessage";
	/**
	 * 非多租户模式, TENANT_ID统一为 TENANT
	 */
	private static final String TENANT = "TENANT";


	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {
		// Messages of any other type are ignored.
		if (o instanceof TextWebSocketFrame) {
			handleWebSocketFrame(channelHandlerContext,(TextWebSocketFrame)o);
		} else if (o instanceof FullHttpRequest) {
			handleHttpRequest(channelHandlerContext,(FullHttpRequest)o);
		}
	}

	/**
	 * Flushes once after a batch of reads so that writes queued while handling frames or the
	 * handshake are sent.
	 */
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		ctx.flush();
	}


	private void handleHttpRequest(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
		String webSocketURL = WebSocketServiceListener.getWebSocketConfig().getWsUrl();
		// No subprotocols are offered and extensions are disabled; newHandshaker returns null when
		// the client's WebSocket version is unsupported.
		WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory(webSocketURL, null, false);
		WebSocketServerHandshaker handshaker = wsFactory.newHandshaker(req);
		if (handshaker == null) {
			WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
		} else {
			handshaker.handshake(ctx.channel(), req);
		}
	}


	private void handleWebSocketFrame(ChannelHandlerContext ctx,TextWebSocketFrame frame) throws Exception {
		Map<String, Object> data = JsonHelper.jsonString2Map(frame.text());
		String fsyhid = MapUtils.getString(data, "fsyhid");
		String tenantId = MapUtils.getString(data, "tenantId");
		// Concatenation turns a missing key into the text "null", which matches neither type, so
		// the frame is ignored.
		String type = "" + data.get("wsOperateType");
		if (TYPE_BINDUSER.equals(type)) {
			// Order matters: an exception from beforeBindUser skips the bind, propagates out of
			// channelRead0, and reaches exceptionCaught, which closes the channel.
			WebSocketServiceListener.getWebSocketConfig().getMessageListener().beforeBindUser(tenantId, fsyhid);
			wsService.bindUser(tenantId, fsyhid, ctx.channel());
			WebSocketServiceListener.getWebSocketConfig().getMessageListener().afterBindUser(tenantId, fsyhid);
		} else if (TYPE_SENDMESSAGE.equals(type)) {
			// Unchecked cast of the JSON array; when it is missing or empty, the service
			// broadcasts to everyone.
			List<String> receivers = (List<String>) data.get("jsyhids");
			WsMessageVO wsMessageVO = new WsMessageVO();
			wsMessageVO.setXxlx(MapUtils.getString(data, "xxlx"));
			wsMessageVO.setXxbt(MapUtils.getString(data, "xxbt"));
			wsMessageVO.setXxnr(MapUtils.getString(data, "xxnr"));
			wsMessageVO.setLj(MapUtils.getString(data, "lj"));
			wsMessageVO.setTenantId(tenantId);
			wsMessageVO.setFsyhid(fsyhid);
			wsMessageVO.setJsyhids(receivers);
			wsMessageVO.setKzcs(MapUtils.getString(data, "kzcs"));
			WebSocketServiceListener.getWebSocketConfig().getMessageListener().beforeSend(wsMessageVO);
			// send only starts a delivery thread, so afterSend can run before the message has
			// reached any receiver.
			wsService.send(wsMessageVO);
			WebSocketServiceListener.getWebSocketConfig().getMessageListener().afterSend(wsMessageVO);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Any pipeline error closes the connection; Netty then removes the handler, which runs the
		// cleanup in handlerRemoved.
		ctx.close();
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		allChannels.put(channel.id().asShortText(), channel);
	}

	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
		// If the channel was never bound, these stay empty; the hooks then get empty ids, and the
		// removal below targets empty keys.
		String removeTenantId = "";
		String removeUserId = "";
		String removeTenantKey = "";
		Channel channel = ctx.channel();
		Set<Channel> removeUserChannelSet = new CopyOnWriteArraySet<>();
		allChannels.remove(channel.id().asShortText());
		for(String tenantId : userChannelsMap.keySet()) {
			ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>> userChannels = userChannelsMap.get(tenantId);
			for (String userId : userChannels.keySet()) {
			  	Set<Channel> channelSet = userChannels.get(userId);
				if (channelSet.contains(channel)) {
					removeTenantKey = tenantId;
					// Strips the "TENANT_" prefix so the hooks receive the plain tenant id; the
					// single-tenant key "TENANT" has no underscore and passes unchanged.
					removeTenantId = tenantId.startsWith("TENANT_") ? tenantId.substring("TENANT_".length()) : tenantId;
					removeUserId = userId;
					removeUserChannelSet = channelSet;
					// Leaves only the user loop; the remaining tenants are still scanned, and a
					// later match would overwrite these values.
					break;
				}
			}
		}

		WebSocketServiceListener.getWebSocketConfig().getMessageListener().beforeClose(removeTenantId, removeUserId);
		// A set of size 0 or 1 drops the whole user entry, so getOnlineUserIds no longer lists
		// that user. Example: a user with two tabs closes one, the size is 2, and only this
		// channel is removed, leaving one.
		if (removeUserChannelSet.size() < 2) {
			if (userChannelsMap.containsKey(removeTenantKey)) {
				userChannelsMap.get(removeTenantKey).remove(removeUserId);
			}
		} else {
			removeUserChannelSet.remove(channel);
		}
		WebSocketServiceListener.getWebSocketConfig().getMessageListener().afterClose(removeTenantId, removeUserId);
	}

	/**
	 * 用户与链接的对应关系
	 */
	public static CopyOnWriteArraySet<Channel> getUserChannelSet(String tenantId, String userId) {
		// Returns null for a user with no binding in that tenant.
		return getUserChannels(tenantId).get(userId);
	}

	/**
	 * 用户与链接的对应关系
	 */
	public static void putUserChannelSet(String tenantId, String userId, CopyOnWriteArraySet<Channel> channelSet) {
		getUserChannels(tenantId).put(userId, channelSet);
	}

	/**
	 * 用户与链接的对应关系
	 */
	public static Set<String> getOnlineUserIds(String tenantId) {
		// The returned key set is a live view of the map, not a snapshot.
		return getUserChannels(tenantId).keySet();
	}

	/**
	 * The method is synchronized so the lazy first fill of userChannelsMap runs once. In
	 * multi-tenant mode, the first call seeds an empty map for every tenant from ITenantService.
	 * computeIfAbsent still creates entries for ids not in that list; for example, tenantId "42"
	 * gets the key "TENANT_42".
	 */
	private static synchronized ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>> getUserChannels(String tenantId) {
		// 租户类型为1时不区分租户
		if (1 == BaseToolkit.getTenantType()) {
			if (CollectionUtils.isEmpty(userChannelsMap)) {
				userChannelsMap = new ConcurrentHashMap<>();
				userChannelsMap.put(TENANT, new ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>>());
			}
			// In this mode the tenantId argument is ignored, so every tenant shares the one
			// "TENANT" map.
			return userChannelsMap.get(TENANT);
		} else {
			ITenantService tenantService = (ITenantService) BaseToolkit.getSpringBean(ITenantService.class);
			if (CollectionUtils.isEmpty(userChannelsMap)) {
				userChannelsMap = new ConcurrentHashMap<>();
				List<TenantVO> tenantList = tenantService.getAllTenant();
				for (TenantVO tenant : tenantList) {
					userChannelsMap.put("TENANT_" + tenant.getTenantId(), new ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>>());
				}
			}
			return userChannelsMap.computeIfAbsent("TENANT_" + tenantId, k -> new ConcurrentHashMap<String, CopyOnWriteArraySet<Channel>>());
		}
	}
}
