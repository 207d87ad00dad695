/*
 * Generic wrappers that enqueue a Retrofit call and translate its decoded response into result
 * callbacks. Each method picks an HTTP callback class by the response shape it expects (string
 * map, object map or plain object), forwards the matching shape to onSuccess and maps the rest to
 * onFailure, then registers the call with the activity when one is given. GetString converts a
 * tagged key=value string into comma-separated JSON-style pairs.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseSearchActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.HttpMapObjectCallBack;
import cn.galvorix.listener.HttpObjectCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultMapObjectCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class UtilModel extends BaseViewModel {

    public static void FetchList(final BaseActivity activity, Call callUCenter, final ResultArrayCallBackNew callBack) {
        callUCenter.enqueue(new HttpCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The empty marker is passed as is, "Error" forwards the server's "error" field
                // instead, and any other "ret" value is forwarded itself as the failure text.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else if (map.get("ret").equals("Error")) {
                    callBack.onFailure(map.get("error"));
                } else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });

        // Registration happens after enqueue and only for a non-null activity, so a call started
        // without one is not tracked.
        if (activity != null) {
            activity.addRequrst(callUCenter);
        }
    }

    public static void FetchMap(final BaseActivity activity, Call callF,
                                final ResultStringCallBack callBack) {
        callF.enqueue(new HttpCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // An array is not the expected shape here, so it goes to the base failure handler.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (callBack != null) {
                    // The whole map is passed through unchanged, leaving interpretation of "ret"
                    // to the caller.
                    callBack.onSuccess(map);
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure(string);
                }
            }
        });

        if (activity != null) {
            activity.addRequrst(callF);
        }
    }


    /**
     * Uses HttpMapObjectCallBack, whose map values are Object rather than String; unlike the
     * ResultMapCallBack overload below, callBack is used without a null check.
     */
    public static void FetchMapObject(final BaseActivity activity, Call callF,
                                      final ResultMapObjectCallBack callBack) {
        callF.enqueue(new HttpMapObjectCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });

        if (activity != null) {
            activity.addRequrst(callF);
        }
    }

    /**
     * Overload selected by the ResultMapCallBack type; it decodes through HttpObjectCallBack and
     * only the map branch reports success.
     */
    public static void FetchMapObject(final BaseActivity activity, Call callF,
                                      final ResultMapCallBack callBack) {
        callF.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object o) {

            }

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (callBack != null) {
                    callBack.onSuccess(map);
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure(string);
                }
            }
        });

        if (activity != null) {
            activity.addRequrst(callF);
        }
    }

    public static void FetchList(final BaseSearchActivity activity, Call callSearch, final ResultArrayCallBackNew callBack) {
        callSearch.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Unlike the BaseActivity overload there is no "Error" case; every non-empty
                // result is reported by its "ret" value.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });

        if (activity != null) {
            activity.addRequrst(callSearch);
        }
    }

    public static void FetchObject(final BaseActivity activity, Call callFetch, final ResultObjectCallBack callBack) {
        callFetch.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object o) {
                callBack.onSuccess(o);
            }

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // Both a single object and an array count as success, so callers must check the
                // runtime type onSuccess receives.
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // "ret" is an Object here, so toString is needed for the failure text; a
                    // missing "ret" throws NullPointerException.
                    callBack.onFailure(map.get("ret").toString());
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });

        if (activity != null) {
            activity.addRequrst(callFetch);
        }
    }

    /**
     * Scans once, treating '<' as a tag start only at index 0 or right after '>', the first '=' in
     * a tag as the key/value split and '>' as the end, and emits "key":"value", per tag. nNum
     * counts characters since the last marker including the marker, hence the -1 in each
     * substring. For "<a=1><b=2>" it yields "a":"1","b":"2" once the trailing comma is cut; empty
     * input returns an empty string.
     */
    private static String GetString(String szData) {
        StringBuilder sb = new StringBuilder();

        int nStart = 0;
        int nNum = 0;
        String strKey = "";
        boolean bEqual = false;

        for (int i = 0; i < szData.length(); i++) {
            char chChar = szData.charAt(i);

            if (chChar == '<' && (i == 0 || (szData.charAt(i - 1) == '>'))) {// data_begin
                nStart = i + 1;
                nNum = 0;
            } else if (chChar == '=' && !bEqual) {// data_equal
                bEqual = true;
                strKey = szData.substring(nStart, nStart + nNum - 1);
                nStart = i + 1;
                nNum = 0;
            } else if (chChar == '>') {// data_end
                bEqual = false;
                String strValue = szData.substring(nStart, nStart + nNum - 1);
                sb.append("\"" + strKey + "\":" + "\"" + strValue + "\",");
            }

            nNum += 1;
        }

        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }
}
