/*
 * One recipe step: its text and a num, which MethodFragment displays plus one.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MethodModel implements Serializable {
    @SerializedName("text")
    String mText;

    @SerializedName("num")
    int mNum;

    public String getText() {
        return mText;
    }

    public int getNum() {
        return mNum;
    }
}
