/*
 * A Serializable pairing of one news item with its list of related news items.
 */
package cn.galvorix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailsEntity implements Serializable {
    public ImsNews news;
    public ArrayList<ImsNews> related;
}
