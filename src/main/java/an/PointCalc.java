/*
 * Sets SUPOINT of each live question (FGJ '0' or '1') in one update; ratios 1 and 2 give
 * round(33.3)=33 and round(66.7)=67, and rounded points need not total 100.
 */
package an;

import org.opengion.fukurou.business.BizLogic_ENTRY;

/**
 * ポイント設定アンケートの各設問のポイントを計算します。
 * ポイント = 100 × 設問の配点比率 ÷ アンケートの配点比率の合計 (四捨五入)
 */
public class PointCalc extends BizLogic_ENTRY {

	// 登録・更新・削除のためのチェックを行ないます。
	protected boolean check() {
		return must("CDANK");
	}

	// 実処理を行ないます。
	protected boolean logic() {

		String sql = "update AN02 A set SUPOINT = round(100.0 * A.SUPTRITSU / (" +
				"  select sum(B.SUPTRITSU) from AN02 B where B.CDANK = A.CDANK and B.FGJ in ('0','1'))) " +
				"where A.CDANK = '{@CDANK}' and A.FGJ in ('0','1')";
		sql(sql);

		return true;
	}
}
