/*
 * Result hook pair: success gets a String-keyed map of Objects, failure gets a message.
 */
package cn.galvorix.listener;

import java.util.Map;

public abstract class ResultMapObjectCallBack
{
    public abstract void onSuccess(Map<String, Object> object);

    public abstract void onFailure(String reqcontent);
}
