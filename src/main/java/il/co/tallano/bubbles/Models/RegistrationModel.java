/*
 * Mutable holder for four registration strings, handed to the Firebase registration tasks. No
 * field is validated or defaulted, and each getter returns null until its setter has been called.
 */
package il.co.tallano.bubbles.Models;

public class RegistrationModel {
    private String usercodetoken,firebasetoken,registration_code,password;

    public String getUsercodetoken() {
        return usercodetoken;
    }

    public void setUsercodetoken(String usercodetoken) {
        this.usercodetoken = usercodetoken;
    }

    public String getFirebasetoken() {
        return firebasetoken;
    }

    public void setFirebasetoken(String firebasetoken) {
        this.firebasetoken = firebasetoken;
    }

    public String getRegistration_code() {
        return registration_code;
    }

    public void setRegistration_code(String registration_code) {
        this.registration_code = registration_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
