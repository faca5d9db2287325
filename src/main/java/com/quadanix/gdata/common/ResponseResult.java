/*
 * Immutable response envelope of code, message and data. Code and message are copied from a
 * ResponseParam, and successWithData, the only public factory, takes them from
 * ResponseCode.SUCCESS.PARAM, so callers pass just the payload.
 */
package com.quadanix.gdata.common;

/**
 * 接口统一返回结构：code、message、data
 */
public class ResponseResult {
    private final int code;
    private final String message;
    private final Object data;

    private ResponseResult(ResponseParam param, Object data) {
        this.code = param.code;
        this.message = param.message;
        this.data = data;
    }

    public static ResponseResult successWithData(Object data) {
        return new ResponseResult(ResponseCode.SUCCESS.PARAM, data);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    /**
     * Holds a code-message pair for ResponseResult to copy. Outside code can build one only
     * through buildParam, because the constructor is private.
     */
    public static class ResponseParam {
        private final int code;
        private final String message;

        private ResponseParam(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public static ResponseParam buildParam(int code, String message) {
            return new ResponseParam(code, message);
        }
    }
}
