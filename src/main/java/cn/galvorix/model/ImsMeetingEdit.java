package cn.galvorix.model;

/**
 * EventBus message posted after a meeting was saved from the post screen: the audit status it had
 * before (old) and has now (new), so each status list of my meetings (draft -1, checking 0,
 * approved 1, returned 2) knows whether it gained or lost a row.
 */
public class ImsMeetingEdit {
    /**
     * Both use the status codes in the class comment. When old and new are equal, the meeting
     * stays in the same list.
     */
    private long oldStatus;
    private long newStatus;
    private ImsMeetingDetail imsMeeting;

    public long getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(long oldStatus) {
        this.oldStatus = oldStatus;
    }

    public long getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(long newStatus) {
        this.newStatus = newStatus;
    }

    public void setImsMeeting(ImsMeetingDetail imsMeeting) {
        this.imsMeeting = imsMeeting;
    }
}
