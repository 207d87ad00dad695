/*
 * Same dispatch as HttpCallBack, except that map bodies reach onMapCallBack with Object values and
 * the context is stored without conversion. A null or unmatched body ends in onFailure(String)
 * after the toast call.
 */
package cn.galvorix.listener;

import android.content.Context;

import cn.galvorix.utils.CMTool;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpMapObjectCallBack implements Callback
{
    public static Context m_context;

    public HttpMapObjectCallBack(Context context)
    {
        // There is no null check: a null context clears the shared static field, and the toast
        // call is then skipped for every instance.
        m_context = context;
    }


    @Override
    public void onResponse(Call call, Response response)
    {
        if (response.body() == null)
        {
            onFailure(null, null);
        }
        else if (response.body().getClass().equals(ArrayList.class))
        {
            onArrayCallBack((ArrayList) response.body());
        }
        else if (response.body().getClass().equals(LinkedTreeMap.class))
        {
            Map<String, Object> map = (LinkedTreeMap) response.body();
            onMapCallBack(map);
        }
        else
        {
            onFailure(null, null);
        }
    }

    public void onFailure(Call call, Throwable t)
    {
        if (t == null || t.getMessage() == null || (!t.getMessage().equals("Canceled") && !t.getMessage().equals("Socket closed")))
        {
            if (m_context != null)
            {
                CMTool.toast("网络请求异常，请稍后重试！");
            }
            onFailure("网络请求异常，请稍后重试！");
        }
    }

    public abstract void onFailure(String reqcontent);

    public abstract void onArrayCallBack(ArrayList body);

    public abstract void onMapCallBack(Map<String, Object> map);
}
