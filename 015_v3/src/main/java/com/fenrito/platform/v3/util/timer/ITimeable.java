package com.fenrito.platform.v3.util.timer;

/**
 * 可被计时的对象的标记接口
 * 
 */
public interface ITimeable {
}
