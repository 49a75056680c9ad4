// Stand-in for the script VM's nil value.
package com.solvavo.vm;

import java.io.Serializable;

public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
