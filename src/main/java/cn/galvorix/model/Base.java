package cn.galvorix.model;

/**
 * A base (基地) as the base list returns it: name, type, recognition level, picture and id.
 */
public class Base {

    /**
     * Spelled base_Id here, as in Article and BaseSpace; InvestOrg uses baseId for the same kind
     * of id.
     */
    private String base_Id;
    private String baseName;
    private String baseType;
    /**
     * The recognition level as text; nothing in this class checks its values.
     */
    private String thatLevel;
    private String picture;

    public String getBase_Id() {
        return base_Id;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getBaseType() {
        return baseType;
    }

    public String getThatLevel() {
        return thatLevel;
    }

    public String getPicture() {
        return picture;
    }
}
