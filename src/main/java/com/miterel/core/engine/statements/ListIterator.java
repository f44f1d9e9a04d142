/*
 * Loops over a stored list of elements, each of which can be switched off without being removed.
 * Two parallel lists keep each element and its 1 or 0 enabled flag at the same index, and every
 * add, remove and setArray call updates both. Iteration walks a copy of the enabled elements taken
 * when it starts, so changes made mid-loop take effect only after restart or initWithContext.
 */
package com.miterel.core.engine.statements;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IScope;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statemachine.StateContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

@SuppressWarnings("unchecked")
@XStreamAlias("ListIterator")
public class ListIterator extends AbstractIterator implements IIterator {

	@XStreamAlias("list")
	private ArrayList<Object> list;

	@XStreamAlias("enabled")
	private ArrayList<Integer> enabled;

	private transient Iterator<Object> curr;
	/**
	 * Set once the copy is used up; after that, next returns null and hasNext returns false
	 * without touching curr.
	 */
	private transient boolean completed;

	public ListIterator() {
		this(new Object[0]);
	}

	public ListIterator(Object[] arr) {
		super();
		setArray(arr);
	}

	public void setArray(Object[] arr) {
		list = new ArrayList<Object>(Arrays.asList(arr));
		enabled = new ArrayList<Integer>(arr.length);
		for (int i = 0; i < arr.length; i++) {
			enabled.add(1);
		}
	}

	@Override
	public Var[] next(IScope scope) {
		if (completed) {
			return null;
		}
		if (curr == null) {
			startIterator();
		}
		Object obj = curr.next();
		// Checked right after an element is taken, so taking the last one sets completed.
		completed = !curr.hasNext();

		if (obj instanceof String[]) {
			String[] data = (String[]) obj;
			String[] vars = getVarNames();
			Var[] result = new Var[vars.length];
			// Names and values pair by position up to the shorter of the two: names a, b, c with
			// values x, y give a=x, b=y and a null third entry.
			int n = Math.min(result.length, data.length);
			for (int i = 0; i < n; i++) {
				result[i] = new Var(scope, vars[i], data[i]);
			}
			return result;
		} else if (obj instanceof ListItem) {
			String[] data = ((ListItem) obj).getDataArray();
			String[] vars = getVarNames();
			Var[] result = new Var[vars.length];
			int n = Math.min(result.length, data.length);
			for (int i = 0; i < n; i++) {
				result[i] = new Var(scope, vars[i], data[i]);
			}
			return result;

		} else {
			Var[] result = new Var[1];
			// Any other element becomes the single loop variable, created without a scope.
			result[0] = new Var(null, Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR, obj);
			return result;
		}
	}

	private void startIterator() {
		this.curr = getEnableElements().iterator();
		completed = !curr.hasNext();
	}

	public ArrayList<Object> getEnableElements() {
		ArrayList<Object> tmp = new ArrayList<Object>();
		int n = this.list.size();
		for (int i = 0; i < n; i++) {
			if (enabled.get(i) == 1) {
				tmp.add(this.list.get(i));
			}
		}
		return tmp;
	}

	public void setEnabled(Object item, boolean value) {
		// Uses the first equal element; an element not in the list gives index -1, which
		// ArrayList.set rejects.
		setEnabled(list.indexOf(item), value);
	}

	public void setEnabled(int index, boolean value) {
		enabled.set(index, value ? 1 : 0);
	}

	@Override
	public boolean hasNext() {
		if (completed) {
			return false;
		}
		if (curr == null) {
			startIterator();
		}
		return curr.hasNext();
	}

	@Override
	public boolean restart() {
		curr = null;
		completed = false;
		return true;
	}

	@Override
	public void initWithContext(StateContext context) {
		curr = null;
		completed = false;
	}

	/**
	 * @return the list
	 */
	public ArrayList<Object> getList() {
		return list;
	}

	@Override
	public boolean isEmpty() {
		// Disabled elements count here, so a list with every element disabled is not empty, yet
		// hasNext returns false.
		return list.isEmpty();
	}

	public void removeElement(int index) {
		list.remove(index);
		enabled.remove(index);
	}

	/**
	 * Each removal shifts later elements down, so indices apply to the list as it stands after
	 * earlier removals: {0, 1} on a, b, c removes a and then c.
	 */
	public void removeElements(int[] indices) {
		for (int i : indices) {
			this.removeElement(i);
		}
	}

	public void removeElement(Object obj) {
		int index = list.indexOf(obj);
		// An object not in the list is ignored.
		if (index != -1) {
			list.remove(index);
			enabled.remove(index);
		}
	}

	public void clear() {
		list.clear();
		enabled.clear();
	}

	public void addElement(Object obj) {
		list.add(obj);
		enabled.add(new Integer(1));
	}

	public void addElements(Object[] obj) {
		for (Object str : obj) {
			addElement(str);
		}
	}

	public boolean isEnabled(Object obj) {
		int index = list.indexOf(obj);
		if (index == -1) {
			return false;
		}
		return enabled.get(index) == 1;
	}

	@Override
	public void done() {

	}

	public void enableAll() {
		for (int i = 0; i < list.size(); i++) {
			enabled.set(i, 1);
		}
	}

	public void disableAll() {
		for (int i = 0; i < list.size(); i++) {
			enabled.set(i, 0);
		}
	}

}
