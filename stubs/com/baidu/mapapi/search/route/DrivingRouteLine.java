// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.route): one driving route.
package com.baidu.mapapi.search.route;

/**
 * Empty here, unlike the SDK's, which holds steps.
 */
public class DrivingRouteLine {
}
