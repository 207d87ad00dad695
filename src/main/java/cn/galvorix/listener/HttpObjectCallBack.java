/*
 * Dispatches a Retrofit body to an array, map or object hook, picked by its exact runtime class. A
 * null body, or an exception thrown by onObjectCallBack, goes to onFailure(Call, Throwable). That
 * method calls CMTool.toast and onFailure(String) unless the throwable's message is "Canceled" or
 * "Socket closed".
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

public abstract class HttpObjectCallBack implements Callback
{
    /**
     * Shared by all instances and set only when a non-null context is passed, so an earlier value
     * survives a null argument.
     */
    public static Context m_context;

    public HttpObjectCallBack(Context context)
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
            Map<String, Object> map = (LinkedTreeMap) response.body();
            onMapCallBack(map);
        }
        else
        {
            // Any non-null body that is not exactly an ArrayList or LinkedTreeMap lands here. The
            // catch covers only exceptions from the subclass hook and turns them into the generic
            // failure path.
            try
            {
                onObjectCallBack(response.body());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                onFailure(null, null);
            }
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

    public abstract void onObjectCallBack(Object body);
}
