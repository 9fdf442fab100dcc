/*
 * Overwrites the columns NMANK through FGSHUBETSU of the AN01 row for CDANK whose FGJ is '1',
 * stamping update time, program and user. check always passes, so no input is validated here.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AN0008A extends BizLogic_ENTRY
{
    protected boolean check(){
        return true;
    }

    protected boolean logic() {
        String sql = "update AN01 set NMANK = '{@NMANK}',SMANK = '{@SMANK}',DYKSTR = '{@DYKSTR}',DYKEND = '{@DYKEND}',FGNODPL = '{@FGNODPL}',FGRESDISP = '{@FGRESDISP}',FGTEMPLATE = '{@FGTEMPLATE}',FGSHUBETSU = '{@FGSHUBETSU}',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}' where CDANK = '{@CDANK}' and FGJ = '1'";
        sql(sql);
        return true;
    }

}
