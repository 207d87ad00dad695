/*
 * Wraps a list of GridItemTool so it can be passed around as one object.
 */
package cn.galvorix.model;

import java.util.ArrayList;
import java.util.List;

public class GridItemToolEventList {

    private ArrayList<GridItemTool> m_list;

    /**
     * The argument must be an ArrayList, since it is cast, not copied.
     */
    public GridItemToolEventList(List<GridItemTool> list) {
        m_list = (ArrayList<GridItemTool>) list;
    }

    public ArrayList<GridItemTool> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<GridItemTool> m_list) {
        this.m_list = m_list;
    }
}
