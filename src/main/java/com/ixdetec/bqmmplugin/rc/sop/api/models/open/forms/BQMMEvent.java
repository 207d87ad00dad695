package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

/**
 * One tracked event as stored in the database until it is reported: its name, when it happened,
 * how long it lasted (for timed events) and its parameters as JSON text.
 */
public class BQMMEvent {
    private int id;
    private String eventName;
    private long eventTime;
    /**
     * 0 when never set.
     */
    private long duration;
    /**
     * Kept as text, so readers must parse it again. Null until set.
     */
    private String params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
