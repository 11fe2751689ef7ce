package com.lorlavio.liveroom.http.bean;

/**
 * Envelope of every classroom API reply: {"code": int, "message": String, "data": T}. Code 200 is
 * success.
 */
public class PPCommonBean<T> {
    private int code;

    private String message;

    private T data;

    /**
     * Milliseconds the request took. Not part of the reply; the observer fills it in.
     */
    public long elapsedTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "PPCommonBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", elapsedTime=" + elapsedTime +
                '}';
    }
}
