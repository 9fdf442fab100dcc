/*
 * Rebuilds one question's AN06 column-resource row: the delete always runs, and only CDKH 'A'
 * inserts the row again, so any other CDKH value leaves no row.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

/**
 * 設問(またはスケール回答)のカラムリソースを登録・削除します。
 * CDKH が A なら AN06 の行を置き換え、D なら削除します。
 */
public class ColumnRes extends BizLogic_ENTRY {

	// 登録・更新・削除のためのチェックを行ないます。
	protected boolean check() {
		return must("CDANK,CDSITSU,CDKH");
	}

	// 実処理を行ないます。
	protected boolean logic() {

		// Deleting first lets a repeated 'A' replace the row rather than add a second one.
		String sql = "delete from AN06 where CDANK = '{@CDANK}' and CDSITSU = '{@CDSITSU}'";
		sql(sql);

		if("A".equals(var("CDKH"))) {
			set("DBCLS",Utils.getDbcls(var("KBUNRUI")));
			set("KLENGTH",Utils.getLength(var("KBUNRUI"),vari("KLENGTH")));
			set("RENDERER",Utils.getRenderer(var("KBUNRUI")));
			set("EDITOR",Utils.getEditor(var("KBUNRUI")));
			set("DBTYPE",Utils.getDbtype(var("KBUNRUI")));
			set("PARAM",Utils.getParam(var("KBUNRUI")));

			sql = "insert into AN06(CDANK,CDSITSU,NAIYO,DBCLS,KLENGTH,RENDERER,EDITOR,DBTYPE,PARAM) " +
					"values ('{@CDANK}','{@CDSITSU}','{@NAIYO}','{@DBCLS}',{@KLENGTH},'{@RENDERER}','{@EDITOR}','{@DBTYPE}','{@PARAM}')";
			sql(sql);
		}

		return true;
	}
}
