/*
 * Result hook pair: success receives any Object, failure a message string.
 */
package cn.galvorix.listener;

public abstract class ResultObjectCallBack
{
    public abstract void onSuccess(Object object);

    public abstract void onFailure(String reqcontent);
}
