/*
 * Wraps asynchronous meeting requests. Each static method enqueues the given Retrofit Call with an
 * anonymous HttpCallBack or HttpObjectCallBack, then translates what that base class delivers into
 * the caller's Result*CallBack. Array results usually become onSuccess, sometimes after conversion
 * through CmdPacketToModel. A map carrying "ret" is read as a status: Cmd.HttpResultEmpty is
 * reported as its own failure, and other values are either mapped to success or routed to the
 * inherited two-argument onFailure. The one-argument onFailure override forwards failure text
 * unchanged, and several methods then pass the Call to the activity's addRequrst.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.HttpObjectCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MeetingViewModel {


    /***
     * 获取正在举行的会议和历史会议
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMeeting(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // The activity is dereferenced below without a null check, so callers must pass a real
        // BaseActivity. The Call is enqueued first and only then handed to addRequrst.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // The array is passed through unconverted, so the caller receives the raw
                // ArrayList elements.
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // A map response is treated as a status reply. A "ret" equal to
                // Cmd.HttpResultEmpty is surfaced as a distinct failure code, so the caller can
                // tell an empty result from other errors.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // Any other status goes to the inherited two-argument onFailure with null
                    // arguments, which leaves the reporting to HttpCallBack's generic failure
                    // path.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                // Failure text produced by HttpCallBack reaches the caller unchanged.
                callBack.onFailure(string);
            }
        });

        activity.addRequrst(mCall);

    }

    /***
     * 获取会议详情
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMeetingDetail(final BaseActivity activity, Call mCall, final ResultObjectCallBack callBack) {
        // HttpObjectCallBack adds an object branch and delivers maps as Map<String, Object>. Here
        // both a single object and a converted array count as success.
        mCall.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // The array form is turned into a key-value map by
                // CmdPacketToModel.onFetchMeetingDetail. As a result, onSuccess receives either
                // this map or the plain object from onObjectCallBack, and callers must handle
                // both.
                Map<String, Object> data = CmdPacketToModel.onFetchMeetingDetail(jsonArray);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                // The map values are Object here, but the comparison with Cmd.HttpResultEmpty
                // works the same way as in the String-valued callbacks.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        // Same unguarded addRequrst as in FetchMeeting, so activity must not be null.
        activity.addRequrst(mCall);
    }

    /***
     * 获取会议分组
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchMeetingGroup(BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // Each array element is converted into a CmdPacket list before delivery, unlike
                // FetchMeeting, which passes the raw array.
                List<CmdPacket> data = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        // Here a null activity is allowed: the request still runs, but the Call is not passed to
        // addRequrst.
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取会议票据
     *
     * @param mCall
     * @param callBack
     */

    public static void FetchMeetingTicket(Call mCall, final ResultArrayCallBack callBack) {
        // No activity is involved: HttpCallBack is built with null, and the Call is never passed
        // to addRequrst.
        mCall.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /***
     * 报名参加会议
     *
     * @param mCall
     * @param callBack
     */
    public static void JoinMeeting(Call mCall, final ResultMapCallBack callBack) {
        mCall.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // An array reply counts as a successful sign-up. It carries no data, so onSuccess
                // gets null.
                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Reading ret into a local and testing it with a null check and "ok".equals keeps
                // a map without "ret" from throwing; such a map falls to the generic failure
                // branch instead.
                String ret = map.get("ret");
                if (ret != null && ret.equals("Already Join")) {
                    // A duplicate registration is reported as a failure carrying a fixed Chinese
                    // message rather than the raw status.
                    callBack.onFailure("该手机号已报名");
                } else if ("ok".equals(ret)) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /***
     * 添加会议收藏
     *
     * @param mCall
     * @param callBack
     */
    public static void AddFavorite(BaseActivity activity, Call mCall, final ResultStringCallBack callBack) {
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // An array reply is not an expected outcome for adding a favourite, so it goes
                // through the generic failure path.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String result = map.get("ret");
                // Example of the status handling: "exist" and "ok" both yield onSuccess(null), so
                // favouriting an already favourited meeting still reads as success.
                // Cmd.HttpResultExecution and any other value take the generic failure path.
                if (result.equals(Cmd.HttpResultExecution)) {
                    onFailure(null, null);
                } else if (result.equals("exist")) {
                    callBack.onSuccess(null);
                } else if (result.equals("ok")) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /***
     * 取消会议收藏
     *
     * @param mCall
     * @param callBack
     */

    public static void DeleteFavourite(BaseActivity activity, Call mCall, final ResultMapCallBack callBack) {
        // Same status scheme as JoinMeeting: an array or "ok" means success with null data,
        // "Already Join" becomes a failure with a fixed Chinese message, and anything else goes to
        // the generic failure path. The activity goes to HttpCallBack, but the Call is not passed
        // to addRequrst.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String ret = map.get("ret");
                if (ret != null && ret.equals("Already Join")) {
                    callBack.onFailure("删除失败");
                } else if ("ok".equals(ret)) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /***
     * 获取会议场地列表
     *
     * @param mCall
     * @param callBack
     */

    public static void FechMeetingPlaceList(BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // Same flow as FetchMeeting, except that activity may be null. The place list is passed on
        // as the raw array.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取会议签到列表
     *
     * @param mCall
     * @param callBack
     */

    public static void FechMeetingSigninList(BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // The sign-in list follows the same pattern: the raw array on success, and
        // Cmd.HttpResultEmpty as its own failure code.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取没有签到的会议的成员列表
     *
     * @param mCall
     * @param callBack
     */

    public static void GetMyMeetingNoSinginMemberList(BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // The member list is delivered unconverted. An empty result arrives through onMapCallBack
        // as Cmd.HttpResultEmpty, not as an empty array.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取会议签到票据
     *
     * @param mCall
     * @param callBack
     */

    public static void GetSigninMeetingTicket(BaseActivity activity, Call mCall, final ResultObjectCallBack callBack) {
        // Object-callback variant: both a single object and an array are delivered unconverted
        // through onSuccess, so the caller must check which type it received.
        mCall.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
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
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

    /***
     * 获取会议收藏列表
     *
     * @param mCall
     * @param callBack
     */

    public static void GetMeetingFavoriteList(BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // The favourite list is handled like the other list fetches: raw array on success, with
        // the addRequrst step skipped when activity is null.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        if (activity !=null) {
            activity.addRequrst(mCall);
        }
    }

}
