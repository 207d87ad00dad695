/*
 * Holds four independent visibility flags, each false until a caller sets it.
 */
package cn.galvorix.model;

public class ImsShowDel {
    public boolean m_bIs1Visible = false;
    public boolean m_bIs2Visible = false;
    public boolean m_bIs3Visible = false;
    public boolean m_bIs4Visible = false;

    public ImsShowDel() {}
}
