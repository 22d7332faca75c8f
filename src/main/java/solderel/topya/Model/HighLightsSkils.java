/*
 * One page of skill highlights plus the filters applied, where filters.values.path is a list of
 * key/value pairs; isFromReel is an extra flag carried with the page.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.data.NextPageObject;

public class HighLightsSkils implements Serializable{

    public NextPageObject page;
    public ArrayList<HighLightsSkilsData> items;
    public FilterClass filters;
    public boolean isFromReel;


    public class FilterClass  implements Serializable{

        public ValuesClass values;

    }
    public class ValuesClass  implements Serializable{

        public ArrayList<PathItemClass> path;

    }

    public class PathItemClass implements Serializable{

        public String key;
        public String value;
    }
}
