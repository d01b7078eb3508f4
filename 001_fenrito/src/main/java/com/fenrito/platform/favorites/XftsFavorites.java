/*
 * Implements IFavoritable without reading or changing any FavoriteContent argument, so callers
 * must handle the null each method returns.
 */
package com.fenrito.platform.favorites;

/**
 * 收藏处理类，各方法尚未实现，均返回 null
 */
public class XftsFavorites implements IFavoritable {

    @Override
    public String delete(FavoriteContent content) {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String render(FavoriteContent content) {
        return null;
    }

    @Override
    public String stow(FavoriteContent content) {
        return null;
    }
}
