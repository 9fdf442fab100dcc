/*
 * Zips the image folder of CDANK into images.zip under the current user's folder below FILE_URL.
 * The zip is built only when QAIMAGE_ORIG names at least one image. Each named image missing from
 * the image folder records ANE0017.
 */
package an;

import java.io.File;

import org.opengion.fukurou.business.BizLogic_ENTRY;
import org.opengion.fukurou.util.StringUtil;
import org.opengion.fukurou.util.ZipFileUtil;
import org.opengion.hayabusa.common.HybsSystem;

public class AN0008S extends BizLogic_ENTRY
{
    /**
     * Root folder for images, built once when the class loads from REAL_PATH.
     */
    private final static String imgPath = HybsSystem.sys("REAL_PATH") + "ankimages" + File.separator;

    protected boolean check() {
        // Rejects a request with no QAIMAGE_ORIG, or one whose CDANK would resolve outside
        // imgPath.
        if(var("QAIMAGE_ORIG")==null || !Utils.isInside(imgPath, imgPath + var("CDANK"))){ return false; }
        return must("CDANK");
    }

    protected boolean logic(){
        final String arcFile = HybsSystem.sys("REAL_PATH") + HybsSystem.sys("FILE_URL") + var("CON.USERID") + File.separator + "images.zip";
        boolean exImg = false;

        final String[] imagesOrig = StringUtil.csv2Array(var("QAIMAGE_ORIG"));
        for(final String imageOrig : imagesOrig ){
            // Empty entries of the list are skipped; for "a.png,,b.png", only a.png and b.png are
            // examined.
            if(imageOrig==null || imageOrig.length()==0){ continue; }
            if(!new File(imgPath + imageOrig).exists()){
                error(2,"ANE0017",new String[]{imageOrig});
            }
            // Set even when the file was missing, so the zip is still built after that error is
            // recorded.
            exImg = true;
        }

        if(exImg){
            // Parent folders of the archive are created first, since the per-user folder may not
            // exist yet.
            new File(arcFile).getParentFile().mkdirs();
            // The source is imgPath/template/CDANK when USERID is "admin" and FGTEMPLATE is "1",
            // otherwise imgPath/CDANK.
            ZipFileUtil.compress(imgPath + ("admin".equals(var("USERID")) && "1".equals(var("FGTEMPLATE")) ? "template" + File.separator : "") + var("CDANK"), arcFile);
        }
        return true;
    }

}
