/*
 * Holds one string field with plain get and set access; nothing here encodes or checks the value.
 */
package mobile.safaryab.charterflight.ws_job;

public class LoginInfo{


    public String UserPassBase64;

    public String getUserPassBase64() {
        return UserPassBase64;
    }

    public void setUserPassBase64(String userPassBase64) {
        UserPassBase64 = userPassBase64;
    }
}
