/*
 * Holds one product offer as plain public fields: price, SKU, type, content provider, the purchase
 * references of the users it was bought for, and a nested product list. morphObject fills this
 * object from a nested ProductObject. The nested classes are non-static inner classes, so creating
 * one needs an enclosing ProductsAvailableModelClass instance.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsAvailableModelClass implements Serializable{
    public String href;
    public String name;
    public String description;
    public float price;
    public String sku;
    public String type;
    public ListOfPurchaseRef forUsers;
    public MyProductModel products;
    public ContentProviderClass contentProvider;
    public class ContentProviderClass implements Serializable{
        public String href;
        public String brandedLogoUrl;
        public String name;
        public String section="";

    }
    public class PurchaseRef implements Serializable{
        public String purchaseHref;
        public User user;
    }
    public class ListOfPurchaseRef implements Serializable{
        public ArrayList<PurchaseRef> items;
    }
    public class MyProductModel implements Serializable{
        public ArrayList<ProductObject> items;
        public  int count;
    }
    public class ProductObject implements Serializable
    {
        public String name;
        public String description;
        public float price;
        public String sku;
        public PathSkillsItem path;
        public ContentProviderClass contentProvider;

        public ListOfPurchaseRef forUsers;
        public MyProductModel products;
    }
    /**
     * Copies name, description, price, sku, provider, product list and purchase refs from obj,
     * while href, type and obj.path stay out of it. Each new object built just before an
     * assignment is replaced right away by obj's reference, so this object ends up sharing obj's
     * nested objects, and null wherever obj's are null. Changes made through either object are
     * seen by both.
     */
    public void morphObject(ProductObject obj){
        forUsers=new ListOfPurchaseRef();
        forUsers=obj.forUsers;

        name=obj.name;
        description=obj.description;
        price=obj.price;
        sku=obj.sku;
        contentProvider=new ContentProviderClass();
        contentProvider=obj.contentProvider;
        products =new MyProductModel();
        products=obj.products;
    }


    public void setName(String name) {
        this.name = name;
    }
}
