/*
 * It has a single abstract method, so a lambda can implement it.
 */
package com.wellato.TaskFramework.Core;

/**
 * Receives the state changes of the tasks it subscribed to.
 */
public interface ITaskListener {

	void taskEventReceived(TaskEvent event);
}
