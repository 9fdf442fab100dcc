/*
 * Maintains the AN02 questions of one survey from grid rows and keeps their column resources in
 * step through an.ColumnRes, with A on insert and modify and D on delete. befall prepares KLENGTH
 * and SUONELINE, which the inserts and updates read as {@ } variables. Deletion sets FGJ to '9',
 * and last recalculates points for FGSHUBETSU '2' surveys.
 */
package an;

import org.opengion.fukurou.business.BizLogic_TABLE;
import org.opengion.fukurou.util.StringUtil;

public class AN0003A extends BizLogic_TABLE {

	@Override
	protected boolean inschk(int row) {
		return true;
	}

	@Override
	protected boolean modchk(int row) {
		return true;
	}

	@Override
	protected boolean delchk(int row) {
		return true;
	}

	// an.ColumnResのために、KLENGTH等を事前処理
	protected boolean befall(int row) {

		// TEXTの場合のlengthを自動設定
		set("KLENGTH",StringUtil.valueOf(Utils.getSysLength(line("KBUNRUI"),linei("KLENGTH"))));

		set("SUONELINE",linei("SUONELINE") < 1 ? 1 : linei("SUONELINE"));

		// KLENGTH now holds the value Utils.getSysLength gives for the row's type and length, and
		// SUONELINE is at least 1; e.g. 0 becomes 1.
		return true;
	}

	@Override
	protected boolean insert(int row) {

		// Each new question gets CDSITSU S plus the next AN02S01 value filled to 9 places.
		String seq = StringUtil.valueOf(seq("AN02S01"));

		set("CDSITSU", "S" + StringUtil.intFill(seq,9));

		// Unlike the import in AN0001A, the row is stored active with FGJ '1'.
		String sql = "insert into AN02(" +
		"USERID,CDANK,CDSITSU,SEQNO,NAIYO,SITSUGRP,SITSUSGRP,IMGNAI,FGKEY,FGMUST,KBUNRUI,KLENGTH,KNOTE,SUONELINE,RSCODE,INIVAL,CSKEY,CSWAY,SUCS,VDCDTN,SUPTRITSU,KAISETSU," +
		"BIKO,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) " +
		"values ('{@CON.USERID}','{@CDANK}','{@CDSITSU}',[SEQNO],[NAIYO],[SITSUGRP],[SITSUSGRP],[IMGNAI],[FGKEY],[FGMUST],[KBUNRUI],{@KLENGTH},[KNOTE],{@SUONELINE},[RSCODE],[INIVAL],[CSKEY],[CSWAY],[SUCS],[VDCDTN],[SUPTRITSU],[KAISETSU],'','1','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";
		sql(sql);

		// 設問リソース
		boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},{@CDSITSU},[NAIYO],[KBUNRUI],{@KLENGTH},A");
		if(!rtn) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean modify(int row) {
		String sql = "update AN02 set SEQNO = [SEQNO],NAIYO = [NAIYO],SITSUGRP = [SITSUGRP],SITSUSGRP = [SITSUSGRP],IMGNAI = [IMGNAI],FGKEY = [FGKEY],FGMUST = [FGMUST],KBUNRUI = [KBUNRUI],KLENGTH = {@KLENGTH},KNOTE = [KNOTE],SUONELINE = {@SUONELINE},RSCODE = [RSCODE],INIVAL = [INIVAL],CSKEY = [CSKEY],CSWAY = [CSWAY],SUCS = [SUCS],VDCDTN = [VDCDTN],SUPTRITSU = [SUPTRITSU],KAISETSU = [KAISETSU],DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'" +
				"where UNIQ = [UNIQ]";
		sql(sql);

		// 設問リソース
		boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},[CDSITSU],[NAIYO],[KBUNRUI],{@KLENGTH},A");
		if(!rtn) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean delete(int row) {
		String sql = "update AN02 set FGJ = '9',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGPID}',USRUPD = '{@CON.USERID}'" +
					 "where UNIQ = [UNIQ]";
		sql(sql);

		// 設問リソース
		boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},[CDSITSU],[NAIYO],[KBUNRUI],{@KLENGTH},D");
		// The resource is removed with D while the AN02 row itself is only marked '9'.
		if(!rtn) {
			return false;
		}

		return true;
	}

	protected boolean last() {

		// ポイント設定アンケートの場合
		if("2".equals(var("FGSHUBETSU"))) {
			boolean rtn = call("an.PointCalc","CDANK","{@CDANK}");
			if(!rtn) {
				return false;
			}
		}

		return true;
	}
}
