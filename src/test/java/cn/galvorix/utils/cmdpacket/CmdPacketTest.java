/*
 * Tests how CmdPacket reads and writes packets made of <name=value> runs. It covers typed getters
 * over parsed text, what absent or empty values read as, extra '=' signs and repeated keys, a
 * GetString/SetString round trip, and non-numeric text in a number field.
 */
package cn.galvorix.utils.cmdpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The <name=value> packets every server reply is read through. */
public class CmdPacketTest {

    @Test
    public void parsesAServerPacketIntoTypedValues() {
        CmdPacket p = new CmdPacket();
        // Every value is stored as text and each typed getter converts it, so vip=1 reads as true
        // and sex=m reads as the char 'm'.
        p.SetString("<xns=XNS_IM><cmd=USER_ITEM><userid=42><status=2><vip=1><money=12.5><sex=m><username=li>");
        assertEquals("XNS_IM", p.GetXns());
        assertEquals("USER_ITEM", p.GetCmd());
        assertEquals(42L, p.GetAttribUL("userid"));
        assertEquals(2, p.GetAttribUS("status"));
        assertTrue(p.GetAttribBL("vip"));
        assertEquals(12.5, p.GetAttribDB("money"), 0);
        assertEquals('m', p.GetAttribUC("sex"));
        assertEquals("li", p.GetAttrib("username"));
    }

    @Test
    public void missingValuesReadAsEmptyOrZero() {
        CmdPacket p = new CmdPacket();
        // Here session is present but empty, and token, userid, isAgency and limit are absent;
        // both cases give "" or zero rather than throwing.
        p.SetString("<ret=0><session=>");
        assertEquals("", p.GetAttrib("token"));
        assertEquals(0L, p.GetAttribUL("session"));
        assertEquals(0L, p.GetAttribUL("userid"));
        assertFalse(p.GetAttribBL("isAgency"));
        assertEquals(0.0, p.GetAttribDB("limit"), 0);
    }

    @Test
    public void onlyTheFirstEqualsSplitsAndRepeatedKeysOverwrite() {
        CmdPacket p = new CmdPacket();
        p.SetString("<url=a=b><k=1><k=2>");
        assertEquals("a=b", p.GetAttrib("url"));
        assertEquals("2", p.GetAttrib("k"));
    }

    @Test
    public void escapedCloseBracketSurvivesTheRoundTrip() {
        // The 7 and 9 come back through GetFromUID and GetToUID after parsing, so they travel
        // inside the text that GetString builds.
        CmdPacket out = new CmdPacket("XNS_IM", "SEND", 7, 9);
        out.PutAttrib("msg", "a>b<c");
        out.PutAttribBL("read", true);
        CmdPacket in = new CmdPacket();
        in.SetString(out.GetString());
        assertEquals("a>b<c", in.GetAttrib("msg"));
        assertEquals(7L, in.GetFromUID());
        assertEquals(9L, in.GetToUID());
        assertTrue(in.GetAttribBL("read"));
    }

    @Test(expected = NumberFormatException.class)
    public void textInANumberFieldThrows() {
        CmdPacket p = new CmdPacket();
        p.SetString("<userid=abc>");
        p.GetAttribUL("userid");
    }
}
