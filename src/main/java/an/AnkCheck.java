/*
 * Checks that the current user's CDANK is ready, counting only rows with FGJ '0' or '1'. It must
 * have AN02 rows, each RADIO, CHBOX, MENU or SCALE row needs an AN03 row, and no CDSITSU may have
 * two AN03 rows with FGOTHER '1'. When FGSHUBETSU is "2", every AN02 row must also be RADIO, have
 * an AN03 row with FGCORRECT '1', have SUPTRITSU above zero, have FGMUST other than '0', and have
 * no FGOTHER '1' row. The first rule that fails records its error and returns false.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AnkCheck extends BizLogic_ENTRY {

    protected boolean check(){
        return must("CDANK");
    }

    /**
     * ロジック処理を記述します。
     * アンケートの内容をチェックします。
     * 正常終了は、true を、異常終了は、false を返します。
     *
     * @return 処理が正常終了の場合にtrue
     */
    protected boolean logic(){
        String nmank = "select NMANK,FGSHUBETSU from AN01 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGJ in ('0','1')";
        // Must run first: NMANK fills every error message below and FGSHUBETSU decides whether the
        // extra rules apply.
        sql(nmank);

        String chk = "select count(*) CNT from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGJ in ('0','1')";
        sql(chk);
        // Reads the count column CNT from the select just run; a count of 0 records ANE0009.
        if(vari("CNT")==0){
            error(2,"ANE0009",new String[]{"{@NMANK}"});
            return false;
        }

        // Finds a question of kind RADIO, CHBOX, MENU or SCALE that has no AN03 row at all.
        chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.KBUNRUI in ('RADIO','CHBOX','MENU','SCALE') and A.FGJ in ('0','1') and not exists ("
            + "  select 'x' from AN03 B"
            + "  where B.USERID = A.USERID"
            + "  and B.CDANK = A.CDANK"
            + "  and B.CDSITSU = A.CDSITSU"
            + "  and B.FGJ in ('0','1'))";
        sql(chk);
        // A null or empty NAIYO is taken as no matching row.
        if(var("NAIYO")!=null && var("NAIYO").length()>0){
            error(2,"ANE0010",new String[]{"{@NMANK}","{@NAIYO}"});
            return false;
        }

        // Grouping the FGOTHER '1' rows by CDSITSU finds any CDSITSU that has two or more of them.
        chk = "select A.CDSITSU from AN03 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGOTHER = '1' and A.FGJ in ('0','1') group by CDSITSU having count(*) > 1";
        sql(chk);
        if(var("CDSITSU")!=null && var("CDSITSU").length()>0){
            error(2,"ANE0012",new String[]{"{@NMANK}"});
            return false;
        }
        // The extra rules run in this order and stop at the first failure.
        if("2".equals(var("FGSHUBETSU"))){
            chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.KBUNRUI != 'RADIO' and A.FGJ in ('0','1')";
            sql(chk);
            if(var("NAIYO")!=null && var("NAIYO").length()>0) {
                error(2,"ANE0029",new String[]{"{@NMANK}","{@NAIYO}"});
                return false;
            }

            // Each question needs at least one AN03 row with FGCORRECT '1'.
            chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGJ in ('0','1') and not exists ("
                + "  select 'x' from AN03 B"
                + "  where B.USERID = A.USERID"
                + "  and B.CDANK = A.CDANK"
                + "  and B.CDSITSU = A.CDSITSU"
                + "  and B.FGCORRECT = '1'"
                + "  and B.FGJ in ('0','1'))";
            sql(chk);
            if(var("NAIYO")!=null && var("NAIYO").length()>0){
                error(2,"ANE0030",new String[]{"{@NMANK}","{@NAIYO}"});
                return false;
            }

            // A SUPTRITSU of zero or less fails.
            chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.SUPTRITSU <= 0 and A.FGJ in ('0','1')";
            sql(chk);
            if(var("NAIYO")!=null && var("NAIYO").length()>0){
                error(2,"ANE0031",new String[]{"{@NMANK}","{@NAIYO}"});
                return false;
            }

            chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGMUST = '0' and A.FGJ in ('0','1')";
            sql(chk);
            if(var("NAIYO")!=null && var("NAIYO").length()>0){
                error(2,"ANE0032",new String[]{"{@NMANK}","{@NAIYO}"});
                return false;
            }

            // Unlike the duplicate check above, a single FGOTHER '1' row under the question is
            // enough to fail.
            chk = "select A.NAIYO from AN02 A where A.USERID = '{@CON.USERID}' and A.CDANK = '{@CDANK}' and A.FGJ in ('0','1') and exists ("
                + "  select 'x' from AN03 B"
                + "  where B.USERID = A.USERID"
                + "  and B.CDANK = A.CDANK"
                + "  and B.CDSITSU = A.CDSITSU"
                + "  and B.FGOTHER = '1'"
                + "  and B.FGJ in ('0','1'))";
            sql(chk);
            if(var("NAIYO")!=null && var("NAIYO").length()>0){
                error(2,"ANE0033",new String[]{"{@NMANK}","{@NAIYO}"});
                return false;
            }
        }

        return true;
    }

}
