/*
 * List of home banners, each with a description, an item type and a link that holds a destination
 * href, thumbnails and a name.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.ThumbnailsClass;

public class HomeBannerModel implements Serializable{

    public ArrayList<HomeBannerClass> items;
    public int count;



    public class HomeBannerClass implements Serializable {
        public LinkObject link;
        public String description;
        public String itemType;


        public class  LinkObject implements Serializable {

            public String destinationHref;
            public ArrayList<ThumbnailsClass> thumbnails;
            public String name;


            /**
             * Returns the last '/'-separated segment of destinationHref, so "/teams/15" gives
             * "15", or an empty string when it is null.
             */
            public String getTeamId(){

                String imgName = "";

                if(destinationHref != null){

                    String[] part = destinationHref.split("/");
                    imgName = part[part.length - 1];
                }


                return imgName;
            }
        }
    }
}
