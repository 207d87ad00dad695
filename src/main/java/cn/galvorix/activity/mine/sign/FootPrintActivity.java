/*
 * Shows on a Baidu map where the user signed in during one chosen month, as a yyyy-MM string. That
 * month starts as the "time" intent extra, which loadData fetches. Picking a month in
 * MonthPickerDialog refetches it. FetFootPrint clears the map and latLngsList, requests that
 * month's records, adds one marker per record and shows the count. getMax then reads the shared
 * latLngsList to zoom and centre the map around the points. The MapView's lifecycle is forwarded
 * from onResume, onPause and onDestroy.
 */
package cn.galvorix.activity.mine.sign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.dialog.MonthPickerDialog;
import cn.galvorix.interfaces.ISignResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.FootPrint;
import cn.galvorix.model.Month;
import cn.galvorix.utils.IDialogAlertListener;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * 用户足迹
 */
public class FootPrintActivity extends BaseActivity {
    private FootPrintActivity m_context;
    private MyApplication m_application;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LinearLayout mLltime;
    private TextView mTvtime;
    private TextView mTvsignnum;
    /**
     * Month to load first, read from the intent; FetFootPrint slices it as yyyy-MM.
     */
    private String time;
    /**
     * Month handed to MonthPickerDialog as the current choice; replaced whenever the dialog
     * returns OK.
     */
    private String mChoosedMonth;
    /**
     * Months offered by the picker: the current month followed by the six before it, all
     * unchecked.
     */
    private List<Month> mDateList;
    private List<LatLng> latLngsList;
    private MarkerOptions option;
    private InfoWindow infoWindow;
    /**
     * Zoom last chosen by getMax from the distance table.
     */
    private float level;
    private LatLng center;
    /**
     * Scratch copies of the latitudes and longitudes, cleared and rebuilt on every getMax call so
     * that Collections.max/min can run on them.
     */
    private List<Double> latitudeList=new ArrayList<>();// 创建集合对象
    private List<Double> longitudeList=new ArrayList<>();// 创建集合对象
    private double maxLatitude;//对指定的集合进行最大值的获取
    private double minLatitude;//对指定的集合进行最小值的获取
    private double maxLongitude;//最大的经度
    private double minLongitude;//最小的经度
    private double distance;//包含所有点的最外围两个点之间的距离
    @Override
    public int getMainLayout() {
        return R.layout.activity_foot_print;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) m_context.getApplication();
        time = this.getIntent().getStringExtra("time");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("足迹分布");
        mTvsignnum = (TextView) findViewById(R.id.tv_sign_num);
        mLltime = (LinearLayout) findViewById(R.id.ll_time);
        mTvtime = (TextView) findViewById(R.id.tv_time);
        mMapView = (MapView) findViewById(R.id.map_footprint);
        /*** 获取地图对象*/
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.showZoomControls(false);

        mTvtime.setText(time);
        /**
         * 获取前7个月的日期
         */
        mDateList = new ArrayList<>();
        Date date = new Date();
        // i = 0 is the current month and i = 6 is six months earlier, giving seven entries.
        for (int i = 0; i < 7; i++) {
            Month month = new Month();
            month.setMonth(getMonthAgo(date, i));
            month.setChecked(false);
            mDateList.add(month);
        }
        mChoosedMonth = time;
        mLltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK, the dialog's param is turned into a string, shown in the header, kept as
                // the new current choice and fetched. Create and cancel do nothing but log.
                Dialog dlg = new MonthPickerDialog(m_context, mDateList, new IDialogAlertListener() {
                    @Override
                    public void onDialogCreate(Dialog dlg, Object param) {
                        Log.d("datedate--->", "onDialogCreate: " + param);
                    }

                    @Override
                    public void onDialogOk(Dialog dlg, Object param) {
                        Log.d("datedate--->", "onDialogCreate: " + param);
                        mTvtime.setText(param + "");
                        mChoosedMonth = param + "";
                        FetFootPrint(param + "");
                    }

                    @Override
                    public void onDialogCancel(Dialog dlg, Object param) {

                    }

                    @Override
                    public void onDialogControl(Dialog dlg, Object param) {

                    }
                }, mChoosedMonth);
                dlg.show();
                // The dialog can be dismissed by tapping outside it or by pressing back.
                dlg.setCanceledOnTouchOutside(true);
                dlg.setCancelable(true);
            }
        });
        // Holds the points of the latest fetch; FetFootPrint fills it and getMax reads it.
        latLngsList = new ArrayList<>();
    }

    @Override
    protected void loadData() {
        FetFootPrint(time);
    }

    /**
     * The Baidu MapView must receive the activity's resume, pause and destroy calls, so each
     * override forwards them after the super call.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void FetFootPrint(String time) {
        //清除地图上的点
        mBaiduMap.clear();
        latLngsList.clear();
        ISignResource iSignResource = UtilHttpRequest.getISignResource();
        // For a yyyy-MM value, year is the first four characters and month is everything after the
        // dash, so a month written as "07" keeps its leading zero.
        String year = time.substring(0, 4);
        String month = time.substring(5, time.length());
        Call<List<FootPrint>> call = iSignResource.FetchMySignMonth(year, month,
            m_application.m_szSessionId);
        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Called on both success and failure so the page leaves its loading state either
                // way.
                updateSuccessView();
                // The number of returned records is the sign-in count, rendered in orange through
                // Html.fromHtml.
                String sign = "本月签到" + "<font color='#F19149'>" + jsonArray.size() + "</font>" + "次";
                mTvsignnum.setText(Html.fromHtml(sign));
                // Guards getMax, because Collections.max and min throw on an empty list. With no
                // records the map stays cleared, and its previous zoom and centre are kept.
                if (jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        FootPrint footPrint = (FootPrint) jsonArray.get(i);

                        LatLng point = new LatLng(Float.parseFloat(footPrint.getLatitude()), Float.parseFloat(footPrint
                                .getLongitude()));
                        //构建Marker图标
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.server_map_tip);
                        // Kept so that getMax can fit the camera to every point.
                        latLngsList.add(point);
                        //构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                        //在地图上添加Marker，并显示
                        mBaiduMap.addOverlay(option);
                    }
                    getMax();
                }
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
            }
        });
    }

    /**
     * Builds the bounding box of all points and measures the distance in metres between its
     * south-west and north-east corners. It picks the first table entry larger than that distance
     * as the zoom, then animates the camera to the box's midpoint.
     */
    private void getMax() {
        latitudeList.clear();
        longitudeList.clear();
        for (int i = 0; i < latLngsList.size(); i++) {
            double latitude = latLngsList.get(i).latitude;
            double longitude = latLngsList.get(i).longitude;
            latitudeList.add(latitude);
            longitudeList.add(longitude);
        }
        maxLatitude = Collections.max(latitudeList);
        minLatitude = Collections.min(latitudeList);
        maxLongitude = Collections.max(longitudeList);
        minLongitude = Collections.min(longitudeList);
        distance = DistanceUtil.getDistance(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude,
                maxLongitude));
        Log.d("distance", "getMax: --->" + distance);
        // Distance thresholds in metres. Index i maps to zoom 18 - i + 3, which is 21 - i. For
        // example, a distance of 800 m first fits under 1000 at index 6, giving zoom 15. A single
        // point (distance 0) fits under 10 and gets zoom 21.
        int[] zoomlevel = new int[]{10, 20, 50, 100, 200, 500, 1000, 2000, 5000,
                10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};
        Log.i("info", "maxLatitude==" + maxLatitude + ";minLatitude==" + minLatitude + ";maxLongitude==" + maxLongitude + ";minLongitude==" + minLongitude);
        Log.i("info", "distance==" + distance);
        for (int i = 0; i < zoomlevel.length; i++) {
            int zoomNow = zoomlevel[i];
            // The comparison is strict. If the distance is at least 2000000 m no entry matches,
            // the zoom is left unchanged and only the centre moves.
            if (zoomNow - distance > 0) {
                level = 18 - i + 3;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
                break;
            }
        }
        // The midpoint of the bounding box, reached with a 500 ms animation after the zoom has
        // been set.
        center = new LatLng((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
        Log.i("info", "center==" + center);
        MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.animateMapStatus(u5, 500);
    }

    private void setMarkerClick() {
        // On a marker tap, this shows an empty InfoWindow at the marker with a -100 y offset and
        // animates the map to centre on it. Returning true marks the click as handled.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             *
             * @param marker
             *            被点击的 marker
             */
            public boolean onMarkerClick(final Marker marker) {
                LatLng ll = marker.getPosition();
                View v = new View(m_context);
                infoWindow = new InfoWindow(v, ll, -100);
                mBaiduMap.showInfoWindow(infoWindow);
                MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u5, 500);
                return true;
            }
        });
    }

    /**
     * Calendar.add moves back across year boundaries, so going back two months from January gives
     * November of the previous year. The formatting uses the default time zone and locale.
     */
    public static String getMonthAgo(Date d, int before) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, -before);
        String monthAgo = f.format(c.getTime());
        return monthAgo;
    }
}
