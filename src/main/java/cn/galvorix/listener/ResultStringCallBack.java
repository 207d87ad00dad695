/*
 * Result hook pair: success receives a map of String to String, failure a message.
 */
package cn.galvorix.listener;

import java.util.Map;

public abstract class ResultStringCallBack
{
    public abstract void onSuccess(Map<String, String> map);

    public abstract void onFailure(String reqcontent);
}
