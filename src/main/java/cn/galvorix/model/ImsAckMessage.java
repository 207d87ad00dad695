package cn.galvorix.model;

//下发 回执信息
public class ImsAckMessage {
    /**
     * Acknowledgement sent down by the server, as the comment above says.
     */
    public long m_ulRowId;//行id
    public long m_ulToId;//用户id
    public long m_ulTime;//提交服务器时间
    public boolean m_bIsUser;//是否是用户
}
