/*
 * One drawer category read from the database. The fields are only read back through the getters.
 */
package com.valdafen.radio.islam.pojo;

/**
 * One drawer category from the database: the shown name, the drawable name of its icon, the
 * category key matched against Radio.getCategory(), and its place in the drawer.
 */
public class Categories {
    private String name;
    private String icon;
    private String category;
    private int sort;

    /**
     * Firebase's getValue needs this no-argument constructor to create the object before filling
     * it.
     */
    public Categories() {
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public int getSort() {
        return sort;
    }
}
