/*
 * Contract for writing a channel marker for a package and reading the current channel.
 */
package com.melnodex.channelutils;

import android.content.Context;

public interface IChannelUtils {

    //创建当前要使用的导流渠道包的信息
    void createChannelInfo(Context context, String name);

    //获取当前使用的是什么渠道
    String getChannel(Context context);

}
