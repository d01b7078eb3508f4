package com.fenrito.platform.favorites;

/**
 * 可被收藏的接口
 */
public interface IFavoritable {
     /**
     * 获得当前对象类型
     * @return 类型
     */
    public String getType();
    
    /**
     * 渲染收藏内容
     * @param content 收藏内容对象
     * @return 渲染后的收藏内容
     */
    public String render(FavoriteContent content);
    
    /**
     * 收藏当前对象
     * @return 收藏结果
     */
    public String stow(FavoriteContent content);
    
    /**
     * 删除当前对象
     * @return 删除结果
     */
    public String delete(FavoriteContent content);
}
