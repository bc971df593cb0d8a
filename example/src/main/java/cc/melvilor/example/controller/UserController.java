package cc.melvilor.example.controller;

import cc.melvilor.example.model.Token;
import cc.melvilor.example.model.User;
import cc.melvilor.example.model.UserQuery;

import java.util.List;

import org.springframework.web.bind.annotation.*;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户管理
 */
@RestController
@RequestMapping("/users")
public class UserController {

    /**
     * 查询用户
     * <p>
     * 按编号查询一个用户
     *
     * @param id     用户编号
     * @param detail 是否返回详细信息
     * @return 用户
     */
    @GetMapping("/{id}")
    public User get(@PathVariable("id") Long id, @RequestParam(value = "detail", required = false) boolean detail) {
        return new User();
    }

    /**
     * 用户列表
     *
     * @param query 查询条件
     * @return 用户列表
     */
    @GetMapping
    public List<User> list(UserQuery query) {
        return List.of();
    }

    /**
     * 新增用户
     *
     * @param user 用户
     * @return 新增的用户
     */
    @PostMapping
    public User create(@RequestBody User user) {
        return user;
    }

    /**
     * @title 登录
     * @description 以表单提交用户名和密码
     * @param username 用户名
     * @param password 密码
     * @return 登录凭证
     */
    @PostMapping("/login")
    public Token login(@RequestParam("username") String username, @RequestParam("password") String password) {
        return new Token();
    }

    /**
     * 上传头像
     *
     * @param id   用户编号
     * @param file 头像图片
     * @return 头像地址
     */
    @PostMapping("/{id}/avatar")
    public String uploadAvatar(@PathVariable("id") Long id, @RequestParam("file") MultipartFile file) {
        return "/avatars/" + id;
    }
}
