/*
 * Maps an integer result code to a fixed Chinese description through one static switch. Negative
 * codes describe client-side network, empty-data and parse failures, zero means success, and
 * positive codes describe server-side failures.
 */
package com.bytedance.sdk.dp.proguard.api;

/**
 * API 错误信息工具类
 * 定义 API 错误码对应的中文描述,提供统一的错误信息查询。
 */
public final class ErrorMessages {
    /**
     * 获取错误码对应的中文描述
     *
     * @param code 错误码
     * @return 错误描述文本
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -4:
                return "网络不可用";
            case -3:
                return "数据返回为空";
            case -2:
                return "数据解析异常";
            case -1:
                return "网络异常";
            case 1:
                return "access_token验证失败";
            case 22:
                return "缺少必要参数";
            case 26:
                return "请求频繁";
            case 999:
                return "服务器错误";
            case 8000:
                return "内容定制频道异常";
            // Any code not listed, such as 2 or -5, falls through to the generic unknown-error
            // text instead of returning null.
            default:
                return "未知错误";
        }
    }
}
