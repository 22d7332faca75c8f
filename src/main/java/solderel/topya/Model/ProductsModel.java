/*
 * Holds one page of products: the items, a next-page reference and a count. Each item carries its
 * status, availability, a purchase status typed as Object, a path with tags, provider and overview
 * video, the player, and skills.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;
import solderel.topya.data.VideoClass;

public class ProductsModel implements Serializable{
    public ArrayList<ProductsModelClass> items;
    public NextPageObject page;
    public  int count;

    public class ProductsModelClass implements Serializable{
        public String status;
        public String name;
        public String href;
        public String availability;
        public Object purchaseStatus;
        public PathItem path;
        public User player;
        public ArrayList<SkillProductClass> skill;


        public class PathItem implements Serializable{
            public String href;
            public String name;
            public ArrayList<String>tags;
            public ProductsAvailableModelClass.ContentProviderClass contentProvider;
            public VideoClass overviewVideo;
        }
        /**
         * Private, so only code inside ProductsModel can name the element type of skill.
         */
        private class SkillProductClass implements Serializable{
            public int count;
        }
    }
}
