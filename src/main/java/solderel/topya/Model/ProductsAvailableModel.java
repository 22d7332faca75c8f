/*
 * One page of available products with their total count and paging object.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class ProductsAvailableModel  implements Serializable{

 public int count;
 public ArrayList<ProductsAvailableModelClass> items;
 public NextPageObject page;

}
