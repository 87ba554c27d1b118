package com.soltatro.dao;

import java.io.Serializable;

public class EmailInfo implements Serializable {

    private String email;

    public String getEmail() {
        return email;
    }
}
