/*
 * A mutable bean describing a user: numeric id, name, email and registration time, all null until
 * set. The example controller takes it as a JSON request body on create and returns it from get
 * and list. The registration time is a java.time LocalDateTime, so writing it as text needs a
 * mapper that knows java.time types.
 */
package cc.melvilor.example.model;

import java.time.LocalDateTime;

/**
 * 用户
 */
public class User {

    /**
     * 用户编号
     */
    private Long id;

    /**
     * 用户名
     */
    private String name;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 注册时间
     */
    private LocalDateTime registeredAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public LocalDateTime getRegisteredAt() {
        return registeredAt;
    }

    public void setRegisteredAt(LocalDateTime registeredAt) {
        this.registeredAt = registeredAt;
    }
}
