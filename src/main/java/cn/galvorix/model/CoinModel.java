/*
 * Simple holder of five values, with a full constructor and a defaulting one.
 */
package cn.galvorix.model;

public class CoinModel
{
    public int  m_imge;
    public String m_flagSource;
    public String m_notes;
    public String m_flagGoto;
    public String m_add;

    public CoinModel(int imge, String flagSource, String notes, String flagGoto, String add)
    {
        m_imge = imge;
        m_flagSource = flagSource;
        m_notes = notes;
        m_flagGoto = flagGoto;
        m_add = add;
    }
    public CoinModel()
    {
        // Defaults: -1 for the int, and empty strings rather than null for the four strings.
        m_imge = -1;
        m_notes = "";
        m_flagSource = "";
        m_flagGoto = "";
        m_add = "";
    }
}
