/*
 * Page of high fives with a total count kept as a string and a link to the next page.
 */
package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;

public class HighFivesClass implements Serializable {
	public ArrayList<HighFiveData> items;
	public String count;
	public NextPageObject page;
	public void setCount(String cnt) {
		count = cnt;
	}
	/**
	 * Parses count as an int, falling back to a double for decimal text: "12" gives 12, "12.0"
	 * gives 12, "3.9" truncates to 3. A null or non-numeric count makes the fallback throw to the
	 * caller.
	 */
	public int getCountInt(){
		int number;
		try {
			number = Integer.parseInt(count);
		}
		catch (Exception e ) {
			number = (int) Double.parseDouble(count);
		}
		return number;
	}
}
