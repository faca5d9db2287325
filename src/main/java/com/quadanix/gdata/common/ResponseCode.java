/*
 * Enum of response codes, each holding a prebuilt code-and-message parameter exposed through
 * PARAM.
 */
package com.quadanix.gdata.common;

public enum ResponseCode {
    SUCCESS(ResponseResult.ResponseParam.buildParam(0,"成功"));

    public final ResponseResult.ResponseParam PARAM;

    ResponseCode(ResponseResult.ResponseParam param) {
        this.PARAM = param;
    }
}
