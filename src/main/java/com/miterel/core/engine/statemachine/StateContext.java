package com.miterel.core.engine.statemachine;

import com.google.common.collect.Maps;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.IScope;
import com.miterel.core.engine.Var;
import com.miterel.core.variables.IVariable;

import java.util.Map;

/**
 * The variables of a running agent's state: those its iterators set, over the agent's own.
 */
public class StateContext implements IScope {

	private final AgentContext agentContext;
	private final Map<String, Var> vars = Maps.newHashMap();

	public StateContext(AgentContext agentContext) {
		this.agentContext = agentContext;
	}

	public AgentContext getAgentContext() {
		return agentContext;
	}

	public void setVar(Var var) {
		vars.put(var.getName(), var);
	}

	/**
	 * @return the variable set in this state, else the agent's variable of that name, else null
	 */
	public Var getVar(String name) {
		Var var = vars.get(name);
		if (var == null) {
			IVariable variable = agentContext.getVariableSet().find(name);
			if (variable != null) {
				var = new Var(this, name, variable.getValue());
			}
		}
		return var;
	}
}
