/*
 * Maintains AN01 survey headers from grid rows matched by UNIQ: modify rewrites the editable
 * columns, delete marks the row with FGJ '9' instead of removing it, and insert stores nothing.
 */
package an;

import org.opengion.fukurou.business.BizLogic_TABLE;

public class AN0002A extends BizLogic_TABLE {

	@Override
	protected boolean inschk(int row) {
		return true;
	}

	@Override
	protected boolean modchk(int row) {
		// アンケート整合性チェック
		if(!"0".equals(line("FGKOKAI"))) {
			// Runs an.AnkCheck for rows not marked FGKOKAI '0'; its result is not used, so the row
			// still passes.
			call("an.AnkCheck","CDANK","[CDANK]");
		}
		return true;
	}

	@Override
	protected boolean delchk(int row) {
		return true;
	}

	@Override
	protected boolean insert(int row) {
		return true;
	}

	@Override
	protected boolean modify(int row) {
		String sql = "update AN01 set NMANK = [NMANK],SMANK = [SMANK],FGKOKAI = [FGKOKAI],DYKSTR = [DYKSTR],DYKEND = [DYKEND]," +
				"FGNODPL = [FGNODPL],FGRESDISP = [FGRESDISP],FGTEMPLATE = [FGTEMPLATE],FGSHUBETSU = [FGSHUBETSU],KTSTAGS = [KTSTAGS]," +
				"IRAIADDRS = [IRAIADDRS],BIKO = [BIKO],DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGID}',USRUPD = '{@CON.USERID}'" +
					 "where UNIQ = [UNIQ]";
		sql(sql);
		return true;
	}

	@Override
	protected boolean delete(int row) {
		// an01
		String sql = "update AN01 set FGJ = '9',DYUPD = '{@CON.YMDH}',PGUPD = '{@CON.PGID}',PGPUPD = '{@CON.PGID}',USRUPD = '{@CON.USERID}'" +
					 "where UNIQ = [UNIQ]";
		sql(sql);
		return true;
	}
}
