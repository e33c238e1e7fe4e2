/*
 * Combines any number of file filters into one. In match-any mode it accepts as soon as one member
 * accepts; otherwise it requires every member to accept. Members are checked in the order they
 * were added, and checking stops at the first result that decides the outcome.
 */
package modelobjects.util;

import java.util.ArrayList;

public class CompoundFileAdapterFilter implements FileAdapterFilter {
   private boolean matchAny;
   private String description;
   
   private ArrayList filters;
   
   public CompoundFileAdapterFilter(boolean matchAny,String description) {
      this.matchAny=matchAny;
      this.description=description;
      filters=new ArrayList();
   }
   
   public void addFilter(FileAdapterFilter filter) {
      filters.add(filter);
   }
   
   public void removeFilter(FileAdapterFilter filter) {
      filters.remove(filter);
   }
   
   public boolean accept(FileAdapter fileAdapter) {
      int numFilters=filters.size();
      
      for (int i=0;i<numFilters;i++) {
         FileAdapterFilter filter=(FileAdapterFilter)filters.get(i);
         boolean accepted=filter.accept(fileAdapter);
         
         if (matchAny && accepted)
            return true;
         
         if (!matchAny && !accepted)
            return false;
      }
      
      // With no filters, both modes reject. Otherwise, reaching this point in all-must-match mode
      // means every filter accepted, while in match-any mode it means none did.
      if (numFilters>0 && !matchAny)
         return true;
      else
         return false;
   }

   public String getDescription() {
      return description;
   }
}
