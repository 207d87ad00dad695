/*
 * Result hook pair: a map with Object values on success, or a failure message.
 */
package cn.galvorix.listener;

import java.util.Map;

public abstract class ResultMapCallBack
{
    public abstract void onSuccess(Map<String, Object> map);

    public abstract void onFailure(String reqcontent);
}
