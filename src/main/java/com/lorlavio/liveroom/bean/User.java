/*
 * Plain holder for the local user's id, name and role; userId is boxed and stays null until set,
 * while role defaults to 0, the teacher value.
 */
package com.lorlavio.liveroom.bean;

/**
 * The local user as the room sees it. role 0 teacher, 1 student.
 */
public class User {
    private Long userId;

    private String userName;

    private int role;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
