/*
 * Same shape as the int-image grid cell holder, but the image is kept as a String.
 */
package cn.galvorix.model;

public class GridItemTool
{
	private String m_nImage;
	private String m_szName;

	/**
	 * Public, so it can be flipped directly or through setM_IsCheck.
	 */
	public boolean m_IsCheck;

	public GridItemTool(String name, String image)
	{
		m_szName = name;
		m_nImage = image;
	}

	public GridItemTool(String name, String image, boolean IsCheck)
	{
		m_szName = name;
		m_nImage = image;
		m_IsCheck = IsCheck;
	}

	/**
	 * Leaves the image null and the check flag false.
	 */
	public GridItemTool(String name)
	{
		m_szName = name;
	}

	public String getImage()
	{
		return m_nImage;
	}

	public void setImage(String image)
	{
		m_nImage = image;
	}

	public void setName(String name)
	{
		m_szName = name;
	}

	public String getName()
	{
		return m_szName;
	}
	
	
	public boolean isM_IsCheck()
	{
		return m_IsCheck;
	}

	public void setM_IsCheck(boolean m_IsCheck)
	{
		this.m_IsCheck = m_IsCheck;
	}
}
