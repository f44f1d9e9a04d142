package com.miterel.core.engine;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * The source of an agent's loop: one array of variables per row.
 */
public interface IIterator {

	public Var[] next(IScope scope);

	public boolean hasNext();

	public boolean restart();

	public boolean isEmpty();

	public void initWithContext(StateContext context);

	public String[] getVarNames();

	public void done();
}
