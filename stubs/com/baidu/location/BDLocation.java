// Stand-in for the Baidu Location SDK (com.baidu.location): a location fix as the listeners read it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String province;
    private final String city;
    private final String district;
    private final String street;
    private final String streetNumber;

    BDLocation(double latitude, double longitude, String addrStr, String province, String city,
                      String district, String street, String streetNumber) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }

    /**
     * The fix the settings describe (system properties location.latitude, location.longitude,
     * location.address, location.province, location.city, location.district, location.street,
     * location.streetNumber), read now; null when latitude or longitude is not set (no fix).
     */
    public static BDLocation fromSettings() {
        String lat = System.getProperty("location.latitude");
        String lng = System.getProperty("location.longitude");
        if (lat == null || lng == null) {
            return null;
        }
        return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                System.getProperty("location.address"), System.getProperty("location.province"),
                System.getProperty("location.city"), System.getProperty("location.district"),
                System.getProperty("location.street"), System.getProperty("location.streetNumber"));
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getAddrStr() { return addrStr; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }

    /** Accuracy radius in metres: this stand-in has no measurement error to report. */
    public float getRadius() { return 0f; }
}
