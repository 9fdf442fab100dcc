/*
 * Row-by-row table logic for AN03. befall normalises KSCALE before the row action runs, then
 * insert, modify or delete writes the row and stamps the session time, program and user. Insert
 * builds a new KVAL from a sequence, modify updates by UNIQ, and delete sets FGJ to '9' rather
 * than removing the row. After its SQL, each action calls an.ColumnRes with the same column list,
 * passing A for insert and modify and D for delete; a false result from that call fails the row.
 */
package an;

import org.opengion.fukurou.business.BizLogic_TABLE;
import org.opengion.fukurou.util.StringUtil;

public class AN0004A extends BizLogic_TABLE
{

    protected boolean inschk( final int i ){ return true; }// Insert時のチェック

    protected boolean modchk( final int i ){ return true; }// Modify時のチェック

    protected boolean delchk( final int i ){ return true; }// Delete時のチェック

    /**
     * Copies the row's KSCALE into a variable and clamps small values: 0 and 1 become 2 and -1
     * becomes -2, so 1 is stored as 2 while 5 or -3 pass through unchanged.
     */
    protected boolean befall(final int i){
        set("KSCALE",linei("KSCALE"));
        if(vari("KSCALE")==0 || vari("KSCALE")==1){ set("KSCALE",2); }
        if(vari("KSCALE")==-1){ set("KSCALE",-2); }
        return true;
    }

    protected boolean insert( final int i ){
        // The sequence value is zero-padded to nine digits and prefixed with V, so sequence 42
        // gives KVAL V000000042; it must be set before the SQL that reads {@KVAL}.
        String seq = StringUtil.valueOf(seq("AN03S01"));
        set("KVAL", "V" + StringUtil.intFill(seq, 9));

        String sql = "insert into AN03(USERID,CDANK,CDSITSU,KVAL,SEQNO,KNAME,IMGKVAL,FGOTHER,RKCODE,FGCORRECT,KSCALE,BIKO,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) values ('{@CON.USERID}','{@CDANK}',[CDSITSU],'{@KVAL}',[SEQNO],[KNAME],[IMGKVAL],[FGOTHER],[RKCODE],[FGCORRECT],{@KSCALE},'','1','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";
        sql(sql);
        // Insert passes the freshly built {@KVAL}, whereas modify and delete pass the row's
        // existing [KVAL].
        boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},{@KVAL},[KNAME],SCALE,20,A");
        if( !rtn ){ return false; }
        return true;
    }

    protected boolean modify( final int i ){
        String sql = "update AN03 set SEQNO = [SEQNO],KNAME = [KNAME],IMGKVAL = [IMGKVAL],FGOTHER = [FGOTHER],RKCODE = [RKCODE],FGCORRECT = [FGCORRECT],KSCALE = {@KSCALE},DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'where UNIQ = [UNIQ]";
        sql(sql);
        boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},[KVAL],[KNAME],SCALE,20,A");
        if( !rtn ){ return false; }
        return true;
    }

    protected boolean delete( final int i ){
        String sql = "update AN03 set FGJ = '9',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'where UNIQ = [UNIQ]";
        sql(sql);
        boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},[KVAL],[KNAME],SCALE,20,D");
        if( !rtn ){ return false; }
        return true;
    }

}
