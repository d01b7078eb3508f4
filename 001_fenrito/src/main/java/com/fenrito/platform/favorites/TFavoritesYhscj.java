/*
 * A plain serializable bean: scalar fields with matching getters and setters, plus two lists that
 * let instances nest. favoriteDirs holds further TFavoritesYhscj objects and favorites holds
 * FavoriteContent items, so one root object can carry a whole tree. No method checks or links the
 * values; callers fill and read them.
 */
package com.fenrito.platform.favorites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户收藏内容模型
 */
public class TFavoritesYhscj implements Serializable {
    private String xh;

    private String yhxh;

    private String scjmc;

    private String scjms;

    /**
     * pxh and gxcs are primitive ints, so an unset value reads as 0 rather than null.
     */
    private int pxh;

    private int gxcs;

    private String orgId;

    private String cjr;

    private Date cjsj;

    private String xgr;

    private Date xgsj;

    /**
     * Starts empty rather than null, so a new instance can be iterated or appended to at once;
     * serializing an instance also serializes these lists and their elements.
     */
    private List<TFavoritesYhscj> favoriteDirs = new ArrayList<TFavoritesYhscj>();

    private List<FavoriteContent> favorites = new ArrayList<FavoriteContent>();

    public TFavoritesYhscj() {

    }

    /**
     * Sets only xh; every other field keeps its default (null references, 0 ints, empty lists).
     */
    public TFavoritesYhscj(String xh) {
        this.xh = xh;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getYhxh() {
        return yhxh;
    }

    public void setYhxh(String yhxh) {
        this.yhxh = yhxh;
    }

    public String getScjmc() {
        return scjmc;
    }

    public void setScjmc(String scjmc) {
        this.scjmc = scjmc;
    }

    public String getScjms() {
        return scjms;
    }

    public void setScjms(String scjms) {
        this.scjms = scjms;
    }

    public int getGxcs() {
        return gxcs;
    }

    public void setGxcs(int gxcs) {
        this.gxcs = gxcs;
    }

    public int getPxh() {
        return pxh;
    }

    public void setPxh(int pxh) {
        this.pxh = pxh;
    }

    public String getCjr() {
        return cjr;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public Date getCjsj() {
        return cjsj;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public String getXgr() {
        return xgr;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public Date getXgsj() {
        return xgsj;
    }

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Returns the held list itself, so adding to it changes this object.
     */
    public List<FavoriteContent> getFavorites() {
        return favorites;
    }

    /**
     * Replaces the list reference; passing null makes getFavorites return null.
     */
    public void setFavorites(List<FavoriteContent> favorites) {
        this.favorites = favorites;
    }

    public List<TFavoritesYhscj> getFavoriteDirs() {
        return favoriteDirs;
    }

    public void setFavoriteDirs(List<TFavoritesYhscj> favoriteDirs) {
        this.favoriteDirs = favoriteDirs;
    }

}
