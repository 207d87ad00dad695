/*
 * Static lookups over the bundled XML resource R.xml.citys; each call opens a fresh parser and
 * walks its events from the start. Names are held in string-array elements, told apart by their
 * first attribute. The array "province_item" lists the provinces, each array ending in
 * "_province_item" lists one province's cities, and each array ending in "_city_item" lists one
 * city's counties. Children are tied to parents only by position: the n-th city array belongs to
 * the n-th province, and county arrays are numbered across all cities of all provinces in order.
 * Resource or parse errors are printed, and the method falls back to its default result.
 */
package cn.galvorix.model;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import cn.galvorix.R;
import cn.galvorix.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PoliticalMap {

    /**
     * 根据省份名称，查找省份
     *
     * @param szProvince 省份名
     */
    public static String getProvinceName(Resources res, String szProvince) {

        // Returns "" before opening the resource when no name is given. The same "" also means not
        // found or read failed, so callers cannot tell these cases apart.
        if (StringUtils.isEmpty(szProvince))
            return "";

        try {

            // A new parser is opened for each call, so every lookup rescans the resource from the
            // beginning and keeps no state between calls.
            XmlResourceParser _xml = res.getXml(R.xml.citys);

            String szTmp = "";
            // 开始标签
            int eventType = _xml.getEventType();
            // Only START_TAG events are checked, and only the string-array whose first attribute
            // is exactly "province_item" is searched. The outer loop steps through all other
            // arrays event by event.
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).equals("province_item")) {
                            eventType = _xml.next();
                            // The loop stops at the closing string-array tag. Each item also ends
                            // with an END_TAG event, so the name check keeps the loop from
                            // stopping at the end of the first item.
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    szTmp = _xml.nextText();
                                    // Matches by substring after removing spaces from the query,
                                    // and the first item in document order wins. For example, "A
                                    // B" becomes "AB", which matches an item "ABC". A query found
                                    // in several names returns the earliest of them.
                                    if (szTmp.contains(szProvince.replace(" ", ""))) {
                                        return szTmp;
                                    }
                                }
                                eventType = _xml.next();
                            }
                        }
                        break;
                }
                eventType = _xml.next();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when no province item contains the query, when the array is missing, or after an
        // exception was printed.
        return "";
    }

    /**
     * 根据省份名称和城市名称，查找城市
     *
     * @param szProvince 省份名
     * @param szCity 城市名
     */
    public static String getCityName(Resources res, String szProvince, String szCity) {

        // szCity must not be null, because replace is called on it. A city given only as "市"
        // counts as empty, so the method returns "" at once.
        if (StringUtils.isEmpty(szProvince) || StringUtils.isEmpty(szCity.replace("市", "")))
            return "";

        try {

            XmlResourceParser _xml = res.getXml(R.xml.citys);

            String szTmp = "";
            // szIdxProvince becomes the 0-based position of szProvince in the province list.
            // szIdxFindCity counts the "_province_item" arrays met so far.
            int szIdxProvince = 0;
            int szIdxCity = 0;
            int szIdxFindCity = 0;

            // 开始标签
            int eventType = _xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).equals("province_item")) {
                            eventType = _xml.next();
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    // Unlike getProvinceName, this needs an exact match. The break
                                    // leaves only the inner while, which stops the count at the
                                    // matched province. If no item matches, szIdxProvince ends up
                                    // equal to the number of provinces listed.
                                    if (_xml.nextText().equals(szProvince))
                                        break;
                                    ++szIdxProvince;
                                }
                                eventType = _xml.next();
                            }
                        } else if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).endsWith("_province_item")) {
                            // City arrays are paired with provinces by order. For example, if
                            // szProvince is at index 2, the first two arrays are only stepped
                            // through and the third is searched. Arrays after it match neither
                            // branch, and the outer loop passes over their items. Because the
                            // index is compared as each array is met, "province_item" must come
                            // before the city arrays.
                            if (szIdxFindCity < szIdxProvince) {
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        ++szIdxCity;
                                    }
                                    eventType = _xml.next();
                                }
                            } else if (szIdxFindCity == szIdxProvince) {
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        szTmp = _xml.nextText();
                                        // Uses the same spaceless substring rule as
                                        // getProvinceName, limited to the chosen province's
                                        // cities. If none contains the query, later arrays are
                                        // never searched, because szIdxFindCity has moved past
                                        // szIdxProvince.
                                        if (szTmp.contains(szCity.replace(" ", ""))) {
                                            return szTmp;
                                        }
                                        ++szIdxCity;
                                    }
                                    eventType = _xml.next();
                                }
                            }
                            // Incremented once for every city array, whichever branch ran, so it
                            // always equals the position of the next array.
                            ++szIdxFindCity;
                        }
                        break;
                }
                eventType = _xml.next();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取省份列表
     *
     * @return List<String>
     */
    public static List<String> getProvinceList(Resources res) {

        // Stays null if the "province_item" array never appears, so callers must handle a null
        // result.
        List<String> provinceList = null;
        try {
            XmlResourceParser _xml = res.getXml(R.xml.citys);
            int eventType = _xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).equals("province_item")) {
                            // The list is created only when the array is reached, and it is
                            // returned at the array's closing tag, so nothing after it is parsed.
                            // If an exception is thrown partway through, the final return hands
                            // back the partly filled list.
                            provinceList = new ArrayList<String>();
                            eventType = _xml.next();
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    provinceList.add(_xml.nextText());
                                }
                                eventType = _xml.next();
                            }
                            return provinceList;
                        }
                        break;
                }
                eventType = _xml.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return provinceList;
    }

    /**
     * 得到资讯等级
     *
     * @return List<String>
     */
    public static List<String> getClassList() {
        // Returns a new list of eight fixed labels in this order on each call. It does not read
        // the resource.
        List<String> list = new ArrayList<String>();
        list.add("订阅省级及中央资讯");
        list.add("订阅市级及省级、中央资讯");
        list.add("订阅区县及市级、省级、中央资讯");
        list.add("只订阅省级资讯");
        list.add("只订阅市级资讯");
        list.add("只订阅区县级资讯");
        list.add("订阅省级及所辖地市、区县级资讯");
        list.add("订阅市级及所辖区县级资讯");
        return list;
    }


    /**
     * 根据省份名，找到城市列表
     *
     * @return List<String>
     */
    public static List<String> getCityList(Resources res, String szProvince) {

        // Stays null unless the city array at the province's position is reached, for example when
        // szProvince is not in the list or the resource fails to load.
        List<String> cityList = null;
        try {

            XmlResourceParser _xml = res.getXml(R.xml.citys);
            int eventType = _xml.getEventType();
            int szIdxProvince = 0;
            int szIdxFindCity = 0;
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).equals("province_item")) {
                            eventType = _xml.next();
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    // Exact match, as in getCityName. An unknown province leaves
                                    // szIdxProvince equal to the province count.
                                    if (_xml.nextText().equals(szProvince))
                                        break;
                                    ++szIdxProvince;
                                }
                                eventType = _xml.next();
                            }

                        } else if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).endsWith("_province_item")) {
                            // For example, if szProvince is second in the list (index 1), the
                            // first city array only advances szIdxFindCity and the second array is
                            // collected. The comparison runs as each array is met, so any city
                            // array met before "province_item" would be compared against index 0.
                            if (szIdxFindCity == szIdxProvince) {
                                cityList = new ArrayList<String>();
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        cityList.add(_xml.nextText());
                                    }
                                    eventType = _xml.next();
                                }
                                // Returns as soon as the array closes, so the county arrays are
                                // never read.
                                return cityList;
                            }
                            ++szIdxFindCity;
                        }
                        break;
                }
                eventType = _xml.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cityList;
    }

    /**
     * 根据省份名和城市名，找到区县列表
     *
     * @return List<String>
     */
    public static List<String> getCountyList(Resources res, String szProvince, String szCity) {

        List<String> countyList = null;
        try {

            XmlResourceParser _xml = res.getXml(R.xml.citys);
            int eventType = _xml.getEventType();
            // szIdxCity becomes a 0-based city index across all provinces: it counts the cities of
            // every earlier province plus the cities before the match within its own province.
            // szIdxFindCounty counts the "_city_item" arrays met so far.
            int szIdxProvince = 0;
            int szIdxFindCity = 0;
            int szIdxCity = 0;
            int szIdxFindCounty = 0;
            String resItem;
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).equals("province_item")) {
                            eventType = _xml.next();
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    if (_xml.nextText().equals(szProvince))
                                        break;
                                    ++szIdxProvince;
                                }
                                eventType = _xml.next();
                            }

                        } else if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).endsWith("_province_item")) {
                            // Adds every city of each earlier province to szIdxCity, so that the
                            // county arrays, which are numbered across all provinces, can be
                            // located.
                            if (szIdxFindCity < szIdxProvince) {
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        ++szIdxCity;
                                    }
                                    eventType = _xml.next();
                                }
                            } else if (szIdxFindCity == szIdxProvince) {
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        resItem = _xml.nextText();
                                        // A name X matches an item equal to either X or X followed
                                        // by "市". Both comparisons are exact, with no removal of
                                        // spaces.
                                        if (resItem.equals(szCity) || resItem.equals(szCity + "市"))
                                            break;
                                        // Counts only the cities before the match. If none match,
                                        // no county array is used and an empty list is returned.
                                        ++szIdxCity;
                                    }
                                    eventType = _xml.next();
                                }
                                // Tells the two loop exits apart using the variable, not the
                                // parser. After a match, eventType still holds that item's
                                // START_TAG, because the move made by nextText is not stored in
                                // it. Running out of items leaves the array's closing END_TAG in
                                // the variable.
                                if (eventType == XmlResourceParser.END_TAG)
                                    return new ArrayList<String>();
                            }
                            // Counts this city array so the province pairing works as in
                            // getCityName.
                            ++szIdxFindCity;
                        } else if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).endsWith("_city_item")) {
                            // For example, if the province is at index 1, the first province has 3
                            // cities, and the target is the second city of its province, then
                            // szIdxCity is 3 + 1 = 4 and the fifth "_city_item" array is returned.
                            // County arrays are compared as they are met, so they must come after
                            // the province's city array.
                            if (szIdxFindCounty == szIdxCity) {
                                countyList = new ArrayList<String>();
                                eventType = _xml.next();
                                while (eventType != XmlResourceParser.END_TAG
                                        || !_xml.getName().equals("string-array")) {
                                    if (eventType == XmlResourceParser.START_TAG
                                            && _xml.getName().equals("item")) {
                                        countyList.add(_xml.nextText());
                                    }
                                    eventType = _xml.next();
                                }
                                return countyList;
                            }
                            ++szIdxFindCounty;
                        }
                        break;
                }
                eventType = _xml.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when no county array sits at the computed index. For example, when szProvince is
        // unknown, every city array is counted and the index equals the total number of cities.
        return countyList;
    }

    /**
     * 获取所有城市列表
     *
     * @return List<String>
     */
    public static List<String> getCityAllList(Resources res) {

        // The list is created up front, so the result is never null. It is empty if the resource
        // has no city arrays or fails early, and partly filled if an error occurs midway.
        List<String> cityAllList = new ArrayList<String>();
        try {

            XmlResourceParser _xml = res.getXml(R.xml.citys);
            int eventType = _xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        // 文档开始
                        break;
                    case XmlResourceParser.START_TAG:
                        // 标签开始
                        if (_xml.getName().equals("string-array")
                                && _xml.getAttributeValue(0).endsWith("_province_item")) {
                            // Appends every "_province_item" array in document order, giving one
                            // flat list of all cities. "province_item" itself does not end with
                            // "_province_item", so province names are not included.
                            eventType = _xml.next();
                            while (eventType != XmlResourceParser.END_TAG
                                    || !_xml.getName().equals("string-array")) {
                                if (eventType == XmlResourceParser.START_TAG
                                        && _xml.getName().equals("item")) {
                                    cityAllList.add(_xml.nextText());
                                }
                                eventType = _xml.next();
                            }
                        }
                        break;
                }
                eventType = _xml.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cityAllList;
    }
}
