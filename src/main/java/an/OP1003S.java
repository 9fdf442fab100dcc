/*
 * Takes the next value of AN11S01 and builds NOKAITO as K plus that value zero-padded to nine
 * digits, so 7 gives K000000007. NOKAITO is then returned through rtn.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;
import org.opengion.fukurou.util.StringUtil;

public class OP1003S extends BizLogic_ENTRY
{
    protected boolean check()
    {
        return true;
    }

    protected boolean logic()
    {
        String seq = StringUtil.valueOf(seq("AN11S01"));
        set("NOKAITO", "K" + StringUtil.intFill(seq, 9));
        rtn(var("NOKAITO"));

        return true;
    }

}
