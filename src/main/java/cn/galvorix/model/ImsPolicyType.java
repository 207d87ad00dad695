/*
 * Plain holder for a policy type's id, name and two id strings.
 */
package cn.galvorix.model;

public class ImsPolicyType {
	public long m_ulTypeID;
	public String m_szTypeName;
	public String m_szLocalID;
	public String m_szCentralID;
	public ImsPolicyType() {}
}
