package com.fenrito.platform.favorites;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.util.Date;

/**
 * 标准收藏类型，能够对页面链接进行收藏与渲染
 */

public class StandardFavorite implements IFavoritable {

	private static final String FAV_TYPE = "StandardFavorite";
	private static final String CONTENT_TAB = "platform.favorites.content";
	private static final String FAV_DEFAULT = "ROOT";
	/**
	 * Number of title characters shown before "..." is appended.
	 */
	private final int LEN = 20;
	private FavoriteBD bd = new FavoriteBD();

	@Override
	public String getType() {
		return StandardFavorite.FAV_TYPE;
	}

	@Override
	public String render(FavoriteContent content) {
		StringBuilder buf = new StringBuilder();
		if (content != null) {
			buf
					.append("<a class=\"fav_t\" target='_blank' href='")
					.append(toHref(content.getNrlj()))
					.append("'>");
			// A null title renders as empty; a 25-character title becomes its first 20 characters
			// plus "...".
			String nr = content.getBt() == null ? "" : content.getBt();
			nr = (nr.length() > LEN) ? (nr.substring(0, LEN) + "...") : nr;
			buf.append(escapeHtml(nr));
			buf.append("</a>");
		}
		return buf.toString();
	}

	/**
	 * Only links with an http or https scheme, or with no scheme, become href values. A colon
	 * before any '/', '?' or '#' marks a scheme, so "javascript:x" gives "#" while "page?t=1:2"
	 * passes. A null link becomes the text "null".
	 */
	private static String toHref(String url) {
		String value = String.valueOf(url);
		String trimmed = value.trim();
		int colon = trimmed.indexOf(':');
		if (colon >= 0) {
			String prefix = trimmed.substring(0, colon);
			if (prefix.indexOf('/') < 0 && prefix.indexOf('?') < 0
					&& prefix.indexOf('#') < 0
					&& !"http".equalsIgnoreCase(prefix)
					&& !"https".equalsIgnoreCase(prefix)) {
				return "#";
			}
		}
		return escapeHtml(value);
	}

	/**
	 * Escapes the five HTML-special characters so text is valid both in element content and inside
	 * quoted attributes.
	 */
	private static String escapeHtml(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String stow(FavoriteContent content) {
		String rst = "收藏失败！";
		if (content != null) {
			if (StringUtils.isEmpty(content.getXh())) {
				content.setXh(IDGenerator.getInstance().generate());
			}
			if (StringUtils.isEmpty(content.getScjxh())) {
				content.setScjxh(FAV_DEFAULT);
			}
			if (content.getScsj() == null)
				content.setScsj(new Date());
			String path = 0 != content.getGxcs() ? "http://"
					+ content.getNrlj().replaceAll("http://", "") : content
					.getNrlj();
			content.setNrlj(path);
			// The table name falls back to an empty string when the key is not configured.
			boolean flag = bd.saveFavoriteContent(Configuration.getProperty(CONTENT_TAB, ""), content);
			if (flag) {
				rst = "成功收藏编号为<" + content.getXh() + ">," + "标题为<" + content.getBt()
						+ ">的信息！";
			}
		}
		return rst;
	}

	@Override
	public String delete(FavoriteContent content) {
		// Outcome is reported only as a fixed success or failure text from the boolean FavoriteBD
		// returns.
		boolean flag = bd.deleteContent(Configuration.getProperty(CONTENT_TAB,""), content.getXh());
		String rst = null;
		if (flag) {
			rst = "删除成功";
		} else {
			rst = "删除失败";
		}
		return rst;
	}
}
