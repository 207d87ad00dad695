/*
 * Turns a Retrofit response into one of three hooks. onResponse checks the exact runtime class of
 * the parsed body. A null or unmatched body goes through onFailure(Call, Throwable), which calls
 * CMTool.toast and then onFailure(String) with one fixed message.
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

public abstract class HttpCallBack implements Callback
{
    /**
     * Static, so all instances share it. A non-null constructor argument replaces it with its
     * application context, and a null argument leaves the earlier value in place; it only decides
     * whether the toast call happens.
     */
    public static Context m_context;

    public HttpCallBack(Context context)
    {
        if (context != null)
        {
            m_context = context.getApplicationContext();
        }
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
            Map<String, String> map = (LinkedTreeMap) response.body();
            onMapCallBack(map);
        }
        else
        {
            onFailure(null, null);
        }
    }

    public void onFailure(Call call, Throwable t)
    {
        // A null throwable, as passed from onResponse, always reports; only the messages
        // "Canceled" and "Socket closed" are silenced, and then neither the toast nor
        // onFailure(String) runs.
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

    public abstract void onMapCallBack(Map<String, String> map);
}
