// Stand-in for the host runtime's widget that brings its own layout params and lifecycle events.
package com.solvavo.api.ui;

import android.view.ViewGroup;

import com.solvavo.vm.Function;

public class lo extends LuaWidget {
    public ViewGroup.LayoutParams jN() {
        setFlexLayoutParams();
        return flexParams;
    }

    public void jO() {
        run("preShow");
    }

    public void jP() {
        run("postShow");
    }

    public void jQ() {
        run("onDestroy");
    }

    public void jR() {
        run("onHide");
    }

    private void run(String event) {
        Object handler = getTable(event);
        if (handler instanceof Function) {
            try {
                ((Function) handler).execute(new Object[] { this });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
