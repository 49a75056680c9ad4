// Stand-in for the host runtime's metrics worker. It keeps, in order, each call it gets and its
// arguments: {method name, argument array or event}; calls without arguments keep only the name.
// Only the members the project's files call.
package com.solvavo.apm;

import java.util.ArrayList;
import java.util.List;

public class b {
    public final List<Object[]> calls = new ArrayList<Object[]>();

    private void keep(Object... call) {
        calls.add(call);
    }

    void bq(Object[] args) { keep("bq", args); }
    void bi(Object[] args) { keep("bi", args); }
    void bk(Object[] args) { keep("bk", args); }
    void bl(Object[] args) { keep("bl", args); }
    void bj(Object[] args) { keep("bj", args); }
    void bn(Object[] args) { keep("bn", args); }
    void bo(Object[] args) { keep("bo", args); }
    void bp(Object[] args) { keep("bp", args); }
    void bm(Object[] args) { keep("bm", args); }
    void br(Object[] args) { keep("br", args); }
    void qh() { keep("qh"); }
    void qi() { keep("qi"); }
    void a(KonyAPMEvent event) { keep("a", event); }
}
