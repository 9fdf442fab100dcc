/*
 * Builds a text from MAILTEXT by replacing each [URL] with URL and each [KAITO] with KAITO, and
 * returns it through rtn.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AN0007S extends BizLogic_ENTRY
{

    protected boolean check(){
        return must("CDANK,MAILTEXT");
    }

    protected boolean logic(){
        String rtn = var("MAILTEXT");
        rtn = rtn.replace("[URL]", var("URL"));
        // The guard means KAITO is read only when the text actually contains the marker.
        if(rtn.indexOf("[KAITO]")>=0){
            rtn = rtn.replace("[KAITO]", var("KAITO"));
        }
        rtn(rtn);
        return true;
    }

}
