/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which no registry serves.
 * The log sink the app hands to Logger.setLogger; the stand-in writes its own log lines to it.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
