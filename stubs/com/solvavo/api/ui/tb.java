// Stand-in for the host runtime's tab pane widget: a parent that learns its descendants by id.
package com.solvavo.api.ui;

public class tb extends LuaWidget {
}
