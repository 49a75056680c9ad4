// Stand-in for the host runtime's drag source record: what a container registered to be dragged.
package com.solvavo.api.ui;

import animation.FlexChildContainer;

public class dm {
    /** The drag configuration given at registration. */
    public Object pJ;
    /** The registration type. */
    public int yG;
    public or owner;
    public FlexChildContainer container;

    public dm(or owner, Object config, int type) {
        this.owner = owner;
        this.pJ = config;
        this.yG = type;
    }

    /** A copy bound to another container. */
    public dm a(or owner) {
        return new dm(owner, pJ, yG);
    }

    public dm a(FlexChildContainer container) {
        this.container = container;
        return this;
    }
}
