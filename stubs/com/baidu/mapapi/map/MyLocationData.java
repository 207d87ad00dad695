// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the position shown by the "my location" layer,
// which the stand-in map does not draw, so it keeps none of it.
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {
        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
