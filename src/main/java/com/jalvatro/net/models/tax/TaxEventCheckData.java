/*
 * Plain bean of nine fields with a getter and setter each and no annotations; when Gson reads
 * TaxEventCheckResponse's data, JSON keys map to fields spelled the same snake_case way. Primitive
 * fields default to false or 0 when a key is missing, so absence cannot be told from an explicit
 * false or zero.
 */
package com.jalvatro.net.models.tax;

public class TaxEventCheckData {

    private boolean locked_win;
    private boolean notify;
    private boolean verified;
    /**
     * Both times stay strings as received; nothing here parses them or checks that they agree.
     */
    private String time_utc;
    private String time_system;
    /**
     * A primitive long, unlike TaxEventStatus's Integer delay, so a missing value reads as 0
     * rather than null.
     */
    private long delay;
    private String game;
    private String message;
    private String button;

    public boolean getLocked_win() {
        return locked_win;
    }

    public boolean getNotify() {
        return notify;
    }

    public boolean getVerified() {
        return verified;
    }

    public String getTime_utc() {
        return time_utc;
    }

    public String getTime_system() {
        return time_system;
    }

    public long getDelay() {
        return delay;
    }

    public String getGame() {
        return game;
    }

    public String getMessage() {
        return message;
    }

    public String getButton() {
        return button;
    }

    public void setLocked_win(boolean locked_win) {
        this.locked_win = locked_win;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setTime_utc(String time_utc) {
        this.time_utc = time_utc;
    }

    public void setTime_system(String time_system) {
        this.time_system = time_system;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButton(String button) {
        this.button = button;
    }
}
