/*
 * Cook, prep and total times as ints. Gson fills them by field name and leaves 0 for any missing
 * key.
 */
package mobi.torrinex.cookapp.models;

import java.io.Serializable;

public class TimeModel implements Serializable {
    int cook;
    int total;
    int prep;

    public int getCook() {
        return cook;
    }

    public int getPrep() {
        return prep;
    }

    public int getTotal() {
        return total;
    }
}
