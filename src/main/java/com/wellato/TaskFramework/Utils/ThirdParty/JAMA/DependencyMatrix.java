package com.wellato.TaskFramework.Utils.ThirdParty.JAMA;

import com.wellato.TaskFramework.Utils.TaskUtils;

import Jama.Matrix;

import java.util.List;

/**
 * The DependencyMatrix class provides a representation of the Task Dependency graph as a 
 * matrix. The DependencyMatrix class extends the
 * JAMA Matrix class to provide additional accessors and javadoc.
 * 
 */

public final class DependencyMatrix extends Matrix
{
	private static final long serialVersionUID = -2351419228582952828L;
	/**
	 * The default of 50 nodes fits within the 64 node bits that TaskUtils.isCyclic can track.
	 */
	private static final Integer DEFAULT_NUMBER_OF_NODES = 50;
    
    /**
     * The values 1 and 0 are used because TaskUtils treats only an entry of exactly 1.0 as an
     * edge; any other value would be invisible to its queries.
     */
    private static final Integer ADD_DEPENDENCY = 1;
    private static final Integer REMOVE_DEPENDENCY = 0;
    
    private Integer numberOfNodes;
    
    /**
     * Default parameterized constructor for the class.
     * 
     * @param numberOfNodes The size of the matrix that should be created.
     * 
     */
    public DependencyMatrix(int numberOfNodes) {
        // The constructor basically creates the matrix of size numberOfNodes
        super (numberOfNodes, numberOfNodes, 0);        
        // The JAMA Matrix(m, n, s) constructor fills every entry with s, so a new matrix starts
        // with no dependencies. numberOfNodes is the size every loop here iterates over.
        this.numberOfNodes = numberOfNodes;
    }

    /**
     * Public constructor overloading the Matrix class.
     *      
     * This constructor uses the default number of nodes set in the class.
     * 
     */
    public DependencyMatrix () {
        this(DEFAULT_NUMBER_OF_NODES);
    }        
    
    /**
     * Private method to support the creation of the sub matrix.  
     *      
     * @param nodeIndexArray An array containing the list of nodes to be included in the matrix.
     * 
     * @return A new DependencyMatrix object
     */
 
    private DependencyMatrix getMatrix(int[] nodeIndexArray) {
        // Rows and columns are remapped by the same array, so source edge (a,b) becomes (i,j)
        // where nodeIndexArray[i]=a and nodeIndexArray[j]=b. Every entry must be a valid index in
        // this matrix.
        DependencyMatrix d = new DependencyMatrix(nodeIndexArray.length);
        double[][] dArray = d.getArray();
        
        for (int row = 0; row < nodeIndexArray.length; row++) {
            for (int col = 0; col < nodeIndexArray.length; col++) {
                dArray[row][col] = this.getArray()[nodeIndexArray[row]][nodeIndexArray[col]];               
            }
        }
        return d;
        
    }
    
    /**
     * Method to support the creation of a "smaller" DependencyMatrix object.  
     *      
     * @param numberOfNodes The size of the matrix to be created
     * 
     * @return A new DependencyMatrix object of size numberOfNodes if that 
     *         is a legitimate size, otherwise null
     */
 
    public DependencyMatrix getSubMatrix(int numberOfNodes)
    {
        // Example on 50 nodes: 0 or 51 gives null, and 50 gives this same object, so edits to the
        // result affect the original. A size of 10 gives a new matrix of nodes 0 to 9 and drops
        // every edge to nodes 10 and above.
        if ((numberOfNodes < 1) || (numberOfNodes > getNumberOfNodes()))
            return null;
        else if (numberOfNodes == getNumberOfNodes())
            return this;
        else {
            int[] nodeIndexArray = new int[numberOfNodes];
            for (int i = 0; i < numberOfNodes; i++) {
                nodeIndexArray[i] = i;
            }
            return this.getMatrix(nodeIndexArray);
        }
    }        
    
	/**
     * Adds dependency between the parent task and the subtask in the matrix.    
     * 
     * @param subTaskID The index of the subtask node in the dependency matrix
     * @param parentTaskID The index of the parent task node in the dependency matrix
     * 
     */
    public void addDependency(int parentTaskID, int subTaskID) {
        set(parentTaskID,subTaskID, ADD_DEPENDENCY);
    }

	/**
     * Removes dependency between the parent task and the subtask in the matrix.    
     * 
     * @param subTaskID The index of the subtask node in the dependency matrix
     * @param parentTaskID The index of the parent task node in the dependency matrix
     * 
     */
	public void removeDependency(int parentTaskID, int subTaskID) {
        set(parentTaskID,subTaskID, REMOVE_DEPENDENCY);
    }

    /**
     * Removes all dependencies in the dependency matrix.
     *
     * 
     */
    public void clearAllDependencies()
    { 
        
        for (int node = 0; node < numberOfNodes; node++) {
            // The dependents are collected into a new list before any removal, so clearing entries
            // does not disturb the iteration.
            List<Integer> dependentNodes = TaskUtils.getDependentNodes(node, this);
            for (Integer n : dependentNodes) 
                removeDependency(node,n);
            
         }
    }
    
	/**
     * Removes all dependencies of a task, both to its dependent nodes and from its pre-requisite nodes.    
     * 
     * @param taskID The index of the task node in the dependency matrix
     * 
     */
    public void removeAllDependenciesForTask(int taskID) {
        
        // Outgoing edges are cleared first, then incoming ones. A self-edge (taskID, taskID) is
        // removed by the first loop and not found again by the second.
        List<Integer> dependentList = TaskUtils.getDependentNodes(taskID, this);
        for (Integer dependentID : dependentList) {            
                removeDependency(taskID,dependentID);
        }

        List<Integer> pre_requisiteList = TaskUtils.getPreRequisiteNodes(taskID, this);
        for (Integer pre_requisiteID : pre_requisiteList) {
            removeDependency(pre_requisiteID, taskID);
        }
    }
           
    /**
     * Returns the number of nodes in the dependency matrix.
     * 
     * @return The number of nodes in the dependency matrix
     */        
    public int getNumberOfNodes()
    {
    	return numberOfNodes;
    }
    
    /**
     * Returns the row of the node: a 1 in column j means node j depends on it.
     * 
     * @param nodeIndex The index of the node
     * 
     * @return A copy of the row
     */        
    public double[] getColumnsForRow(int nodeIndex)
    {
        return getArray()[nodeIndex].clone();
    }
    
    /**
     * Returns the column of the node: a 1 in row i means node i is its pre-requisite.
     * 
     * @param nodeIndex The index of the node
     * 
     * @return A copy of the column
     */        
    public double[] getRowsForColumn(int nodeIndex)
    {
        double[] column = new double[numberOfNodes];
        for (int row = 0; row < numberOfNodes; row++) {
            column[row] = get(row, nodeIndex);
        }
        return column;
    }
}
