package com.soldaren.common.net;

/**
 * Api 的状态码，请求、不同环境错误返回的状态码
 */

public interface ApiCode {
    // 普通的成功状态
    int CODE_SUCCESS = 0;


    // 请求失败
    int CODE_REQUEST_ERROR = -100;

    // 解析字节流失败
    int CODE_PARSE_DATA_FAILED = -602;

    // 没有数据
    int CODE_NO_RESULT = -606;

    // 将bytes转换成ApiResponse时出现错误
    int CODE_PARSE_APIRESPONSE_FAILED = -607;

    // 未知错误
    int CODE_UNKNOWN_ERROR = -700;

}
