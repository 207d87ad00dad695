/*
 * Holds one advertisement's type, image, packet and target strings, plus a nested parameter object
 * with a meeting id and an id name.
 */
package cn.galvorix.model;

public class HomeAD {
	public String m_strType; // 广告类型
	public String m_strImage; // 广告图片
	public String m_strPacket; // 广告包
	public String m_strTarget; //跳转至另一个手机端页面（H5页面）

	/**
	 * Created eagerly, so getMapParamaters returns a non-null object unless setMapParamaters
	 * stored null.
	 */
	public MapParamaters m_mapParamaters = new MapParamaters();

	public String getStrType() {
		return m_strType;
	}

	public void setStrType(String strType) {
		this.m_strType = strType;
	}

	public String getStrImage() {
		return m_strImage;
	}

	public void setStrImage(String strImage) {
		this.m_strImage = strImage;
	}

	public String getStrPacket() {
		return m_strPacket;
	}

	public void setStrPacket(String strPacket) {
		this.m_strPacket = strPacket;
	}

	public String getStrTarget() {
		return m_strTarget;
	}

	public void setStrTarget(String strTarget) {
		this.m_strTarget = strTarget;
	}


	/**
	 * A non-static inner class, so each instance is tied to an enclosing HomeAD. Code outside
	 * needs an existing HomeAD to create one, as in ad.new MapParamaters().
	 */
	public class MapParamaters {
		public String meetingid;
		public String idName;

		public String getIdName() {
			return idName;
		}

		public void setIdName(String idName) {
			this.idName = idName;
		}

		public String getMeetingid() {
			return meetingid;
		}

		public void setMeetingid(String meetingid) {
			this.meetingid = meetingid;
		}
	}

	public MapParamaters getMapParamaters() {
		return m_mapParamaters;
	}

	public void setMapParamaters(MapParamaters m_mapParamaters) {
		this.m_mapParamaters = m_mapParamaters;
	}

}
