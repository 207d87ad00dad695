package cn.galvorix.model;

/**
 * One entry of the month picker: the month as "yyyy-MM" and whether it is the chosen one.
 */
public class Month
{
    /**
     * Text in yyyy-MM form. checked starts false, so a new entry starts unchosen.
     */
    private String month;
    private boolean checked;

    public String getMonth()
    {
        return month;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
