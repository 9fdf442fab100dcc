/*
 * Checks whether a user may access the AN01 row for CDANK. For FGKOKAI "3" the user is the
 * decrypted UID, otherwise the session user. Access passes when AN01 has no KTSTAGS and that
 * user's AN05 row exists, or when any AN01 tag appears among the AN05 row's tags. On pass KUID is
 * returned; otherwise ANE0005 is recorded, and an exception inside the try also leads to that
 * error.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;
import org.opengion.fukurou.security.HybsCryptography;
import org.opengion.fukurou.util.StringUtil;

public class OP0002S extends BizLogic_ENTRY
{
    protected boolean check(){
        return must("CDANK,FGKOKAI");
    }

    protected boolean logic() {
        boolean isOk = false;
        try {
            String sql = "select A.USERID, A.KTSTAGS from AN01 A where A.CDANK = '{@CDANK}' and A.FGJ = '1'";
            sql(sql);
            set("KUID", "3".equals(var("FGKOKAI")) ? new HybsCryptography().decrypt(var("UID")) : var("CON.USERID"));
            // USERID here is the owner read from AN01 by the first query. KTSTAGS is aliased to
            // UKTSTAGS so it does not overwrite the AN01 tags.
            sql = "select A.KTSID, A.KTSTAGS UKTSTAGS from AN05 A where A.USERID = '{@USERID}' and A.KTSID = '{@KUID}' and A.FGJ = '1'";
            sql(sql);
            if(var("KTSTAGS")==null || var("KTSTAGS").length()==0){
                if(var("KTSID")!=null){
                    isOk = true;
                }
            }else{
                // Commas around the user tags make matches whole: "a,b" becomes ",a,b,", so tag
                // "a" matches but "ab" does not.
                final String ukstags = "," + var("UKTSTAGS") + ",";
                for(final String ktstag : StringUtil.csv2Array(var("KTSTAGS"))){
                    if(ukstags.indexOf("," + ktstag + ",")>=0){
                        isOk = true;
                        break;
                    }
                }
            }
        } catch(Throwable e) { }
        // The method returns true either way; failure shows only through the recorded error.
        if(isOk){
            rtn(var("KUID"));
        }else{
            error(2,"ANE0005",new String[]{});
        }
    return true;
    }

}
