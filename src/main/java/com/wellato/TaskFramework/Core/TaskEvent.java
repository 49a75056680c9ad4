/*
 * Carries one task state change: its source, the state before and after, and a map of the task's
 * input, output and error contexts keyed by the TaskConstants names. A context update arrives with
 * the same state in both fields.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskConstants;
import com.wellato.TaskFramework.Constants.TaskState;

import java.util.EventObject;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class TaskEvent extends EventObject{

	private static final long serialVersionUID = 1297354373782065205L;

	private TaskState previousTaskState;
	private TaskState currentTaskState;
	
	private HashMap<String, ConcurrentHashMap<String, Object>> context;
	
	/**
	 * Kept beside EventObject's source so getEventSourceTask can type-check it; a source that is
	 * not a Task yields null.
	 */
	private Object eventSource;
	
	public TaskEvent(Object source, TaskState previousTaskState, TaskState currentTaskState, HashMap<String, ConcurrentHashMap<String, Object>> context) {
		super(source);
		this.eventSource = source;
		this.setPreviousTaskState(previousTaskState);
		this.setCurrentTaskState(currentTaskState);
		this.setContext(context);
	}
	
	public Task getEventSourceTask() {
		if(!(eventSource instanceof Task)){
			return null;
		}
		
		return (Task)eventSource;
	}
	
	public TaskState getPreviousTaskState() {
		return previousTaskState;
	}

	private void setPreviousTaskState(TaskState previousTaskState) {
		this.previousTaskState = previousTaskState;
	}

	public TaskState getCurrentTaskState() {
		return currentTaskState;
	}

	private void setCurrentTaskState(TaskState currentTaskState) {
		this.currentTaskState = currentTaskState;
	}

	private void setContext(HashMap<String, ConcurrentHashMap<String, Object>> context) {
		this.context = context;
	}

	/**
	 * Each getter returns the map stored under its TaskConstants key; Task passes its live maps,
	 * so changes made after the event show here.
	 */
	public ConcurrentHashMap<String, Object> getInputContext() {
		return context.get(TaskConstants.INPUT_CONTEXT);
	}
	
	public ConcurrentHashMap<String, Object> getOutputContext() {
		return context.get(TaskConstants.OUTPUT_CONTEXT);
	}	
	
	public ConcurrentHashMap<String, Object> getErrorContext(){
		return context.get(TaskConstants.ERROR_CONTEXT);
	}
}
