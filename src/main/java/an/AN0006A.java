/*
 * Table logic for AN05 rows. Insert and modify both store an encrypted copy of the row's KTSID in
 * CRYPTID alongside the plain columns, and delete sets FGJ to '9' by UNIQ instead of removing the
 * row. None of the three checks rejects a row.
 */
package an;

import org.opengion.fukurou.business.BizLogic_TABLE;
import org.opengion.fukurou.security.HybsCryptography;

public class AN0006A extends BizLogic_TABLE
{

    protected boolean inschk( final int i ){ return true; }// Insert時のチェック

    protected boolean modchk( final int i ){ return true; }// Modify時のチェック

    protected boolean delchk( final int i ){ return true; }// Delete時のチェック

    protected boolean insert( final int i ){
        set("CRYPTID",new HybsCryptography().encrypt(line("KTSID")));
        String sql = "insert into AN05(USERID,KTSID,NMKTS,MAILAD,KTSTAGS,CRYPTID,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) values ('{@CON.USERID}',[KTSID],[NMKTS],[MAILAD],[KTSTAGS],'{@CRYPTID}','1','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";
        sql(sql);
        return true;
    }

    protected boolean modify( final int i ){
        set("CRYPTID",new HybsCryptography().encrypt(line("KTSID")));
        String sql = "update AN05 set KTSID = [KTSID],CRYPTID = '{@CRYPTID}',NMKTS = [NMKTS],MAILAD = [MAILAD],KTSTAGS = [KTSTAGS],DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'where UNIQ = [UNIQ]";
        sql(sql);
        return true;
    }

    protected boolean delete( final int i ){
        String sql = "update AN05 set FGJ = '9',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'where UNIQ = [UNIQ]";
        sql(sql);
        return true;
    }

}
