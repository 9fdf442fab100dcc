/*
 * Stand-in for the web framework host's table business logic. Order: fstchk; each row allchk and the
 * check of its kind (one step, so every row's errors are recorded); first; each row befall, the method
 * of its kind and allrow; last. The run stops at the first step that fails.
 */
package org.opengion.fukurou.business;

public class BizLogic_TABLE extends BizLogic {

	protected boolean fstchk() { return true; }

	protected boolean first() { return true; }

	protected boolean last() { return true; }

	protected boolean allchk(int row) { return true; }

	protected boolean befall(int row) { return true; }

	protected boolean allrow(int row) { return true; }

	protected boolean inschk(int row) { return true; }

	protected boolean modchk(int row) { return true; }

	protected boolean delchk(int row) { return true; }

	protected boolean insert(int row) { return true; }

	protected boolean modify(int row) { return true; }

	protected boolean delete(int row) { return true; }

	protected boolean run() {
		if(!ok(fstchk())) {
			return false;
		}
		boolean checked = true;
		for(int i = 1; i < table.size(); i++) {
			row = table.get(i);
			checked &= allchk(i - 1) & kindCheck(i - 1);
		}
		if(!ok(checked) || !ok(first())) {
			return false;
		}
		for(int i = 1; i < table.size(); i++) {
			row = table.get(i);
			if(!ok(befall(i - 1)) || !ok(kindWork(i - 1)) || !ok(allrow(i - 1))) {
				return false;
			}
		}
		row = null;
		return ok(last());
	}

	private boolean kindCheck(int i) {
		switch(row[0]) {
			case "A": return inschk(i);
			case "C": return modchk(i);
			case "D": return delchk(i);
			default: throw new IllegalArgumentException("unknown kind: " + row[0]);
		}
	}

	private boolean kindWork(int i) {
		switch(row[0]) {
			case "A": return insert(i);
			case "C": return modify(i);
			default: return delete(i);
		}
	}
}
