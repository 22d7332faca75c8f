/*
 * View counter holding its count as a string, as in HighFivesClass.
 */
package solderel.topya.data;

import java.io.Serializable;

public class ViewsClass implements Serializable {
	public String count;

	public void setCount(String cnt) {
		count = cnt;
	}
	/**
	 * "40" gives 40, "40.0" gives 40 through the double fallback, and null or non-numeric text
	 * throws.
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
