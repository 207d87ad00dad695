/*
 * Same as ResultArrayCallBack, but success delivers an ArrayList rather than a List.
 */
package cn.galvorix.listener;

import java.util.ArrayList;

public abstract class ResultArrayCallBackNew<T>
{
    public abstract void onSuccess(ArrayList<T> list);

    public abstract void onFailure(String reqcontent);
}
