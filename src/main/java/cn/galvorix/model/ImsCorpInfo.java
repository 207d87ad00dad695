package cn.galvorix.model;

//企业信息
public class ImsCorpInfo {
	/**
	 * Plain holder with no parsing or parcelling of its own.
	 */
	public long m_ulCorpID;			// 企业ID
	public String m_strCorpName;	// 企业名称
	public String m_strContactName;	// 联系人
	public String m_strTelephone;	// 固话
	public String m_strMobile;		// 手机
	public String m_strEmail;		// 邮箱
	public String m_strProvince;	// 企业所在省
	public String m_strCity;		// 企业所在市
	public String m_strRegion;		// 企业所在区
	public String m_strRegAddress;	// 企业详细地址
	public String m_strZipCode;		// 邮编
	public long m_ulRegTime;		// 注册时间
	public String m_strRegCapital;	// 金额
	public String m_strScope;		// 经营范围
	
	/**
	 * Several values may be held here, separated by commas. Split on commas before use.
	 */
	public String m_strIndustry;	// 所属行业（可多选，用逗号分隔）
	public String m_strTechField;	// 重点技术领域（可多选，用逗号分隔）
	/**
	 * This is a char here, while ImsCompany keeps the same flag as a long.
	 */
	public char m_ucHighTech;		// 是否高新企业

	public String m_strProduct;		// 主要产品(服务)及创新特色
	public String m_strIntro;		// 备注
	public long m_ulUserID;			// 用户ID
	public long m_ulEmployee;		// 科技人员
}
