// Stand-in for the host runtime's form library: no form is drawn; it keeps the forms shown, in order,
// and drops a destroyed one.
package com.solvavo.api;

import com.solvavo.libintf.Library;

import java.util.Vector;

public class FormLibrary implements Library {
    private static final FormLibrary instance = new FormLibrary();
    public final Vector shown = new Vector();

    public static FormLibrary getInstance() {
        return instance;
    }

    public Object[] execute(int methodIndex, Object[] args) {
        if (methodIndex == 0)
            shown.add(args[0]);
        else if (methodIndex == 1)
            shown.remove(args[0]);
        return null;
    }

    public String[] getMethods() {
        return new String[] { "show", "destroy" };
    }

    public String getNameSpace() {
        return "kony.ui.Form";
    }
}
