/*
 * Login response that adds a token and the user. Both stay null until filled from JSON.
 */
package mobi.torrinex.cookapp.models;

public class LoginResponseModel extends BaseResponseModel {
    public String token = null;
    public UserModel user = null;
}
