// Stand-in for the script VM's table value: a list part and a hash part.
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int listSize, int mapSize) {
        list = new Vector(listSize);
        map = new Hashtable(Math.max(mapSize, 1));
    }

    /** The value under key, or LuaNil.nil when there is none. */
    public Object getTable(Object key) {
        Object value = key == null ? null : map.get(key);
        return value == null ? LuaNil.nil : value;
    }

    /** Stores value under key; nil or null removes the key. */
    public void setTable(Object key, Object value) {
        if (value == null || value == LuaNil.nil)
            map.remove(key);
        else
            map.put(key, value);
    }

    public void add(Object value) {
        list.add(value);
    }

    public void addAll(Vector values) {
        list.addAll(values);
    }

    /** The length of the list part. */
    public int size() {
        return list.size();
    }
}
