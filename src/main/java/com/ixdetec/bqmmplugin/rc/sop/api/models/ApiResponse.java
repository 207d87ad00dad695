package com.ixdetec.bqmmplugin.rc.sop.api.models;

import java.util.List;

/**
 * Typed reply of the emoji service: code and message, one object (data) or a list (dataList), and
 * how long the result may be cached (expires_in).
 */
public class ApiResponse<T> {

    private Integer code;
    private String message;
    private T data;
    private List<T> dataList;
    private Long expiresIn;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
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

    /**
     * NewEmojiTipRequest and BannerService fill only data, so dataList stays null for their
     * replies.
     */
    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Takes a primitive, so once this is called the value is never null. Until then it is null.
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * The cache time sent with the reply (expires_in), null when the reply has none.
     */
    public Long getExpireTime() {
        return expiresIn;
    }

    /**
     * Same value as {@link #getExpireTime()}: the time until the result should be queried again.
     */
    public Long getTimestamp() {
        return expiresIn;
    }
}
