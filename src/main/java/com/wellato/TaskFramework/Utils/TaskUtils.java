package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Utils.ThirdParty.JAMA.DependencyMatrix;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The TaskUtils class provides static helper functions for the Task Framework.
 * TaskUtils holds no state 
 * 
 */


public final class TaskUtils
{
	/**
     * Generates a unique ID for the task.
     * In current implementation a UUID is generated.
     * 
     * @return The unique ID for the task
     */        
    public static String generateUniqueID()
    {
        // randomUUID gives a random version 4 UUID, and its toString is 36 characters in
        // 8-4-4-4-12 hex groups. Uniqueness is not checked against existing IDs.
        return UUID.randomUUID().toString();
    }
    
	/**
     * Resizes a DependencyMatrix to the required size.
     * If the requested size is not between 1 and the existing size of the matrix then
     * null is returned.
     * 
     * @param d The original DependencyMatrix
     * @param requestedSize The requested size of the DependencyMatrix
     * 
     * @return The resized DependencyMatrix
     */        
    public static DependencyMatrix optimizeDependencyMatrixSize(DependencyMatrix d, int requestedSize)
    {
    	// A null d returns null. Otherwise getSubMatrix returns null for a size outside 1 to the
    	// current size, and returns the same object for the equal size. Example: a 50-node matrix
    	// with size 10 gives a new 10x10 copy of nodes 0 to 9.
    	return (d != null) ? d.getSubMatrix(requestedSize) : d;
    }
    
	/**
     * Returns the indices in the DependencyMatrix which are dependent on the specified index.
     * 
     * @param nodeIndex The index in the DependencyMatrix representing the node of interest
     * @param d The DependencyMatrix
     * 
     * @return A list of integers representing the indices of nodes which are dependent on the specified index,
     *         or null if the index is negative.
     */        
    public static List<Integer> getDependentNodeIndices(int nodeIndex, DependencyMatrix d)
    {
    	// A negative index yields null rather than an empty list, so callers must handle both
    	// results. An index at or beyond the size is passed straight through.
    	return (nodeIndex >= 0) ? getDependentNodes(nodeIndex, d) : null;
    }
    
    /**
     * Returns the indices in the DependencyMatrix which are dependent on the specified index.
     * 
     * @param nodeIndex The index in the DependencyMatrix representing the node of interest
     * @param d The DependencyMatrix
     * 
     * @return The list of indices which are dependent on the specified index.
     */        
    public static List<Integer> getDependentNodes(int nodeIndex, DependencyMatrix d)
    {    
        // A dependent node is represented by the fact that, in the row corresponding
        // to the specified node, the column corresponding to the dependent node has a '1'
        
        List<Integer> dependentNodes = new LinkedList<Integer>();
        
        // Only an entry of exactly 1.0 counts as an edge. Example: row [0,1,0,1] gives [1,3].
        double[] columnsForRow = d.getColumnsForRow(nodeIndex);
        for (Integer n=0; n < columnsForRow.length; n++) {
            if (columnsForRow[n]==1.0) {
            	dependentNodes.add(n);
            }
        }
        return dependentNodes;
    }
    
    /**
     * Returns the indices in the DependencyMatrix which are the pre-requisites of the specified index.
     * 
     * @param nodeIndex The index in the DependencyMatrix representing the node of interest.
     * @param d The DependencyMatrix
     * 
     * @return The list of indices which are the pre-requisites of the specified index.
     */        
    public static List<Integer> getPreRequisiteNodes(int nodeIndex, DependencyMatrix d)
    {    
        // A pre-requisite node is represented by the fact that, in the column corresponding
        // to the specified node, the row corresponding to the pre-requisite node has a '1'
        
        List<Integer> pre_requisiteNodes = new LinkedList<Integer>();
        
        // Reads down the column instead of across the row. Example: column [1,0,1] gives [0,2].
        double[] rowsForColumn = d.getRowsForColumn(nodeIndex);
        for (Integer n=0; n < rowsForColumn.length; n++) {
            if (rowsForColumn[n]==1.0) pre_requisiteNodes.add(n);
        }
        return pre_requisiteNodes;
    }
        
    /**
     * Returns the indices in the DependencyMatrix which have no dependencies.
     * 
     * @param d The DependencyMatrix
     * 
     * @return The list of indices of leaf nodes.
     */        
    public static List<Integer> getLeafNodes(DependencyMatrix d) 
    {
        // A leaf node is represented by the fact that, in the row corresponding
        // to the leaf node all columns have a '0'
        
        List<Integer> leafNodes = new LinkedList<Integer>();
        for (int i=0; i < d.getNumberOfNodes(); i++) {
            double[] columnsForRow = d.getColumnsForRow(i);
            // Entries are the 0 and 1 written by add/removeDependency, so mask stays 0 only when
            // the whole row is empty.
            int mask = 0;
            for (int j=0; j < columnsForRow.length; j++) {
                mask = mask | (int)columnsForRow[j];
            }
            // A matrix with zero nodes yields an empty list.
            if (mask == 0) leafNodes.add(i);
        }
        
        return leafNodes;
    }
    

    /**
     * Returns the indices in the DependencyMatrix which have no pre-requisites.
     * 
     * @param d The DependencyMatrix
     * 
     * @return The list of indices of initial nodes.
     */        
    public static List<Integer> getInitialNodes(DependencyMatrix d) 
    {
        // An initial node is represented by the fact that, in the column corresponding
        // to the initial node all rows have a '0'
        
        List<Integer> initialNodes = new LinkedList<Integer>();
        for (int i=0; i < d.getNumberOfNodes(); i++) {
            double[] rowsForColumn = d.getRowsForColumn(i);
            // Same test as getLeafNodes, but applied to the column. A node with no incoming edge
            // is one that nothing must finish before.
            int mask = 0;
            for (int j=0; j < rowsForColumn.length; j++) {
                mask = mask | (int)rowsForColumn[j];
            }
            if (mask == 0) initialNodes.add(i);
        }
        
        return initialNodes;
    }

    /**
     * Returns whether two tasks have a common ancestor.
     * 
     * @param task1 The first task.
     * @param task2 The second task.
     * 
     * @return True if common ancestor found; else false.
     */        
    public static boolean haveCommonAncestorTask(Task task1, Task task2)
    {
        
        while(task1.getParentTask()!=null) task1 = task1.getParentTask();
        while(task2.getParentTask()!=null) task2 = task2.getParentTask();
        
        // Both tasks are walked up to their root tasks and the roots are compared with
        // Task.equals. A task paired with itself or with its own ancestor yields true. A null
        // argument throws NullPointerException.
        return task1.equals(task2);
    }

    /**
     * Returns whether the specified dependency matrix has cyclic dependencies.
     * 
     * @param d The DependencyMatrix
     * 
     * @return True if cyclic dependencies found; else false
     */        
    public static boolean isCyclic(DependencyMatrix d)
    {
        // We basically perform a Depth First Search of the directed graph,
        // keeping the sets of visited nodes as bits of a Long
        
        Long visited = new Long(0);
        // Bit positions stand for node indices, so only indices 0 to 63 fit in a long. Java masks
        // long shift distances to six bits, so index 64 would reuse bit 0.
        Long visitedInPath = new Long(0);
        boolean cyclesExist=false;
        
        for (int node = 0; node < d.getNumberOfNodes(); node++) {
            visited = resetAllBits(visited);
            if (!isBitSet(visited,node)) {
                // Short-circuit: once a cycle is found, no further start nodes are searched.
                cyclesExist = cyclesExist || checkForCyclesInPathOfNode(node,visited, visitedInPath,d);
                if (cyclesExist) break;
            }
        }        
        return cyclesExist;
    }
    /**
     * Performs a Depth First Search to check whether the specified dependency matrix has cyclic dependency.
     * 
     * @param nodeIndex The node to start the search from
     * @param visited Indicates nodes visited in the search
     * @param visitedInCurrentPath Indicates nodes visited in the current path of the search
     * @param d The DependencyMatrix
     *          
     * @return True if cyclic dependencies found in path; else false
     */        
    public static boolean checkForCyclesInPathOfNode( int nodeIndex, 
                                                      Long visited, 
                                                      Long visitedInCurrentPath, 
                                                      DependencyMatrix d)
    {
        boolean cyclesFoundInPath = false;
        
        // Long values are immutable and setBit returns a new one, so the bits set here reach only
        // the calls made below this one. A node already set was met earlier on this same descent
        // path, which closes a cycle.
        if (!isBitSet(visited,nodeIndex)) {
            visited = setBit(visited,nodeIndex);
            visitedInCurrentPath = setBit(visitedInCurrentPath, nodeIndex);
        } else {
            return true;    
        }
        
        List<Integer> neighbors = getDependentNodes(nodeIndex, d);
        for (Integer neighbor : neighbors) {
            // The || stops recursing into further neighbours as soon as one branch reports a
            // cycle.
            cyclesFoundInPath = cyclesFoundInPath || checkForCyclesInPathOfNode(neighbor,visited,visitedInCurrentPath,d);
            if (cyclesFoundInPath) break;
        } 
        
        return cyclesFoundInPath;
    }
    
    /**
     * Sets bit in the specified location.
     * 
     * @param input The value in which the bit shall be set
     * @param loc The location of the bit to be set (starting from right)
     * 
     * @return The input value but with the bit at loc set 
     */        
    public static Long setBit(Long input, int loc)
    {
        // mask is a long so the shift reaches bits 32 to 63; an int 1 would wrap at 32. Example:
        // setBit(0, 3) gives 8.
        long mask = 1;
        return (mask << loc) | input;
    }
 
    /**
     * Returns whether the bit is set in the specified location.
     * 
     * @param input The value in which the bit shall be checked
     * @param loc The location of the bit (starting from right)
     * 
     * @return True if bit in loc is set 
     */        
    public static boolean isBitSet(Long input, int loc)
    {
        long mask = 1;
        // Example: isBitSet(10, 1) computes (10 >> 1) & 1, which is 5 & 1 = 1, so the result is
        // true.
        Long test = (input >> loc) & mask; 
        return (test == 1);
    }
    
	/**
	 * Resets bit in the specified location.
	 * 
	 * @param input The value in which the bit shall be reset
	 * @param loc The location of the bit to be reset (starting from right)
	 * 
	 * @return The input value but with the bit at loc reset 
	 */	    
    public static Long resetBit(Long input, int loc)
    {
        long mask = 1;
        // Example: resetBit(15, 2) uses mask ~4 and gives 15 & ~4 = 11.
        mask = ~(mask << loc);
        return mask & input;
    }

	/**
	 * Resets all bits.
	 * 
	 * @param input The value in which the bits shall be reset 
	 * 
	 * @return The value with all bits reset
	 */	    
    public static Long resetAllBits(Long input)
    {
        // The input is ignored; the result is always 0.
        long mask = 0;
        return mask;        
    }
}
