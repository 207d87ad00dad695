package cn.galvorix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the asset tlg_region.txt: a title with the names listed under it. An entry without
 * sub-entries (such as the popups' own "全部" row) has an empty child list, never null.
 */
public class RegionListEntity {
    private String title;
    /**
     * Created here and never replaced (there is no setter), so getChild never returns null and
     * callers add to this same list.
     */
    private List<String> child = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getChild() {
        return child;
    }
}
