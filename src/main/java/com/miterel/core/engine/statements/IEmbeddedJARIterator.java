/*
 * Subtype of IIterator that declares no members of its own.
 */
package com.miterel.core.engine.statements;

import com.miterel.core.engine.IIterator;

public interface IEmbeddedJARIterator extends IIterator {

}
