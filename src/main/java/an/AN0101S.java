/*
 * Returns the CDSITSU that comes before or after the current one in CDSITSU_SEQ_LIST, wrapping
 * around at both ends.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;
import org.opengion.fukurou.util.StringUtil;

public class AN0101S extends BizLogic_ENTRY
{

    protected boolean check(){
        return must("CDSITSU,TYPE,CDSITSU_SEQ_LIST");
    }

    protected boolean logic() {
        final String cur = var("CDSITSU");
        final String type = var("TYPE");
        final String[] list = StringUtil.csv2Array(var("CDSITSU_SEQ_LIST"));
        // If CDSITSU is not in the list, the index stays 0 and the move starts from the first
        // entry.
        int curIdx = 0;
        for(int i=0;i<list.length;i++){
            if(cur.equals(list[i])){
                curIdx = i;
                break;
            }
        }
        int rtnIdx = 0;
        if("BACK".equals(type)){
            // For the list a,b,c: BACK from a gives c; any other TYPE from c gives a and from a
            // gives b.
            rtnIdx = curIdx == 0 ? list.length-1 : curIdx-1;
        }else{
            rtnIdx = curIdx == (list.length-1) ? 0 : curIdx+1;
        }
        rtn(list[rtnIdx]);

        return true;
    }

}
