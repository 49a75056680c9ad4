// Stand-in for the host runtime's metrics event: g reads only its target (the b worker).
package com.solvavo.apm;

public class KonyAPMEvent {
    public Object target;
}
