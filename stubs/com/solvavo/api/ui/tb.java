// Stand-in for one of the host runtime's parent widgets that learn the descendants of a flex child by id.
package com.solvavo.api.ui;

public class tb extends LuaWidget {
}
