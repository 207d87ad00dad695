/*
 * Generic request helpers that let screens fetch list, map, map-of-objects or object results. Each
 * method enqueues the Call with an HttpCallBack, HttpMapObjectCallBack or HttpObjectCallBack,
 * routes the delivered shape to the matching Result*CallBack, and passes the Call to addRequrst
 * when the activity is non-null. FetchList is overloaded on the activity type (BaseTabActivity or
 * BaseSearchActivity), and FetchMapObject on the callback type. GetString is a private parser that
 * turns "<key=value>" runs into comma-separated, quoted key-value pairs.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseTabActivity;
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

public class MyUtilModel extends BaseViewModel {


    /***
     * 获取列表类型数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchList(BaseTabActivity activity, Call mCall, final ResultArrayCallBackNew callBack) {
        // This overload is for BaseTabActivity. The array is passed on unconverted.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Status to failure text: Cmd.HttpResultEmpty passes through as itself, "Error" is
                // replaced by the map's "error" entry, and any other ret value becomes the
                // message. For example, {"ret":"Error","error":"timeout"} gives
                // onFailure("timeout").
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else  if (map.get("ret").equals("Error")){
                    callBack.onFailure(map.get("error"));
                }else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity != null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取Map类型数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMap(BaseTabActivity activity, Call mCall, final ResultStringCallBack callBack) {
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // A list reply is not a valid map result, so it goes to the inherited generic
                // failure path.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // callBack may be null here. In that case the request still runs and its result is
                // dropped.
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
            activity.addRequrst(mCall);
        }
    }


    /***
     * 获取Map<String, Object>类型数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMapObject(BaseTabActivity activity, Call mCall, final ResultMapObjectCallBack callBack) {
        // HttpMapObjectCallBack delivers maps with Object values, which are passed on unchanged.
        // Unlike FetchMap, callBack is not null-checked.
        mCall.enqueue(new HttpMapObjectCallBack(activity) {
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
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获得map类型的值
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMapObject(BaseTabActivity activity, Call mCall, final ResultMapCallBack callBack) {
        // This overload is chosen by a ResultMapCallBack argument. It uses HttpObjectCallBack, so
        // map values arrive as Object, and callBack may be null.
        mCall.enqueue(new HttpObjectCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (callBack!=null) {
                    callBack.onSuccess(map);
                }
            }

            @Override
            public void onObjectCallBack(Object object) {

            }

            @Override
            public void onFailure(String string) {
                if (callBack!=null) {
                    callBack.onFailure(string);
                }
            }
        });
        if (activity != null) {
            activity.addRequrst(mCall);
        }
    }
    /***
     * 获取列表类型数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchList(BaseSearchActivity activity, Call mCall, final ResultArrayCallBackNew callBack) {
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Unlike the BaseTabActivity overload, there is no "Error" branch: the ret value
                // itself, even "Error", becomes the failure message.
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
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取Object类型数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchObject(BaseTabActivity activity, Call mCall, final ResultObjectCallBack callBack) {
        mCall.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
                // Object and array replies both count as success and are passed on unconverted.
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // toString is needed because the map values are Object here. It turns the
                    // status into the failure message.
                    callBack.onFailure(map.get("ret").toString());
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity != null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 把"<键=值>"形式的字符串转换成以逗号分隔的"键":"值"形式
     *
     * @param szData 字符串
     * @return
     */

    private static String GetString(String szData) {
        // nStart marks where the current key or value begins. nNum counts characters since the
        // last marker, including the marker itself. bEqual records whether the current pair's '='
        // has been seen.
        StringBuilder sb = new StringBuilder();
        int nStart = 0;
        int nNum = 0;
        String strKey = "";
        boolean bEqual = false;
        for (int i = 0; i < szData.length(); i++) {
            char chChar = szData.charAt(i);
            // A '<' opens a pair only at position 0 or right after '>'; anywhere else it is kept
            // as ordinary text.
            if (chChar == '<' && (i == 0 || szData.charAt(i - 1) == '>')) {
                nStart = i + 1;//开始位置（索引）
                nNum = 0;
            } else if (chChar == '=' && !bEqual) {
                bEqual = true;
                // The -1 removes the marker counted into nNum. For "<a=1>", nStart is 1 and nNum
                // is 2 at the '=', giving substring(1, 2) = "a".
                strKey = szData.substring(nStart, nStart + nNum - 1);
                nStart = i + 1;
                nNum = 0;
            } else if (chChar == '>') {
                bEqual = false;
                // At the closing '>' the value is cut the same way. "<a=1><b=22>" appends "a":"1",
                // and then "b":"22", each followed by a comma.
                String strValue = szData.substring(nStart, nStart + nNum - 1);
                sb.append("\"" + strKey + "\":\"" + strValue + "\",");
            }
            nNum++;
        }
        // The trailing comma is dropped. Input containing no '>', including an empty string,
        // appends nothing and returns "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }
}
