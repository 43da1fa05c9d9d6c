/*
 * Mutable holder for a logged-in flag and thirteen string attributes, each with a plain getter and
 * setter. No setter checks its value, and every string starts as null. toString lists the thirteen
 * string fields, one per line, and leaves out the login flag.
 */
package com.jalvatro.utils.user;

public class User {
    /**
     * Starts false and changes only through setUserLoggedIn; none of the LG_ fields changes with
     * it.
     */
    private boolean isUserLoggedIn = false;


    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        isUserLoggedIn = userLoggedIn;
    }

    /**
     * The LG_ fields are independent of one another and of the login flag; clearing a user means
     * setting each back to null one by one.
     */
    private String LG_deviceID;
    private String LG_deviceType;
    private String LG_deviceAppVersion;
    private String LG_deviceApp;
    private String LG_aid;
    private String LG_loyaltyLevelName;
    private String LG_customerGroup;
    private String LG_operator;
    private String LG_email;
    private String LG_firstName;
    private String LG_customerGroupTier;
    private String LG_lastName;
    private String LG_loyaltyLevel;

    /**
     * Each getter returns exactly what the matching setter last stored, including null.
     */
    public String getLG_deviceID() {
        return LG_deviceID;
    }

    public void setLG_deviceID(String LG_deviceID) {
        this.LG_deviceID = LG_deviceID;
    }

    public String getLG_deviceType() {
        return LG_deviceType;
    }

    public void setLG_deviceType(String LG_deviceType) {
        this.LG_deviceType = LG_deviceType;
    }

    public String getLG_deviceAppVersion() {
        return LG_deviceAppVersion;
    }

    public void setLG_deviceAppVersion(String LG_deviceAppVersion) {
        this.LG_deviceAppVersion = LG_deviceAppVersion;
    }

    public String getLG_deviceApp() {
        return LG_deviceApp;
    }

    public void setLG_deviceApp(String LG_deviceApp) {
        this.LG_deviceApp = LG_deviceApp;
    }

    public String getLG_aid() {
        return LG_aid;
    }

    public void setLG_aid(String LG_aid) {
        this.LG_aid = LG_aid;
    }

    public String getLG_loyaltyLevelName() {
        return LG_loyaltyLevelName;
    }

    public void setLG_loyaltyLevelName(String LG_loyaltyLevelName) {
        this.LG_loyaltyLevelName = LG_loyaltyLevelName;
    }

    public String getLG_customerGroup() {
        return LG_customerGroup;
    }

    public void setLG_customerGroup(String LG_customerGroup) {
        this.LG_customerGroup = LG_customerGroup;
    }

    public String getLG_operator() {
        return LG_operator;
    }

    public void setLG_operator(String LG_operator) {
        this.LG_operator = LG_operator;
    }

    public String getLG_email() {
        return LG_email;
    }

    public void setLG_email(String LG_email) {
        this.LG_email = LG_email;
    }

    public String getLG_firstName() {
        return LG_firstName;
    }

    public void setLG_firstName(String LG_firstName) {
        this.LG_firstName = LG_firstName;
    }

    public String getLG_customerGroupTier() {
        return LG_customerGroupTier;
    }

    public void setLG_customerGroupTier(String LG_customerGroupTier) {
        this.LG_customerGroupTier = LG_customerGroupTier;
    }

    public String getLG_lastName() {
        return LG_lastName;
    }

    public void setLG_lastName(String LG_lastName) {
        this.LG_lastName = LG_lastName;
    }

    public String getLG_loyaltyLevel() {
        return LG_loyaltyLevel;
    }

    public void setLG_loyaltyLevel(String LG_loyaltyLevel) {
        this.LG_loyaltyLevel = LG_loyaltyLevel;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, each as its name, a colon and space, its value, then
        // a newline, so the result always ends with a newline.
        StringBuilder sb = new StringBuilder();
        // StringBuilder.append writes an unset field as the text null, e.g. a User with only
        // LG_aid set to 7 prints LG_aid: 7 and twelve lines ending in null.
        sb.append("LG_deviceID: ").append(LG_deviceID).append("\n");
        sb.append("LG_deviceType: ").append(LG_deviceType).append("\n");
        sb.append("LG_deviceAppVersion: ").append(LG_deviceAppVersion).append("\n");
        sb.append("LG_deviceApp: ").append(LG_deviceApp).append("\n");
        sb.append("LG_aid: ").append(LG_aid).append("\n");
        sb.append("LG_loyaltyLevelName: ").append(LG_loyaltyLevelName).append("\n");
        sb.append("LG_customerGroup: ").append(LG_customerGroup).append("\n");
        sb.append("LG_operator: ").append(LG_operator).append("\n");
        // Email and name fields are included, so the output carries personal data wherever it is
        // logged.
        sb.append("LG_email: ").append(LG_email).append("\n");
        sb.append("LG_firstName: ").append(LG_firstName).append("\n");
        sb.append("LG_customerGroupTier: ").append(LG_customerGroupTier).append("\n");
        sb.append("LG_lastName: ").append(LG_lastName).append("\n");
        sb.append("LG_loyaltyLevel: ").append(LG_loyaltyLevel).append("\n");

        return sb.toString();
    }
}
