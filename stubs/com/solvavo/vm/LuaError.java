// Stand-in for the script VM's error: raised to the script with a code.
package com.solvavo.vm;

public class LuaError extends RuntimeException {
    public final int code;
    public final String name;

    public LuaError(String message, int code) {
        this(code, "Error", message);
    }

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
        this.name = name;
    }
}
