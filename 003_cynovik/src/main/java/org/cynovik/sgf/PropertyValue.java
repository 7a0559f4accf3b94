package org.cynovik.sgf;

import java.util.LinkedHashMap;

import org.cynovik.util.ArgumentChecker;

/**
 * This object contains value of SGF property.
 */
public class PropertyValue
{
   /**
    * Only Property creates this. The back reference lets cardinality always follow the owner's
    * current sgfId.
    */
   PropertyValue(Property property)
   {
      ArgumentChecker.throwIfNull(property);
      property_ = property;
      
      // Set initial capacity to 1
      valueMap_ = new LinkedHashMap<String, Value>(1);
   }

   /**
    * Set (replace) value of property.
    * If property does not permits multi values, 
    * simply replace existing value by given one.
    * @throws IllegalStateException if property isn't singular type.
    * @throws NullArgumentException if value is null
    */
   public void setValue(Value value)
   {
      // Single-valued properties only. The map always ends with exactly one entry.
      checkValue(value, false);
      valueMap_.clear();
      valueMap_.put(value.getString(), value); 
   }
   
   /**
    * Add value. For singular property, this method throws exception.
    * If given value array has same value, 
    * Ignores it only 1 is added only.
    * @return count of added values.
    * @throws IllegalStateException if property is singular type.
    * @throws NullArgumentException if values is null
    */
   public int addValue(Value[] values)
   {
      // Multi-valued properties only; a single-valued property throws IllegalStateException.
      checkValue(values, true);
      
      // If property is elist type,
      // and first given value is empty,
      // remove all existing values.
      if (property_.sgfId().cardinalityType().equals(CardinalityType.ELIST))
      {
         if (values.length != 0)
         {
            // A leading empty string means an empty list. Everything is cleared, later array
            // entries are ignored, and 1 is returned.
            if ("".equals(values[0].getString()))
            {
               valueMap_.clear();
               valueMap_.put(values[0].getString(), new Value(values[0]));
               return 1;
            }
            else valueMap_.remove(""); // remove empty value at last
         }
      }
      
      int count = 0;
      for (int i = 0; i < values.length; ++i)
      {
         // Strings already present, or repeated in the array, are skipped and not counted. For
         // example, existing {a} plus [a,b,b] returns 1.
         if (!valueMap_.containsKey(values[i].getString()))
         {
            valueMap_.put(values[i].getString(), new Value(values[i]));
            ++count;
         }
      }
      return count;
   }
   
   /**
    * Add value. An existing value with the same string is replaced.
    * 
    * @throws NullArgumentException if value is null
    */
   public void addValue(Value value)
   {
      // Unlike the other mutators, no cardinality check is made. Property's constructors use this
      // path for single-valued ids too.
      ArgumentChecker.throwIfNull(value);
      
      if (property_.sgfId().cardinalityType().equals(CardinalityType.ELIST))
      {
         // An empty string on an elist wipes the list; a non-empty one only removes the empty
         // marker.
         if ("".equals(value.getString()))
         {
            valueMap_.clear();
         }
         // Remove empty value
         valueMap_.remove("");
      }
      // The Value is stored by reference. An existing key keeps its original position in the
      // LinkedHashMap.
      valueMap_.put(value.getString(), value);
   }

   /**
    * Remove value if value contains.
    * Do nothing if property does not contain event value.
    * @throws IllegalStateException if property is singular type
    * @throws NullArgumentException if value is null
    * @return if remove event occurred return true
    */
   public boolean removeValue(Value value)
   {
      checkValue(value, true);
      if (valueMap_.remove(value.getString()) != null) return true;
      return false;
   }

   /** Check size of valueMap_ and singularize */
   public void singularizeIfNeeds()
   {
      // Keeps the first inserted value and drops the rest.
      if (1 < valueMap_.size() && !ValueType.permitsMultiValues(property_.sgfId().cardinalityType()))
      {
         Value value = valueMap_.values().toArray(new Value[valueMap_.size()])[0];
         valueMap_.clear();
         valueMap_.put(value.getString(), value);
      }
   }
   
   /** Clear all value list */
   public void clear()
   {
      valueMap_.clear();
   }
   
   /**
    * Throws if value is null or if the property's cardinality
    * does not match the expected multi-value permission.
    */
   private void checkValue(Object value, boolean multi)
   {
      ArgumentChecker.throwIfNull(value);
      // Throws both when a list method is used on a single type and when a single method is used
      // on a list type.
      if (multi != ValueType.permitsMultiValues(property_.sgfId().cardinalityType()))
      {
         throw new IllegalStateException(
            "type_.getCardinalityType() is :" + property_.sgfId().cardinalityType()
         );
      }
   }

   /**
    * Returns the value string of property if property is single-value property.
    * 
    * @throws IllegalStateException
    *            If property is list-type.
    */
   public String getString()
   {
      return getValue().getString();
   }

   /**
    * Returns copied string array which is included in value.
    * If property is single-value property, returns string array of length 1.
    */
   public String[] getStrings()
   {
      String[] ret = new String[valueMap_.size()];
      int index = 0;
      for (Value value : valueMap_.values())
      {
         ret[index] = value.getString();
         ++index;
      }
      return ret;
   }

   /*********************************************************************
    * Returns true if there is a value that has string as its value/
    * @param string must not be null
    * @throws NullArgumentException if string is null
    ********************************************************************/
   public boolean contains(String string)
   {
      ArgumentChecker.throwIfNull(string);
      return valueMap_.containsKey(string);
   }

   /**
    * Returns reference of value if property is single-value property.
    * 
    * @throws IllegalStateException
    *            If property is list-type.
    */
   public Value getValue()
   {
      // this is passed only to satisfy the null check. An empty map makes next() throw
      // NoSuchElementException.
      checkValue(this, false);
      return valueMap_.values().iterator().next();
   }
   
   public Value[] getValues()
   {
      return valueMap_.values().toArray(new Value[valueMap_.size()]);
   }
   
   public int size()
   {
      return valueMap_.size();
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if (obj == this) return true;
      else if (obj == null) return false;
      else if (!obj.getClass().equals(getClass())) return false;
      PropertyValue target = (PropertyValue)obj;
     
      // Map equality ignores order, so the same values added in a different order compare equal.
      return valueMap_.equals(target.valueMap_);
   }
   
   @Override
   public int hashCode()
   {
      return valueMap_.hashCode();
   }
   
   @Override
   public String toString()
   {
      // Marker used only in this informational string.
      if (valueMap_.isEmpty()) return "<<EMPTY>>";
      StringBuilder sb = new StringBuilder();
      for (Value value : valueMap_.values())
      {
         sb.append('[').append(value.getString()).append(']');
      }
      return sb.toString();
   }
   
   private final Property property_;
   private final LinkedHashMap<String, Value> valueMap_;
}
