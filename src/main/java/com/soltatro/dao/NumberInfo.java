package com.soltatro.dao;

import java.io.Serializable;

public class NumberInfo implements Serializable {

    public String disNumber;

    private int id;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
