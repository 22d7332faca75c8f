/*
 * Pagination link holding the next page's href and an item count.
 */
package solderel.topya.data;

import java.io.Serializable;

public class NextPageObject implements Serializable {
	public String nextHref;
	public int count;
}
