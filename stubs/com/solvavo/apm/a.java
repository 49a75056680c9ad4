// Stand-in for the host runtime's crash record: the fields g reads. Numbers hold -1 and
// references null while unset.
package com.solvavo.apm;

public class a {
    public Object avr;
    public Object formId;
    public int avq = -1;
    public String avs;
    public int avv = -1;
    public String stackTrace;
    public String avw;
    public String sessionId;
    public double avA = -1.0;
    public double avx = -1.0;
    public double avy = -1.0;
    public double avz = -1.0;
    public double avB = -1.0;
    public String avC;
}
