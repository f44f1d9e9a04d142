package com.miterel.core.engine.statements;

/**
 * The agent's loop over an iterator.
 */
public class LoopStatement {

	/**
	 * Name, after Var.VAR_LOCAL_PREFIX, of the variable that holds an iterator's plain loop value.
	 */
	public static final String LOOP_VAR = "loop";
}
