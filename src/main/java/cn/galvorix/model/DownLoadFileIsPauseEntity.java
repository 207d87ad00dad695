/*
 * Holds the state of a file download in mutable fields: pause, success and error flags, a file
 * length and an error message, each reached through a plain getter and setter. A new instance
 * reads as not paused, not successful, not failed, with length 0.
 */
package cn.galvorix.model;

public class DownLoadFileIsPauseEntity{
    private boolean m_bIsPause =false;
    private boolean m_bIsSuccess =false;
    private long m_ulFileLength=0;
    private boolean m_bIsError = false;
    /**
     * Starts as an empty string rather than null, so the getter returns non-null text until a
     * setter stores null.
     */
    private String m_bErrorMsg="";

    public boolean isM_bIsPause() {
        return m_bIsPause;
    }

    public void setM_bIsPause(boolean m_bIsPause) {
        this.m_bIsPause = m_bIsPause;
    }

    public long getM_ulFileLength() {
        return m_ulFileLength;
    }

    public void setM_ulFileLength(long m_ulFileLength) {
        this.m_ulFileLength = m_ulFileLength;
    }

    public boolean isM_bIsSuccess() {
        return m_bIsSuccess;
    }

    public void setM_bIsSuccess(boolean m_bIsSuccess) {
        this.m_bIsSuccess = m_bIsSuccess;
    }

    public boolean isM_bIsError() {
        return m_bIsError;
    }

    public void setM_bIsError(boolean m_bIsError) {
        this.m_bIsError = m_bIsError;
    }

    public String getM_bErrorMsg() {
        return m_bErrorMsg;
    }

    public void setM_bErrorMsg(String m_bErrorMsg) {
        this.m_bErrorMsg = m_bErrorMsg;
    }
}
