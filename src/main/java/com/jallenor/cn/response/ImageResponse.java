/*
 * Adds one image_fix string to the public result fields of BaseResponse.
 */
package com.jallenor.cn.response;

public class ImageResponse extends BaseResponse {
    public String image_fix;
}
