/*
 * Updates the AN01 row for CDANK only while its FGJ is '1'. Which column changes depends on
 * FGKOKAI, and IRAIMLDT is stamped only when MAIL is "true".
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AN0007A extends BizLogic_ENTRY
{
    protected boolean check() {
        return must("CDANK,FGKOKAI");
    }

    protected boolean logic() {
        String sql = "update AN01 set";
        // A FGKOKAI contained in "34", such as "3" or "4", writes KTSTAGS; any other value writes
        // IRAIADDRS.
        if("34".indexOf(var("FGKOKAI"))>=0){
            sql = sql + " KTSTAGS = '{@KTSTAGS}'";
        }else{
            sql = sql + " IRAIADDRS = '{@IRAIADDRS}'";
        }
        if("true".equals(var("MAIL"))) {
            sql = sql + ",IRAIMLDT = '{@CON.YMDH}'";
        }
        sql = sql + ",DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}' where CDANK = '{@CDANK}' and FGJ = '1'";
        sql(sql);
        return true;
    }

}
