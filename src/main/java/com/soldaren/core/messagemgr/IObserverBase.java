package com.soldaren.core.messagemgr;

/**
 * 消息接口的基础接口.<br>
 * 
 */
public interface IObserverBase {
}
