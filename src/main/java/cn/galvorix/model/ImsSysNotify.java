package cn.galvorix.model;

/**
 * Text fields default to empty strings rather than null, so callers can use them without a null
 * check.
 */
public class ImsSysNotify {
	public long m_ulUID;//提醒系统id，系统生成
	public long m_ulFromUID;//提醒来源用户id
	public String m_szFromNickName = ""; //通知来源用户昵称
	public long m_ulToUID;//提醒用户id
	public short m_usType;//提醒
	public long m_ulTime;//通知生成时间
	public String m_szMsg = ""; //通知信息
	public long m_ulGroupID = 0; //群id（若通知非来自用户或无群号，则为0）
	//消息状态  0.未阅读 		1.已阅读 	
	//任务类型 2.已同意		3.已拒绝 4.任务派发
	public long m_ulStatus = 0;
	public String m_szNotifyText = ""; //标题
	public long m_ulUserHeader=0;  //用户头像
	public long m_ulHeaderPhoto=0;  //图片id
	public String m_szRemark = ""; //备注信息

}
