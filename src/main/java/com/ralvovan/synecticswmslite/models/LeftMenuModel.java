/*
 * Describes side-menu entries as ID and label pairs; GetDefaultMenu builds the five fixed entries
 * in ID order 1 to 5, and the ID constants identify each entry.
 */
package com.ralvovan.synecticswmslite.models;

import java.util.ArrayList;

public class LeftMenuModel {
    //Menu constants
    public static final int ID_SETTINGS = 1;
    public static final int ID_ORDERS = 2;
    public static final int ID_SHARE = 3;
    public static final int ID_INFO = 4;
    public static final int ID_EXIT = 5;

    private int MenuID;

    public int getMenuID() {
        return this.MenuID;
    }

    private String MenuName;
    public String getMenuName() {
        // A null name is reported as an empty string, so callers never get null.
        return this.MenuName == null ? "" : this.MenuName;
    }

    public LeftMenuModel(int MenuID, String MenuName) {
        this.MenuID = MenuID;
        this.MenuName = MenuName;
    }

    public static ArrayList<LeftMenuModel> GetDefaultMenu() {
        ArrayList<LeftMenuModel> menus = new ArrayList<LeftMenuModel>();
        // Labels are fixed literals, not string resources, so they do not follow the device
        // locale.
        menus.add(new LeftMenuModel(LeftMenuModel.ID_SETTINGS, "Ρυθμίσεις"));
        menus.add(new LeftMenuModel(LeftMenuModel.ID_ORDERS, "Παραγγελίες"));
        menus.add(new LeftMenuModel(LeftMenuModel.ID_SHARE, "Share"));
        menus.add(new LeftMenuModel(LeftMenuModel.ID_INFO, "Πληροφορίες"));
        menus.add(new LeftMenuModel(LeftMenuModel.ID_EXIT, "Έξοδος"));
        return menus;
    }
}
