package cn.galvorix.model;

/**
 * One entry of the investment organisations' menu (v1/investOrg/menu): the id and name of a
 * category, as the type popup lists them.
 */
public class InvestOrgMenu {

    /**
     * The id is text, not a number; pass it on unchanged.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
