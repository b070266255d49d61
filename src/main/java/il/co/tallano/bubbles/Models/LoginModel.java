/*
 * Holds one login as three strings: user code, password and token. The setters store what they are
 * given without checks, and the getters return it.
 */
package il.co.tallano.bubbles.Models;

public class LoginModel {
    private String user_code,password,token;

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
