// Stand-in for the host runtime's drop target record: what a container registered to take drops.
package com.solvavo.api.ui;

import animation.FlexChildContainer;

public class iq {
    /** The drop configuration given at registration. */
    public Object GX;
    /** The registration type. */
    public int yG;
    public or owner;
    public FlexChildContainer container;

    public iq(or owner, Object config, int type) {
        this.owner = owner;
        this.GX = config;
        this.yG = type;
    }

    /** A copy bound to another container. */
    public iq b(or owner) {
        return new iq(owner, GX, yG);
    }

    public iq b(FlexChildContainer container) {
        this.container = container;
        return this;
    }
}
