/*
 * A plain name and icon pair, set only through its constructor and never parsed from JSON.
 */
package com.alrira.niangao.bean;

import java.io.Serializable;

public class TypeBean implements Serializable {
    public String name;
    public String icon;

    public TypeBean(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }
}
