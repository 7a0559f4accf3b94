package org.cynovik.sgf;

import org.cynovik.util.ArgumentChecker;

/**
 * A Array of this object contains SGFProperty, (proplist) element.
 * This class means (property) element of SGF.
 * 
 * A property list consists of one or more properties.
 * Each property occurs only once (per node).
 * Each property has only one SGF property identifier but one or more property values.
 * Most properties have single property value. For some properties, values can be
 * compound elements, a list of values or even a list of compound values.
 */
public final class Property
{
   /** Empty Property, invalid. */
   public Property()
   {
      entireId_ = "";
      // With no id, isValid reports this property as invalid.
      sgfId_ = SgfId.find("");
      propertyValue_ = new PropertyValue(this);
      // Zero means "not computed yet"; hashCode fills it in lazily.
      hashCode_ = 0;
      openUtr_ = "";
      closeUtr_ = "";
   }

   /** Copy constructor */
   public Property(Property src)
   {
      ArgumentChecker.throwIfNull(src);
      entireId_ = src.entireId_;
      sgfId_ = src.sgfId_;
      propertyValue_ = new PropertyValue(this);
      // Cardinality decides how values are copied. List types copy every value; others copy the
      // single value.
      if (ValueType.permitsMultiValues(sgfId_.cardinalityType()))
      {
         // addValue(Value[]) makes new Value objects. The single-value path below stores src's
         // Value instance itself.
         propertyValue_.addValue(src.propertyValue_.getValues());
      }
      else
      {
         propertyValue_.addValue(src.propertyValue_.getValue());
      }
      openUtr_ = src.openUtr_;
      closeUtr_ = src.closeUtr_;
      // The cached hash carries over, because every field it covers is equal.
      hashCode_ = src.hashCode_;
   }
   
   /**
    * @throws NullArgumentException if type or string is null.
    */
   public Property(SgfId type, String string)
   {
      // The id string is not checked with Sgfs here, unlike the String constructor.
      ArgumentChecker.throwIfNull(type, string);
      entireId_ = type.id();
      sgfId_ = type;
      propertyValue_ = new PropertyValue(this);
      if (ValueType.permitsMultiValues(sgfId_.cardinalityType()))
      {
         propertyValue_.addValue(new Value(string));
      }
      else
      {
         propertyValue_.setValue(new Value(string));
      }
      openUtr_ = "";
      closeUtr_ = "";
      hashCode_ = 0;
   }
   
   /************************************************************************************
    * Constructor
    * @param entireId must be constructed with capital alphabets with optional numbers
    * @param value must not be null
    * @throws NullArgumentException if entireId or value is null
    * @throws IllegalArgumentException if bad entireId
    ***********************************************************************************/
   public Property(String entireId, String value)
   {
      ArgumentChecker.throwIfNull(entireId, value);
      if (!Sgfs.isValidEntireId(entireId))
      {
         throw new IllegalArgumentException("Invalid entireId = "+ entireId);
      }
      entireId_ = entireId;
      // find receives the whole entireId, including any trailing numbers.
      sgfId_ = SgfId.find(entireId);
      propertyValue_ = new PropertyValue(this);
      if (ValueType.permitsMultiValues(sgfId_.cardinalityType()))
      {
         propertyValue_.addValue(new Value(value));
      }
      else
      {
         propertyValue_.setValue(new Value(value));
      }
      openUtr_ = "";
      closeUtr_ = "";
      hashCode_ = 0;
   }
   
   /** Set id removing existing entireId */
   public void setId(String id) 
   {
      // Accepts a plain id only. setEntireId also allows trailing numbers.
      if (!Sgfs.isValidId(id))
      {
         throw new IllegalArgumentException("Bad id = " + id);
      }
      entireId_ = id;
      sgfId_ = SgfId.find(id);
      // If the new id is single-valued, extra values are dropped and the first is kept.
      propertyValue_.singularizeIfNeeds();
      // sgfId is part of the hash, so the cache must be reset.
      hashCode_ = 0;
   }
   
   /** Set whole id */
   public void setEntireId(String entireId)
   {
      if (!Sgfs.isValidEntireId(entireId))
      {
         throw new IllegalArgumentException(
            "Bad entireId='" + entireId + "'"
         );
      }
      entireId_ = entireId;
      sgfId_ = SgfId.find(entireId);
      propertyValue_.singularizeIfNeeds();
      hashCode_ = 0;
   }
   
   /** Clear all data */
   public void clear()
   {
      entireId_ = "";
      sgfId_ = SgfId.find("");
      propertyValue_.clear();
      openUtr_ = "";
      closeUtr_ = "";
      hashCode_ = 0;
   }
   
   /** Return SGF property identifier */
   public String getId()
   {
      return sgfId_.id();
   }
   
   /** Return whole identifier, id with optional numbers and openUtc. */
   public String getEntireId()
   {
      return entireId_;
   }
   
   public SgfId sgfId()
   {
      return sgfId_;
   }
   
   public PropertyValue value()
   {
      return propertyValue_;
   }
   
   /** Property is invalid if entireId is bad or value type isn't satisfied. */
   public boolean isValid()
   {
      // Both checks must pass. An empty Property fails on its id.
      if (
         Sgfs.isValidEntireId(entireId_) &&
         ValueType.isVaild(sgfId_.cardinalityType(), propertyValue_.getValues())
      )
      {
         return true;
      }
      return false;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if (obj == this) return true;
      else if (obj == null) return false;
      else if (!obj.getClass().equals(getClass())) return false;
      
      Property target = (Property)obj;
      // sgfId is compared, not entireId, so properties differing only in entire id are equal.
      // hashCode also uses sgfId, keeping the two consistent.
      if (!sgfId_.equals(target.sgfId_)) return false;
      else if (!propertyValue_.equals(target.propertyValue_)) return false;
      
      if (!openUtr_.equals(target.openUtr_)) return false;
      if (!closeUtr_.equals(target.closeUtr_)) return false;
      
      return true;
   }
   
   @Override
   public int hashCode()
   {
      // Lazy cache. A hash that really comes out as 0 is recomputed on every call.
      if (hashCode_ == 0)
      {
         hashCode_ =
            sgfId_.hashCode() * 5 +
            propertyValue_.hashCode() * 7 +
            openUtr_.hashCode() * 11 +
            closeUtr_.hashCode() * 13;
      }
      return hashCode_;
   }

   /** Informational string */
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append(openUtr_);
      sb.append(entireId_);
      sb.append(propertyValue_);
      sb.append(closeUtr_);
      return sb.toString();
   }
   
   /** Return string for SGF storing */
   public String toSgf()
   {
      StringBuilder sb = new StringBuilder();
      sb.append(openUtr_);
      sb.append(entireId_);
      // Each value is written as its openUtr, then its escaped string in brackets. For example, id
      // AB with values aa and bb gives AB[aa][bb] between the property's own utr strings.
      for (Value value : propertyValue_.getValues())
      {
         sb.append(value.getOpenUtr());
         sb.append('[');
         sb.append(Sgfs.escapeForStore(value.getString()));
         sb.append(']');
      }
      sb.append(closeUtr_);
      return sb.toString();
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setOpenUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      openUtr_ = value;
      hashCode_ = 0;
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setCloseUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      closeUtr_ = value;
      hashCode_ = 0;
   }
   
   public String getOpenUtr()
   {
      return openUtr_;
   }
   
   public String getCloseUtr()
   {
      return closeUtr_;
   }
   
   /**
    * Returns false if id is not equals to this one.
    * @throws NullArgumentException if id or string is null.
    */
   public boolean contains(SgfId sgfId, String string)
   {
      ArgumentChecker.throwIfNull(sgfId, string);
      // A different id returns false without looking at the values.
      if (!sgfId.equals(sgfId_)) return false;
      return propertyValue_.contains(string);
   }
   
   private String entireId_;
   private SgfId sgfId_;
   private final PropertyValue propertyValue_;
   private int hashCode_;
   private String openUtr_;
   private String closeUtr_;
}
