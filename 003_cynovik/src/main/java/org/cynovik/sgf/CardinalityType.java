package org.cynovik.sgf;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.lang.UEnum;

/**
 * SGF cardinality identifier
 */
public final class CardinalityType extends UEnum
{
   /** Property has single value */
   public static final CardinalityType SINGLE = new CardinalityType("single");
   /** Property may have list of values */
   public static final CardinalityType LIST = new CardinalityType("list");
   /**
    * Values may be an empty list. PropertyValue treats a leading empty string on such a property
    * as "no values" and clears the rest.
    */
   public static final CardinalityType ELIST = new CardinalityType("elist");
   
   /** Find an enum from given id */
   public static CardinalityType get(String id)
   {
      if (id == null) throw new NullArgumentException();      
      // find gives null for an unknown id. It is turned into an exception here, so callers never
      // get null back.
      CardinalityType ret = (CardinalityType) find(CardinalityType.class, id);      
      if (ret == null) throw new IllegalArgumentException(id + " not found.");
      return ret;
   }
   
   private CardinalityType(String typeName)
   {
      super(typeName);
   }
}
