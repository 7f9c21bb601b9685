/*
 * Common fields of every API response. status starts at 400 and complete at false, and they keep
 * those values unless the parsed JSON sets them.
 */
package mobi.torrinex.cookapp.models;

import java.io.Serializable;

public class BaseResponseModel implements Serializable {
    boolean complete;
    public int status = 400;
    public Object message = null;

    public boolean isComplete() {
        return  complete;
    }
}
