/*
 * Result hook pair: a typed List on success, a message string on failure.
 */
package cn.galvorix.listener;

import java.util.List;

public abstract class ResultArrayCallBack<T>
{
    public abstract void onSuccess(List<T> list);

    public abstract void onFailure(String reqcontent);
}
