/*
 * A mutable bean that carries one access-token string; it is the type the login endpoint returns.
 */
package cc.melvilor.example.model;

/**
 * 登录凭证
 */
public class Token {

    /**
     * 访问令牌
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
