package cn.galvorix.model;

/**
 * Event posted on the EventBus between screens: msg names the event ("UpdateContact", "logout",
 * ...), type and data carry its argument (a search text with type -1, an amount with type 10, a
 * group or friend id as data, ...).
 */
public class EventBaseModel {

    /**
     * Fields a constructor does not take keep their defaults: type 0, data null, ulUserId 0. A
     * receiver should read only what its msg uses.
     */
    private String msg;
    /**
     * 0 is both the default and a possible value, so a receiver cannot tell an unset type from a
     * type of 0.
     */
    private int type;
    private String data;
    /** The user an event is about (e.g. a group member whose details changed). */
    private long ulUserId;

    public EventBaseModel() {
    }

    public EventBaseModel(String msg) {
        this.msg = msg;
    }

    public EventBaseModel(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }

    public EventBaseModel(String msg, String data) {
        this.msg = msg;
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getUlUserId() {
        return ulUserId;
    }

    public void setUlUserId(long ulUserId) {
        this.ulUserId = ulUserId;
    }
}
