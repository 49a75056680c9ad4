// Stand-in for the host runtime's listener that a view tells its measured state to (a widget keeps
// each value in its property table under the key). Only the member the project's files call.
package com.solvavo.api.ui;

public interface StateObserver {
    void updateState(String key, int value);
}
