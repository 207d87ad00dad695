/*
 * Plain holder for a service provider's profile: ids, contact details, scope, certification,
 * region and registration data. Nothing here fills it, so fields stay null or zero until callers
 * assign them.
 */
package cn.galvorix.model;

public class ImsServicerInfo {
	public long   m_ulServID;
	public long   m_ulUserID;
	public String m_szServName;
	public String m_szTelephone;
	public String m_szMobile;
	public String m_szServBrief;
	public String m_szServScope;
	public String m_szServProduct;
	public String m_szServCertify;
	public String m_szServType;
	public String m_szRegion;
	public String m_szContactName;
	public String m_szEmail;
	public String m_szProvince;
	public String m_szCity;
	public String m_szZipCode;
	public String m_szRegCapital;
	public long   m_ulRegTime;
	public String m_szRegAddress;
	public ImsServicerInfo() {
	}
}
