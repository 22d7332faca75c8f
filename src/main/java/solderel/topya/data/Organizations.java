/*
 * List of organization references, each holding a name, a type and an href in private fields.
 */
package solderel.topya.data;

import java.util.ArrayList;

import solderel.topya.utils.OrganizationType;

public class Organizations
{
   public ArrayList<OrganizationRef> items;

   public class OrganizationRef
   {
      private String name;
      private OrganizationType type;
      private String href;
   }
}
