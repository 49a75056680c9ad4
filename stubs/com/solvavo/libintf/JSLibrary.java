// Stand-in for the script VM's native-call library base: a Library that may hold classes of its own.
package com.solvavo.libintf;

public abstract class JSLibrary implements Library {
    public abstract Library[] getClasses();
}
