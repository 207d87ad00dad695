/*
 * Plain data holder for one row of the city list, with a getter and setter for each of its three
 * strings and no checks.
 */
package cn.galvorix.view.citylist;

/**
 * 城市列表的一行：城市名、分组字母（"定位"、"全部"或拼音首字母）、当前定位城市
 */
public class CityModel {
	private String cityName;
	/**
	 * Group key matching the index bar labels, such as 定位, 全部 or a pinyin initial.
	 */
	private String nameSort;
	private String currentCity;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
}
