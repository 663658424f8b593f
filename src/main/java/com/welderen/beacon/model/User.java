/*
 * Keeps one process-wide record of the company code and user ID. Both start empty and are filled
 * from the preferences at app start or at sign-in. It also holds the company's two figures.
 */
package com.welderen.beacon.model;

/**
 * The signed-in user and the company figures shown on the home screen.
 */
public class User {

    private static final User instance = new User();
    private String companyCode = "";
    private String userID = "";
    /**
     * Both figures are strings and stay null until set. Fixture resets them to null because this
     * instance outlives each test's application.
     */
    private String companyHours;
    private String companyUsers;

    public static User getInstance() {
        return instance;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCompanyHours() {
        return companyHours;
    }

    public void setCompanyHours(String companyHours) {
        this.companyHours = companyHours;
    }

    public String getCompanyUsers() {
        return companyUsers;
    }

    public void setCompanyUsers(String companyUsers) {
        this.companyUsers = companyUsers;
    }
}
