package com.fenrito.platform.v3.util.timer;

/**
 * 计时器的标记接口
 * 
 */
public interface ITimer {
}
