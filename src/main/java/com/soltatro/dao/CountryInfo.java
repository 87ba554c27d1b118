package com.soltatro.dao;

import java.io.Serializable;

public class CountryInfo implements Serializable {

    private int id;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    private String isdCode;

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    private String isoCode;

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
