/*
 * Hands a list of marker options to the Baidu map OverlayManager base class and forwards each
 * marker click to one ICustomListener. getOverlayOptions returns the stored list itself, so the
 * caller's later changes to that list are what the base class reads.
 */
package cn.galvorix.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

import cn.galvorix.interfaces.ICustomListener;

/**
 * 地图上的一组标注：setData给出标注，addToMap加到地图上，点击标注时回调
 * ICustomListener.onCustomListener(0, 被点击的Marker, 0)，标注的数据放在Marker的extraInfo里
 */
public class LiOverlayManager extends OverlayManager {

    private List<OverlayOptions> m_listOverlay = new ArrayList<OverlayOptions>();
    private ICustomListener m_listener;

    public LiOverlayManager(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(List<OverlayOptions> list) {
        // A null list becomes an empty list, so getOverlayOptions never returns null.
        m_listOverlay = list == null ? new ArrayList<OverlayOptions>() : list;
    }

    public void setCustomListener(ICustomListener listener) {
        m_listener = listener;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return m_listOverlay;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (m_listener != null) {
            m_listener.onCustomListener(0, marker, 0);
        }
        // Returns true even when no listener is set, which marks the click as handled.
        return true;
    }
}
