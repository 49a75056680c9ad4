// Stand-in for the host runtime's native-container widget: it hands back the container-view values
// it was given.
package com.solvavo.api.ui;

public class NativeContainerWidget extends LuaWidget {
    private final Object[] containerView;

    public NativeContainerWidget(Object... containerView) {
        this.containerView = containerView;
    }

    public Object[] getContainerView() {
        return containerView;
    }
}
