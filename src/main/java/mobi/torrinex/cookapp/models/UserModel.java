/*
 * User fields from the login response, named exactly as the JSON keys and null until parsed.
 */
package mobi.torrinex.cookapp.models;

import java.io.Serializable;

public class UserModel implements Serializable {
    public String emailAddress = null;
    public String firstName = null;
    public String lastName = null;
    public String deviceID = null;
    public String created_at = null;
}
