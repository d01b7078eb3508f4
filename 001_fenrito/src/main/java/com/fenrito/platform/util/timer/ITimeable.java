package com.fenrito.platform.util.timer;

/**
 * 说明： 实体接口，声明此接口的类可以理解为任务（可进行计时功能）
 */
public interface ITimeable {

}
