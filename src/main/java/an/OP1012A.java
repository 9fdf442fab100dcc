/*
 * Changes the session user's AN04 PASSWD. check records ANE0019 when PASSWD and PASSWD2 differ and
 * ANE0021 when PASSWD is under six characters, yet itself always returns true.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class OP1012A extends BizLogic_ENTRY
{

    protected boolean check() {
        if(!var("PASSWD").equals(var("PASSWD2"))){
            error(2,"ANE0019",new String[]{});
        }
        if(var("PASSWD").length()<6){
            error(2,"ANE0021",new String[]{});
        }
        return true;
    }

    protected boolean logic() {
        String sql = "update AN04 set PASSWD = '{@PASSWD}',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}' where USERID = '{@CON.USERID}'";
        sql(sql);

        return true;
    }

}
