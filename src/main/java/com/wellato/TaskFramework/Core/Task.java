/*
 * Runs a task as a tree of subtasks, started in an order given by a dependency matrix indexed by
 * each subtask's position in the list. start launches a thread that clears results, validates
 * input, trims the matrix and calls execute, which starts subtasks without prerequisites and
 * subscribes this task to their events. Each Ended event sets that subtask's bit in taskBitMap and
 * starts dependents whose prerequisites are all set, feeding them their outputs; an Errored event
 * copies the errors up and marks this task Errored. Subtasks and dependencies change only while
 * the task is NotStarted, Ended or Cancelled.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskConstants;
import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.Utils.ThirdParty.JAMA.DependencyMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Task implements ITaskListener{
	
	private String ID;
	private String name;
	private TaskState state;
	
	/**
	 * Set when this task is added as a subtask and cleared on removal; a non-null parent makes
	 * addSubTask reject the task, so each task has at most one parent.
	 */
	private Task parentTask;
	
	/**
	 * Replaced wholesale by the parent in startOffTask with the input map it assembled.
	 */
	protected ConcurrentHashMap<String, Object> inputContext;
	protected ConcurrentHashMap<String, Object> outputContext;
	
	protected ConcurrentHashMap<String, Object> errorContext;
	
	/**
	 * Read-only views over outputContext and errorContext, built once in the constructor; they
	 * wrap the live maps, so later writes and clears show through.
	 */
	private Map<String, Object> immutableOutputContext;
	private Map<String, Object> immutableErrorContext;
	
	/**
	 * A subtask's index in this list is also its node index in dependencyMatrix and its bit
	 * position in taskBitMap.
	 */
	private List<Task> subTasks;
	private List<Task> immutableSubtasks;
	
	/**
	 * Copy-on-write, so a listener may unsubscribe while a notification walks the set.
	 */
	protected CopyOnWriteArraySet<ITaskListener> listeners;
	
	/**
	 * Starts at the cap of 50 and is reset to the actual subtask count when the task starts.
	 */
	private int numberOfSubTasks;
	
	/**
	 * Holds edges between subtask indices; it has 50 nodes until start trims it to the subtask
	 * count, and restoreDependencyMatrixSize grows it back when subtasks are added.
	 */
	protected DependencyMatrix dependencyMatrix;
	
	// bitMap of all the subTasks.
	// LSB is the task at index 0 in list of subTasks.
	protected Long taskBitMap;
	
	/**
	 * The default name takes its own generated value, separate from the ID the other constructor
	 * assigns, so the name and the ID differ.
	 */
	public Task(){
		this("task_"+TaskUtils.generateUniqueID());
	}
	
	/**
	 * A null, empty or blank name makes setName throw NullPointerException before any field beyond
	 * the ID is set.
	 */
	public Task(String name){
		setID(TaskUtils.generateUniqueID());
		setName(name);
		state = TaskState.NotStarted;
		inputContext = new ConcurrentHashMap<String, Object>();
		outputContext = new ConcurrentHashMap<String, Object>();
		errorContext = new ConcurrentHashMap<String, Object>();
		// Seeded with a list so raiseError and linkChildErrorsToParentTaskErrors can fetch, cast
		// and append without a null check.
		errorContext.put(TaskConstants.ERROR_CONTEXT, new ArrayList<Object>());
		
		immutableOutputContext = Collections.unmodifiableMap(outputContext);
		immutableErrorContext = Collections.unmodifiableMap(errorContext);
		
		subTasks = new ArrayList<Task>();
		immutableSubtasks = Collections.unmodifiableList(subTasks);
		listeners = new CopyOnWriteArraySet<ITaskListener>();
		numberOfSubTasks = TaskConstants.MAX_NUMBER_OF_SUBTASKS;
		dependencyMatrix = new DependencyMatrix(numberOfSubTasks);
		taskBitMap = Long.valueOf(0);
		parentTask = null;
	}
	
	public final Task getParentTask(){
		return this.parentTask;
	}
	
	/**
	 * Identity is the generated ID alone, so subTasks lookups such as contains, indexOf and remove
	 * match by ID, and two tasks with the same name stay distinct.
	 */
	@Override
	public final boolean equals(Object other){
		if(other == null){
			return false;
		}
		if(!(other instanceof Task)){
			return false;
		}
		Task task = (Task)other;
		return this.getID().equals(task.getID());
	}
	
	@Override
	public final int hashCode(){
		return this.getID().hashCode();
	}
	
	@Override
	public String toString(){
		return "< Task: "+ "Name-"+getName()+"\nID-"+getID()+" > ";
	}
	
	public final String getID() {
		return ID;
	}

	private final void setID(String iD) {
		ID = iD;
	}
	
	public final String getName() {
		return name;
	}

	private final void setName(String name) {
		if(name == null || name.trim().isEmpty()){
			throw new NullPointerException("Task name cannot be null or empty or sequence of spaces.");
		}
		this.name = name;
	}	
	
	public final ConcurrentHashMap<String, Object> getInputContext() {
		return inputContext;
	}
	
	public final Map<String, Object> getOutputContext() {
		return immutableOutputContext;
	}
	
	public final Map<String, Object> getErrorContext() {
		return immutableErrorContext;
	}
	
	public final List<Task> getSubTasks() {
		return immutableSubtasks;
	}
	
	public final TaskState getState() {
		return state;
	}
	
	/**
	 * The previous state is read before the write so the event carries both; every call notifies
	 * listeners, and a call with an unchanged state runs them on the calling thread.
	 */
	protected final void setState(TaskState taskState){
		TaskState previousState = getState();
		this.state = taskState;
		taskStateUpdated(previousState, this.state);
	}
	
	/**
	 * Checks run in order: the cap, the state, an existing subtask (a silent no-op), an existing
	 * parent, then a shared ancestor. Because the cap comes first, re-adding a present subtask
	 * while 50 are held still throws TooManySubTasksException.
	 */
	public final void addSubTask(Task task) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException{
		if(subTasks.size() >= TaskConstants.MAX_NUMBER_OF_SUBTASKS){
			throw new TooManySubTasksException(getName(), getID());
		}
		
		if(!canStartTask()){
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		if(subTasks.contains(task)){
			return;
		}
		
		if(task.getParentTask() != null){
			throw new InvalidSubtaskException(getName(), getID());
		}
		
		if(TaskUtils.haveCommonAncestorTask(this, task)){
			throw new CyclicParentChildHierarchyException(getName(), getID());
		}
		
		// Grows a matrix trimmed by an earlier run before the new subtask takes the next index.
		restoreDependencyMatrixSize();
		subTasks.add(task);
		task.parentTask = this;
	}

	/**
	 * The cap check counts every listed task, present or not: 48 subtasks plus a list of three,
	 * one already present, gives 51 and throws. A failure inside the loop leaves the tasks before
	 * it added.
	 */
	public final void addSubTasks(List<Task> subTasks) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException{
		if(this.subTasks.size()+subTasks.size() > TaskConstants.MAX_NUMBER_OF_SUBTASKS){
			throw new TooManySubTasksException(getName(), getID());
		}
		
		if(!canStartTask()){
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		restoreDependencyMatrixSize();
		for(Task currentTask : subTasks){
			if(this.subTasks.contains(currentTask)){
				continue;
			}
			if(currentTask.getParentTask() != null){
				throw new InvalidSubtaskException(getName(), getID());
			}
			if(TaskUtils.haveCommonAncestorTask(this, currentTask)){
				throw new CyclicParentChildHierarchyException(getName(), getID());
			}
			this.subTasks.add(currentTask);
			currentTask.parentTask = this;
		}
	}

	/**
	 * A run trims the matrix to the subtasks it had; a task given more after the run gets the full
	 * size back, with its dependencies kept.
	 */
	private final void restoreDependencyMatrixSize(){
		if(dependencyMatrix == null || dependencyMatrix.getNumberOfNodes() < TaskConstants.MAX_NUMBER_OF_SUBTASKS){
			DependencyMatrix fullMatrix = new DependencyMatrix(TaskConstants.MAX_NUMBER_OF_SUBTASKS);
			if(dependencyMatrix != null){
				int size = dependencyMatrix.getNumberOfNodes();
				// Example: after a run trimmed the matrix to 3 nodes, the 3x3 block is copied into
				// the top-left of a new 50-node matrix, keeping the edges among indices 0 to 2.
				fullMatrix.setMatrix(0, size-1, 0, size-1, dependencyMatrix);
			}
			dependencyMatrix = fullMatrix;
		}
	}

	public final void removeSubTask(Task task) throws TaskAlreadyStartedException{
		
		if(!canStartTask()){
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		// Dependencies are cleared first because deleteRelatedTaskDependencies looks the index up
		// in subTasks, which no longer holds the task once it is removed.
		deleteRelatedTaskDependencies(task);
		subTasks.remove(task);
		task.parentTask = null;
	}
	
	public final void removeSubTasks(List<Task> tasks) throws TaskAlreadyStartedException{
		
		if(!canStartTask()){
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		// Dependencies are cleared for each task before removeAll, while their indices still
		// resolve.
		for (Task currentTask : tasks) {
			deleteRelatedTaskDependencies(currentTask);
			currentTask.parentTask = null;
		}		
		subTasks.removeAll(tasks);
	}
	
	private final void deleteRelatedTaskDependencies(Task task){
		int indexOfTask = subTasks.indexOf(task);
		dependencyMatrix.removeAllDependenciesForTask(indexOfTask);
	}
	
	private final void taskStateUpdated(TaskState previousState, TaskState currentState){
		sendNotificationToSubscribers(previousState, currentState);
	}
	
	public final void taskContextUpdated(){
		sendNotificationToSubscribers(this.getState(), this.getState());
	}
	
	private final void sendNotificationToSubscribers(TaskState previousState, TaskState currentState){
		
		if(listeners == null || listeners.size()<=0){
			return;
		}
		
		// The event holds the live context maps, not copies, so a listener reading them later sees
		// changes made after the event.
		HashMap<String, ConcurrentHashMap<String, Object>> context = new HashMap<String, ConcurrentHashMap<String,Object>>();
		context.put(TaskConstants.INPUT_CONTEXT, inputContext);
		context.put(TaskConstants.OUTPUT_CONTEXT, outputContext);
		context.put(TaskConstants.ERROR_CONTEXT, errorContext);
		
		final TaskEvent event = new TaskEvent(this, previousState, currentState, context);
		
		for(final ITaskListener currentListener : listeners){
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					currentListener.taskEventReceived(event);
				}
			};
			
			// Each listener runs on its own new thread. setState returns before the listeners run,
			// and their order is not fixed. A context update (the same state twice) runs on the
			// caller's thread instead, so each listener has read the context before it changes again.
			if(previousState == currentState){
				runnable.run();
				continue;
			}
			Thread t = new Thread(runnable);
			t.start();
			
		}
	}
	
	/**
	 * The set ignores a listener already present, so subscribing twice still gives one
	 * notification per event.
	 */
	public final void subscribeForTaskUpdates(ITaskListener listener){
		listeners.add(listener);
	}
	
	public final void unsubscribeForTaskUpdates(ITaskListener listener){
		listeners.remove(listener);
	}
		
	/**
	 * Each task is added as a subtask if missing, so this can throw any exception addSubTask
	 * throws, and subtasks added before a later failure remain. Naming the same task twice throws
	 * CyclicDependencyException.
	 */
	public final void addDependencyBetween(Task task1, Task task2) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, CyclicParentChildHierarchyException, InvalidSubtaskException{
		
		if(!canStartTask()){
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		int indexOfTask1 = addSubtaskIfNotPresent(task1);
		int indexOfTask2 = addSubtaskIfNotPresent(task2);
		
		
		if(indexOfTask1 == indexOfTask2){
			throw new CyclicDependencyException(getName(), getID());
		}
		
		if(dependencyMatrix == null){
			dependencyMatrix = new DependencyMatrix(TaskConstants.MAX_NUMBER_OF_SUBTASKS);
		}
		
		dependencyMatrix.addDependency(indexOfTask1, indexOfTask2);
		
		// The edge is added first so TaskUtils.isCyclic sees it, and removed again before throwing
		// so a rejected call leaves the matrix as it was.
		if(TaskUtils.isCyclic(dependencyMatrix)){
			dependencyMatrix.removeDependency(indexOfTask1, indexOfTask2);
			throw new CyclicDependencyException(getName(), getID());
		}		
	}
	
	/**
	 * A new task's index is the size before the add, since addSubTask appends: with 3 subtasks the
	 * new one gets index 3.
	 */
	private final int addSubtaskIfNotPresent(Task task) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException{
		int index = subTasks.indexOf(task);
		if(index<0){
			index = subTasks.size();
			addSubTask(task);
		}
		
		return index;
	}
	
	/**
	 * Both tasks must already be subtasks or InvalidDependencyException is thrown; unlike
	 * addDependencyBetween, nothing is added here.
	 */
	public final void removeDependencyBetween(Task task1, Task task2) throws TaskAlreadyStartedException, InvalidDependencyException{
		if(!canStartTask()){			
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		int indexOfTask1 = subTasks.indexOf(task1);
		
		if(indexOfTask1 < 0){
			throw new InvalidDependencyException(getName(), getID());
		}
		
		int indexOfTask2 = subTasks.indexOf(task2);
		
		if(indexOfTask2 < 0){
			throw new InvalidDependencyException(getName(), getID());
		}
		
		dependencyMatrix.removeDependency(indexOfTask1, indexOfTask2);
		
	}
	
	public final void removeAllDependencies() throws TaskAlreadyStartedException{

		if(!canStartTask()){			
			throw new TaskAlreadyStartedException(getName(), getID());
		}
		
		dependencyMatrix.clearAllDependencies();
	}
	
	@Override
	public synchronized void taskEventReceived(final TaskEvent event) {
		
		//IMPORTANT: This method is synchronized, 
		//so that every subTask who wakes up has to wait for other executing tasks to complete.
		if(event.getCurrentTaskState() == TaskState.Ended){
			handleTaskEnded(event.getEventSourceTask());
		}else if(event.getCurrentTaskState() == TaskState.Errored){
			handleTaskError(event.getEventSourceTask());
		}
	}
	
	protected final void handleTaskEnded(Task finishedTask){
		
		int indexOfFinishedTask = subTasks.indexOf(finishedTask);
		// Events from tasks that are not subtasks are ignored.
		if(indexOfFinishedTask < 0){
			return;
		}

		//mark as set in bitMap.
		setSubtaskFinished(indexOfFinishedTask);
		//unregister for further subTask notifications.
		finishedTask.unsubscribeForTaskUpdates(this);
		
		// The bit set above must come first, since dependents are judged by reading the bit map.
		// With dependents, only those now ready start; without, the output is merged and the task
		// ends once every bit is set.
		List<Integer> dependentNodes = TaskUtils.getDependentNodeIndices(indexOfFinishedTask, dependencyMatrix);
		
		if(dependentNodes.size()>0){
			handleAllDependentTasks(finishedTask, dependentNodes);
		}else{
			// add output context to self output context.
			mergeOutputToParentTaskOutput(finishedTask);
			if(areAllSubtasksDone()){
				setState(TaskState.Ended);
			}
		}
	}
	
	/**
	 * Example: C depends on A and B. When A ends, B's bit is still clear and C waits; when B ends,
	 * both bits are set and C starts with the merged outputs of A and B.
	 */
	private final void handleAllDependentTasks(Task finishedTask, List<Integer> dependentNodes){
		
		for (int index : dependentNodes) {
			List<Integer> preRequisiteNodes = TaskUtils.getPreRequisiteNodes(index, dependencyMatrix);
			if(canStartDependentTask(index, preRequisiteNodes)){
				ConcurrentHashMap<String, Object> input = prepareInputForTaskIndex(index, preRequisiteNodes);
				startOffTask(index, input);
			}
		}
	}
	
	/**
	 * 2^n - 1 has the low n bits set: with 3 subtasks it is 7, binary 111, matched once bits 0 to
	 * 2 are set. With no subtasks both sides are 0.
	 */
	public final boolean areAllSubtasksDone(){
		double firstNBits = Math.pow(2, subTasks.size())-1;
		return (firstNBits == taskBitMap.longValue());
	}
	
	private final void setSubtaskFinished(int index){
		taskBitMap = TaskUtils.setBit(taskBitMap, index);
	}
	
	private final boolean isSubTaskCompleted(int index){
		return TaskUtils.isBitSet(taskBitMap, index);
	}
	
	private final boolean canStartDependentTask(int index, List<Integer> preRequisiteNodes){
		for (int indexOfPrerequisiteNode : preRequisiteNodes) {
			if(!isSubTaskCompleted(indexOfPrerequisiteNode)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Outputs are copied in prerequisite order, so a key present in several prerequisites takes
	 * the value from the last one.
	 */
	private final ConcurrentHashMap<String, Object> prepareInputForTaskIndex(int index, List<Integer> preRequisiteNodes){
		ConcurrentHashMap<String, Object> input = new ConcurrentHashMap<String, Object>();
		
		for (int i : preRequisiteNodes) {
			Task task = this.subTasks.get(i);
			for (String key : task.outputContext.keySet()) {
				input.put(key, task.outputContext.get(key));
			}
		}

		return input;
	}
	
	/**
	 * Keys already in this task's output are overwritten by the child's values.
	 */
	private final void mergeOutputToParentTaskOutput(Task childTask){
		for (String key : childTask.outputContext.keySet()) {
			this.outputContext.put(key, childTask.outputContext.get(key));
		}
	}
	
	/**
	 * Any errored subtask marks this task Errored, which in turn notifies this task's own
	 * listeners, such as its parent.
	 */
	protected final void handleTaskError(Task task){		
		linkChildErrorsToParentTaskErrors(task, this);
		setState(TaskState.Errored);
	}
	
	private final void linkChildErrorsToParentTaskErrors(Task childTask, Task parentTask){
		List<Throwable> childErrors = (List<Throwable>) childTask.errorContext.get(TaskConstants.ERROR_CONTEXT);
		List<Throwable> parentErrors = (List<Throwable>) parentTask.errorContext.get(TaskConstants.ERROR_CONTEXT);
		
		for (Throwable error : childErrors) {
			// Each child error is wrapped with the child's name, ID and TASK_NESTED_ERROR_CODE, so
			// each level of nesting adds one layer of TaskException.
			TaskException exception = new TaskException(childTask.getName(), childTask.getID(), TaskErrorCodes.TASK_NESTED_ERROR_CODE, TaskErrorCodes.TASK_SUBTASK_ERROR_DOMAIN, error);
			parentErrors.add(exception);
		}
		
		parentTask.errorContext.put(TaskConstants.ERROR_CONTEXT, parentErrors);
	}
	
	/**
	 * Accepts any input; an override throws InvalidTaskInputException to stop the run before
	 * Started, after which handleInvalidInput records the error and sets Errored.
	 */
	public void validateInput() throws InvalidTaskInputException{
	}
	
	/**
	 * Structural changes are allowed only in NotStarted, Ended and Cancelled; in any other state
	 * the callers throw TaskAlreadyStartedException.
	 */
	private boolean canStartTask(){
		return (this.state == TaskState.NotStarted || this.state == TaskState.Ended || this.state == TaskState.Cancelled);
	}
	
	protected final void handleInvalidInput(TaskException e){
		TaskException exception = new TaskException(getName(), getID(), TaskErrorCodes.TASK_INVALID_INPUT_ERROR_CODE, TaskErrorCodes.TASK_INVALID_INPUT_ERROR_DOMAIN, e);
		
		//raise error
		raiseError(exception);
	}
	
	/**
	 * Appends to the shared error list, then sets Errored, which notifies subscribers such as a
	 * parent.
	 */
	protected final void raiseError(Throwable error){
		List<Throwable> errors = (List<Throwable>) errorContext.get(TaskConstants.ERROR_CONTEXT);
		errors.add(error);
		errorContext.put(TaskConstants.ERROR_CONTEXT, errors);
		
		setState(TaskState.Errored);
	}
	
	/**
	 * Resets results before each run; the error list is replaced rather than cleared, so a list
	 * held from an earlier run keeps its contents.
	 */
	private void clearContextsAndBitVectors(){
		outputContext.clear();
		errorContext.clear();
		errorContext.put(TaskConstants.ERROR_CONTEXT, new ArrayList<Object>());
		taskBitMap = TaskUtils.resetAllBits(taskBitMap);
	}
	
	/**
	 * Returns at once; the run happens on a new thread. Validation comes before Started, so
	 * invalid input leads to Errored without a Started event, and the matrix is trimmed to the
	 * subtask count before execute reads it.
	 */
	public final void start(){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try{
					// clear output context, error context, bit vector
					// validate, setState-started, execute().
					clearContextsAndBitVectors();
					validateInput();
					correctTheNumberOfSubtasks();
					optimizeDependencyMatrixSize();
					setState(TaskState.Started);
					execute();
				}catch(InvalidTaskInputException e){
					handleInvalidInput(e);
				}
			}
		};
		
		Thread t = new Thread(runnable);
		t.start();
	}
	
	private final void correctTheNumberOfSubtasks(){
		this.numberOfSubTasks = subTasks.size();
	}
	
	private final void optimizeDependencyMatrixSize(){
		dependencyMatrix = TaskUtils.optimizeDependencyMatrixSize(this.dependencyMatrix, subTasks.size());
	}
	
	/**
	 * pause, resume and stop only set the state and notify listeners; they do not reach the
	 * subtasks. stop sets Ended, which a parent handles as this subtask finishing.
	 */
	public void pause(){
		setState(TaskState.Paused);
	}
	
	public void resume(){
		setState(TaskState.Started);
	}
	
	public void stop(){
		setState(TaskState.Ended);
	}
	
	/**
	 * Overridable; the default starts the subtasks that TaskUtils reports as having no
	 * prerequisites, or ends at once when it reports none.
	 */
	public void execute(){
	
		startOffInitialTasks();
	}
	
	private final void startOffInitialTasks(){

		List<Integer> initialNodes = new ArrayList<Integer>();
		initialNodes.clear();
		
		if(dependencyMatrix != null){
			initialNodes = TaskUtils.getInitialNodes(dependencyMatrix);
		}
		
		if(initialNodes.size()>0){
			sendInputsToInitialTasks(initialNodes);
			startOffTasks(initialNodes);
		}else{
			setState(TaskState.Ended);
		}
	}	
	
	/**
	 * Copies this task's input entries into each initial subtask's input map.
	 */
	private final void sendInputsToInitialTasks(List<Integer> initialNodes){
		for(int i : initialNodes){
			Task initialTask = this.subTasks.get(i);
			for (String key : this.inputContext.keySet()) {
				initialTask.inputContext.put(key, this.inputContext.get(key));
			}
		}
	}
	
	private final void startOffTasks(List<Integer> initialNodes){
		for(int i : initialNodes){
			startOffTask(i, this.inputContext);
		}
	}
	
	/**
	 * This task subscribes before the child starts, so the child's Ended or Errored event cannot
	 * fire before the parent listens. The given map replaces the child's input map, so initial
	 * subtasks receive this task's own inputContext object.
	 */
	private final void startOffTask(int taskIndex, ConcurrentHashMap<String, Object> input){
		Task currentTask = subTasks.get(taskIndex);
		if(currentTask == null){
			return;
		}

		currentTask.subscribeForTaskUpdates(this);
		currentTask.inputContext = input;
		currentTask.start();
	}
}
