/*
 * Carries the result of a recharge request as a plain bean: a content string, a success flag, a
 * message and an order code. The getters and setters read and write these four fields directly,
 * with no checks or conversion.
 */
package com.ixlero.sdk.services;

/**
 * 充值返回信息
 * 
 */
public class PPSPaymentApp {
    private String content;

    private boolean isSuccess;

    private String message;

    private String order_code;

    public String getContent() {
        return content;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

}
