/*
 * Immutable holder for an account's identifier and name plus its parent's identifier and name,
 * with a display form that puts the parent name in front when there is one.
 */
package com.dalveza.gnucashreporting.entities;

import com.google.common.base.Strings;

public class Account {
    public static final String ALL_ACCOUNTS_ID = "GCR-ALL-ACCOUNTS-FOR-BUDGET-REPORT";
    private final String guid;
    private final String name;
    private final String parentGuid;
    private final String parentName;

    public Account(String guid, String name, String parentGuid, String parentName) {
        this.guid = guid;
        this.name = name;
        this.parentGuid = parentGuid;
        this.parentName = parentName;
    }

    public String getGuid() {
        return this.guid;
    }
    public String getName() {
        return this.name;
    }
    public String getParentGuid() {
        return this.parentGuid;
    }
    public String getParentName() { return this.parentName; }

    /**
     * Example: parent "Expenses" and name "Food" give "Expenses:Food"; a null or empty parent name
     * gives just "Food".
     */
    public String toString() {
        if (Strings.isNullOrEmpty(this.parentName))
            return this.name;
        return parentName + ":" + name;
    }


}
