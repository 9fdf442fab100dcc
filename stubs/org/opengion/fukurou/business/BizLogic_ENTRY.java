/*
 * Stand-in for the web framework host's entry business logic: check, then logic.
 */
package org.opengion.fukurou.business;

public class BizLogic_ENTRY extends BizLogic {

	protected boolean check() {
		return true;
	}

	protected boolean logic() {
		return true;
	}

	protected boolean run() {
		return ok(check()) && ok(logic());
	}
}
