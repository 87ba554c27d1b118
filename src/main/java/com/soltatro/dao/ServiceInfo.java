package com.soltatro.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceInfo implements Serializable {

    private ArrayList<Integer> didList;

    public void setDidList(ArrayList<Integer> didList) {
        this.didList = didList;
    }

    private int id;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    private boolean isFav;

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    private boolean isSearch;

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int state;

    public void setState(int state) {
        this.state = state;
    }

    private int pID;

    public void setPID(int pID) {
        this.pID = pID;
    }
}
