/*
 * Filter option whose toString returns its name, so rendering it as text shows the name rather
 * than the value.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class FilterItem implements Serializable {

    public String value;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
