/*
 * Finalizes an imported survey by CDANK: it writes the header settings to AN01 and sets FGJ to '1'
 * on the AN01, AN02 and AN03 rows that AN0001A stored as '0'. For FGSHUBETSU '2' it then runs
 * an.AnkCheck, unless FGKOKAI is '0', and an.PointCalc, stopping at the first that fails.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AN0001A2 extends BizLogic_ENTRY {

	// 登録・更新・削除のためのチェックを行ないます。
	protected boolean check() {
		return must("CDANK");
	}

	// 実処理を行ないます。
	protected boolean logic() {

		String sql = "update AN01 set NMANK = '{@NMANK}',SMANK = '{@SMANK}',DYKSTR = '{@DYKSTR}',DYKEND = '{@DYKEND}',FGKOKAI = '{@FGKOKAI}',FGNODPL = '{@FGNODPL}',FGRESDISP = '{@FGRESDISP}',FGSHUBETSU = '{@FGSHUBETSU}',FGJ = '1',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGID}',USRUPD = '{@CON.USERID}'" +
					 "where CDANK = '{@CDANK}'";
		sql(sql);

		// an02
		sql ="update AN02 set FGJ = '1',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGID}',USRUPD = '{@CON.USERID}'" +
					 "where CDANK = '{@CDANK}'";
		sql(sql);

		// an03
		sql ="update AN03 set FGJ = '1',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGID}',USRUPD = '{@CON.USERID}'" +
					 "where CDANK = '{@CDANK}'";
		sql(sql);

		// ポイント設定アンケートの場合

		if("2".equals(var("FGSHUBETSU"))) {
			boolean rtn = false;

			// アンケート整合性チェック
			if(!"0".equals(var("FGKOKAI"))) {
				// A failed check returns before an.PointCalc runs.
				rtn = call("an.AnkCheck","CDANK","{@CDANK}");

				if(!rtn) {
					return false;
				}
			}

			rtn = call("an.PointCalc","CDANK","{@CDANK}");
			if(!rtn) {
				return false;
			}
		}

		return true;
	}
}
