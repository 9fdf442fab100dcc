/*
 * Updates the session user's AN04 name, mail address, profile and image. check records ANE0020
 * when MAILAD differs from MAILAD2, ANE0022 when it lacks '@' or '.', and ANE0025 for an invalid
 * IMGUSER name, yet itself returns true.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class OP1011A extends BizLogic_ENTRY
{

    protected boolean check()
    {
        if(!var("MAILAD").equals(var("MAILAD2"))){
            error(2,"ANE0020",new String[]{});
        }
        if(var("MAILAD").indexOf('@')<0 || var("MAILAD").indexOf('.')<0){
            error(2,"ANE0022",new String[]{});
        }
        if(var("IMGUSER")!=null && var("IMGUSER").length()>0) {
            if(!Utils.checkImageName(var("IMGUSER"))){
                error(2,"ANE0025",new String[]{var("IMGUSER")});
            }
        }

        return true;
    }

    protected boolean logic()
    {
        // An empty IMGUSER keeps the stored image, so the profile can be edited without a new
        // upload.
        String sql = "update AN04 set NAME_JA = '{@NAME_JA}',MAILAD = '{@MAILAD}',UPROFILE = '{@UPROFILE}',IMGUSER = case when '{@IMGUSER}' = '' then IMGUSER else '{@IMGUSER}' end,DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}' where USERID = '{@CON.USERID}'";
        sql(sql);

        return true;
    }

}
