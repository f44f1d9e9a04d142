package com.miterel.core.engine;

/**
 * Where a variable lives, such as the state context of a running agent.
 */
public interface IScope {

}
