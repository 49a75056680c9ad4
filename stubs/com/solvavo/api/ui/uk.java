// Stand-in for the host runtime's segment widget: a parent that learns its descendants by id.
package com.solvavo.api.ui;

public class uk extends LuaWidget {
}
