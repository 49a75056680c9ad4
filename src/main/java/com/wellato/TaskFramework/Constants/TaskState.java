/*
 * Ordinals follow declaration order, from NotStarted at 0 to Cancelled at 5.
 */
package com.wellato.TaskFramework.Constants;

/**
 * The states a task moves through; every change is sent to its listeners as a TaskEvent.
 */
public enum TaskState {
	NotStarted,
	Started,
	Paused,
	Ended,
	Errored,
	Cancelled
}
