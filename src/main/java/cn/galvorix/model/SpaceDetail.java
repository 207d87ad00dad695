package cn.galvorix.model;

/**
 * 基地空间详情（v1/base/space/{baseId}）
 */
public class SpaceDetail {
	/**
	 * Primitive fields read 0 and false when they are not filled in.
	 */
	private long userId;// 发布者用户id
	private String picture;
	private String title;
	private String chargeType;
	/**
	 * Its getter is isIsLease, keeping the field's full name.
	 */
	private boolean isLease;// 是否已出租
	private String acreage;
	private String address;
	private String content;

	public long getUserId() {
		return userId;
	}

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public String getChargeType() {
		return chargeType;
	}

	public boolean isIsLease() {
		return isLease;
	}

	public String getAcreage() {
		return acreage;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}
}
