package com.soltatro.dao;

import java.io.Serializable;

public class LookupInfo implements Serializable {

    private int id;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
