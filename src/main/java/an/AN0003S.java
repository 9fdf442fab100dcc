/*
 * Requires FILE and returns the suffix Utils.getSuffix takes from it.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

public class AN0003S extends BizLogic_ENTRY {

	// 登録・更新・削除のためのチェックを行ないます。
	protected boolean check() {
		return must("FILE");
	}

	// 実処理を行ないます。
	protected boolean logic() {

		rtn(Utils.getSuffix(var("FILE")));

		return true;
	}
}
