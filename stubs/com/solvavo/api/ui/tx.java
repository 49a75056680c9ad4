// Stand-in for the host runtime's scroll box widget: a parent that learns its descendants by id.
package com.solvavo.api.ui;

public class tx extends LuaWidget {
}
