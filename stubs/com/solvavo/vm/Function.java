// Stand-in for the script VM's function value: scripts hand these to Java as callbacks.
package com.solvavo.vm;

import java.io.Serializable;

public abstract class Function implements Serializable {
    /** Runs the script function with the given arguments and gives back its results; a script error is thrown. */
    public abstract Object[] execute(Object[] args) throws Exception;

    /** Set before the VM runs a callback that adds widgets. */
    public boolean addsWidgets;

    public void bC(boolean addsWidgets) {
        this.addsWidgets = addsWidgets;
    }
}
