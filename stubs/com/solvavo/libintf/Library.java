// Stand-in for the script VM's library interface: the VM finds a Library by namespace and calls its
// methods by index.
package com.solvavo.libintf;

public interface Library {
    Object[] execute(int methodIndex, Object[] args);

    String[] getMethods();

    String getNameSpace();
}
