package solderel.topya.data;

import java.util.ArrayList;

/**
 * The team ref fields are package-private, so they are visible only within solderel.topya.data.
 */
public class Teams
{
   public ArrayList<OrganizationTeamRef> items;

   public class OrganizationTeamRef
   {
      String name;
      String href;
   }
}
