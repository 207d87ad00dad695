// Stand-in for the Baidu Location SDK (com.baidu.location): receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
