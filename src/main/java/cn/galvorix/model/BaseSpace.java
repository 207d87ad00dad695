package cn.galvorix.model;

/**
 * A space offered by a base (基地空间): title, picture, address, charge type, whether it is let, and the base it belongs to.
 */
public class BaseSpace {

    private String base_Id;
    private String title;
    private String picture;
    private String address;
    private String chargeType;
    /**
     * A primitive boolean, so it is false when never filled in. Its getter is isIsLease, keeping
     * the field's full name.
     */
    private boolean isLease;
    /**
     * The base this space belongs to, named as it stands.
     */
    private String doubleGenBase;

    public String getBase_Id() {
        return base_Id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getAddress() {
        return address;
    }

    public String getChargeType() {
        return chargeType;
    }

    public boolean isIsLease() {
        return isLease;
    }

    public String getDoubleGenBase() {
        return doubleGenBase;
    }
}
