/*
 * Serializable wrapper around a list of ImsNewsWebDatas entries.
 */
package cn.galvorix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImsNewsWebContent implements Serializable {
    public ArrayList<ImsNewsWebDatas>   datas;
}
