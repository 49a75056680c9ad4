/*
 * Tests the task framework's ordering, data passing, error reporting and structure rules. Step
 * records its name with the sorted keys of its input context into its output context, so asserts
 * can read which outputs reached which subtask. runUntil blocks on a latch until a listener sees
 * the wanted state, and codeOf turns a thrown TaskException into its error code.
 */
package com.wellato.TaskFramework.Core;

import static org.junit.Assert.*;

import com.wellato.TaskFramework.Constants.TaskConstants;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Utils.TaskUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskTest {

	/** Puts its name and what it got as input into its output, then ends (or errors). */
	static class Step extends Task {
		final boolean fail;
		Step(String name, boolean fail) { super(name); this.fail = fail; }
		@Override public void execute() {
			// TreeSet sorts the keys so the text is stable whatever the map order, such as "in:[A,
			// B]".
			outputContext.put(getName(), "in:" + new java.util.TreeSet<String>(inputContext.keySet()));
			// raiseError takes the task to Errored; otherwise it is set to Ended, which is the
			// state runUntil waits for.
			if (fail) raiseError(new RuntimeException("broken")); else setState(TaskState.Ended);
		}
	}

	/** Starts the task and waits for it to reach the given state. */
	static void runUntil(Task task, final TaskState wanted) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The listener is subscribed before start so a state event sent early can't be missed.
		task.subscribeForTaskUpdates(new ITaskListener() {
			public void taskEventReceived(TaskEvent event) {
				if (event.getCurrentTaskState() == wanted) done.countDown();
			}
		});
		task.start();
		// Fails after ten seconds instead of hanging when the state never comes.
		assertTrue("task reached " + wanted, done.await(10, TimeUnit.SECONDS));
	}

	interface Change { void run() throws Exception; }

	static int codeOf(Change change) {
		// Any exception other than TaskException fails the test; -1 means nothing was thrown, and
		// no expected code equals it.
		try { change.run(); } catch (TaskException e) { return e.getErrorCode(); } catch (Exception e) { fail(e.toString()); }
		return -1;
	}

	@Test
	public void subtasksRunInDependencyOrderAndPassTheirOutputs() throws Exception {
		Task parent = new Task("parent");
		Step a = new Step("A", false), b = new Step("B", false), c = new Step("C", false);
		// A has no dependency, so it gets the parent's input: its text is "in:[seed]".
		parent.getInputContext().put("seed", 1);
		parent.addDependencyBetween(a, c);
		parent.addDependencyBetween(b, c);
		runUntil(parent, TaskState.Ended);
		assertEquals("in:[seed]", a.getOutputContext().get("A"));
		// C depends on A and B, so its input holds exactly their outputs and not the parent's
		// seed.
		assertEquals("in:[A, B]", c.getOutputContext().get("C"));
		// Only C, which nothing depends on, has its output copied to the parent; A's and B's stay
		// out.
		assertEquals(1, parent.getOutputContext().size());
		assertEquals("in:[A, B]", parent.getOutputContext().get("C"));
	}

	@Test
	public void anEndedTaskTakesANewSubtaskAndDependencyAndRunsAgain() throws Exception {
		Task parent = new Task("parent");
		Step a = new Step("A", false), b = new Step("B", false), c = new Step("C", false);
		parent.addDependencyBetween(a, b);
		runUntil(parent, TaskState.Ended);
		// An ended parent still accepts a new subtask and dependency; on the rerun C's input holds
		// only B's output.
		parent.addDependencyBetween(b, c);
		runUntil(parent, TaskState.Ended);
		assertEquals("in:[B]", c.getOutputContext().get("C"));
	}

	@Test
	public void errorsReachTheParentWrapped() throws Exception {
		Task parent = new Task("parent");
		parent.addSubTask(new Step("bad", true));
		runUntil(parent, TaskState.Errored);
		// A subtask failure reaches the parent as a TaskException with code 2000 in the list under
		// ERROR_CONTEXT; a task whose validateInput throws gets code 1000.
		List<?> errors = (List<?>) parent.getErrorContext().get(TaskConstants.ERROR_CONTEXT);
		assertEquals(2000, ((TaskException) errors.get(0)).getErrorCode());

		Task invalid = new Task("invalid") {
			@Override public void validateInput() throws InvalidTaskInputException {
				throw new InvalidTaskInputException(getName(), getID(), null);
			}
		};
		runUntil(invalid, TaskState.Errored);
		errors = (List<?>) invalid.getErrorContext().get(TaskConstants.ERROR_CONTEXT);
		assertEquals(1000, ((TaskException) errors.get(0)).getErrorCode());
	}

	@Test
	public void structureRulesThrowTheirCodes() throws Exception {
		final Task parent = new Task("parent");
		// Filling the parent to MAX_NUMBER_OF_SUBTASKS makes one more addSubTask throw 3001.
		for (int i = 0; i < TaskConstants.MAX_NUMBER_OF_SUBTASKS; i++) parent.addSubTask(new Task());
		assertEquals(3001, codeOf(() -> parent.addSubTask(new Task())));

		final Task p = new Task("p"), a = new Task("a"), b = new Task("b");
		p.addDependencyBetween(a, b);
		// Both a self-dependency and the reverse of an existing edge are refused with 3002.
		assertEquals(3002, codeOf(() -> p.addDependencyBetween(a, a)));
		assertEquals(3002, codeOf(() -> p.addDependencyBetween(b, a)));
		// Index 1 of the matrix still has no dependents, so the refused edge left the matrix
		// unchanged.
		assertTrue(TaskUtils.getDependentNodes(1, p.dependencyMatrix).isEmpty());
		// 3003 refuses adding a task under its own subtask; 3004 refuses a task that already has a
		// parent; 3005 refuses an edge to a task outside the parent.
		assertEquals(3003, codeOf(() -> a.addSubTask(p)));
		assertEquals(3004, codeOf(() -> new Task("other").addSubTask(a)));
		assertEquals(3005, codeOf(() -> p.removeDependencyBetween(a, new Task("stranger"))));

		final Task endless = new Task("endless") {
			// An empty execute never ends the task, so it stays Started, and a started task
			// refuses a new subtask with 3000.
			@Override public void execute() { }
		};
		runUntil(endless, TaskState.Started);
		assertEquals(3000, codeOf(() -> endless.addSubTask(new Task())));
	}
}
