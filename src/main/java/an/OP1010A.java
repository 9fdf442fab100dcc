/*
 * Registers a new AN04 user. check refuses outright a USERID or MAILAD already in AN04. It then
 * records errors for mismatched confirmation fields, a password under six characters, a MAILAD
 * without '@' or '.', or a bad IMGUSER name. logic inserts the row with role USER and FGJ '0',
 * moves any uploaded IMGUSER from TEMPDIR into the user's own image folder, and returns the
 * encrypted USERID.
 */
package an;

import java.io.File;

import org.opengion.fukurou.business.BizLogic_ENTRY;
import org.opengion.fukurou.security.HybsCryptography;
import org.opengion.fukurou.util.FileUtil;
import org.opengion.hayabusa.common.HybsSystem;

public class OP1010A extends BizLogic_ENTRY
{

    protected boolean check() {

        String chk = "select count(*) CNT from AN04 where USERID='{@USERID}'";
        sql(chk);
        // A duplicate USERID returns false here, before any later check runs.
        if(vari("CNT")>0){
            error(2,"ANE0015",new String[]{var("USERID")});
            return false;
        }

        chk = "select count(*) CNT from AN04 where MAILAD='{@MAILAD}'";
        sql(chk);
        if(vari("CNT")>0){
            error(2,"ANE0018",new String[]{var("MAILAD")});
            return false;
        }

        // From here on, failures record errors but do not stop the method, which returns true.
        if(!var("PASSWD").equals(var("PASSWD2"))){
            error(2,"ANE0019",new String[]{});
        }
        if(!var("MAILAD").equals(var("MAILAD2"))){
            error(2,"ANE0020",new String[]{});
        }
        // Length is counted in chars: "abc12" fails and "abc123" passes.
        if(var("PASSWD").length()<6){
            error(2,"ANE0021",new String[]{});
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

    protected boolean logic(){
        String sql = "insert into AN04 (USERID,PASSWD,ROLES,NAME_JA,MAILAD,UPROFILE,IMGUSER,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) values ('{@USERID}','{@PASSWD}','USER','{@NAME_JA}','{@MAILAD}','{@UPROFILE}','{@IMGUSER}' ,'0','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";
        sql(sql);

        if(var("IMGUSER")!=null && var("IMGUSER").length()>0) {
            final String imgOrigPath = HybsSystem.sys("REAL_PATH") + HybsSystem.sys("FILE_URL") + var("TEMPDIR") + File.separator;
            final String imgNewPath = HybsSystem.sys("REAL_PATH") + "userimages" + File.separator + var("USERID") + File.separator;
            // The copy goes ahead only if TEMPDIR lies under the upload root, the image lies
            // inside TEMPDIR and the target lies under userimages. Otherwise ANE0017 is recorded
            // and false returned, with the insert above already issued.
            if(!Utils.isInside(HybsSystem.sys("REAL_PATH") + HybsSystem.sys("FILE_URL"), imgOrigPath) || !Utils.isInside(imgOrigPath, imgOrigPath + var("IMGUSER"))
                    || !Utils.isInside(HybsSystem.sys("REAL_PATH") + "userimages", imgNewPath)){
                error(2,"ANE0017",new String[]{var("IMGUSER")});
                return false;
            }
            new File(imgNewPath).mkdirs();
            FileUtil.copy(imgOrigPath + var("IMGUSER"), imgNewPath + var("IMGUSER"));
            // After the copy, the whole temporary folder is deleted.
            FileUtil.deleteFiles(new File(imgOrigPath));
        }

        rtn(new HybsCryptography().encrypt(var("USERID")));
        return true;
    }

}
