package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.ArgumentChecker;

/**
 * This object means SGFNode element. A SGF node may have
 * one or more properties.
 */
public class Node
{
   /**
    * Construct a Node which has a move Property identifyed by given SgfColor and SgfPoint.
    * @return Node object
    * @throws NullArgumentException if color or point is null.
    */
   public static Node makeMoveNode(SgfColor color, SgfPoint point)
   {
      ArgumentChecker.throwIfNull(color, point);
      // The color picks the move property type. No isValid check is made here, unlike addProperty
      // and Node(Property).
      Property property = color.moveType().makeProperty(point);
      Node node = new Node();
      // The new property is stored directly, with no copy, since nothing else holds it.
      node.properties_.add(property);
      return node;
   }

   /**
    * Constructor
    */
   public Node()
   {
      properties_ = new ArrayList<Property>();
      openUtr_ = "";
      closeUtr_ = "";
   }
   
   /** Copy constructor */
   public Node(Node src)
   {
      if (src == null) throw new NullArgumentException();
      
      properties_ = new ArrayList<Property>();
      for (Property p : src.properties_)
      {
         // Each property is copied, so changes on either node do not reach the other.
         properties_.add(new Property(p));
      }
      openUtr_ = src.openUtr_;
      closeUtr_ = src.closeUtr_;      
   }
   
   /**
    * Constructs a Node which has given Property as content.
    * If property arg is null, simply constructs
    * a Node which has no content.
    * 
    * @throws IllegalArgumentException If property is not null and invalid.
    */
   public Node(Property property)
   {
      this();
      if (property != null)
      {
         // Validation comes before storing, so an invalid property throws and nothing is added.
         if (!property.isValid())
         {
            throw new IllegalArgumentException("A property must be valid.");
         }
         // A copy is stored, so later changes to the argument do not affect this node.
         properties_.add(new Property(property));
      }
   }
   
   /**
    * Add a property.
    * If same id property exists, 
    * this method replaces existing property by given one.
    * @param property Must be valid.
    * @throws NullArgumentException property is null.
    * @throws IllegalArgumentException if property is invalid.
    */
   public void addProperty(Property property)
   {
      if (property == null)
      {
         throw new NullArgumentException();
      }
      if (!property.isValid())
      {
         throw new IllegalArgumentException(
            "A property must be valid. property = " + property);
      }
      
      // At most one property per id. A match is replaced in place, keeping its position; otherwise
      // the property is appended.
      for (int i = 0; i < properties_.size(); ++i)
      {
         Property p = properties_.get(i);
         // Matching is by getId, not getEntireId, so properties whose entire ids differ but share
         // an id replace each other.
         if (p.getId().equals(property.getId()))
         {
            properties_.set(i, new Property(property));
            return;
         }
      }
      properties_.add(new Property(property));
   }
   
   /**
    * Remove a property. Returns removed property.
    * If property identified by id does not exist,
    * simply return null.
    */
   public Property removeProperty(String id)
   {
      ArgumentChecker.throwIfNull(id);
      // Only the first match is removed. The stored instance itself is returned, not a copy.
      for (Iterator<Property> iterator = properties_.iterator(); iterator.hasNext();)
      {
         Property property = iterator.next(); 
         if (property.getId().equals(id))
         {
            iterator.remove();
            return property;
         }
      }
      return null;
   }

   /** Clear properties */
   public void clearProperty()
   {
      properties_.clear();
   }
   
   /**
    * Returns true if a property that has given SgfId in node.
    * @throws NullArgumentException if type is null.
    */
   public boolean contains(SgfId type)
   {
      ArgumentChecker.throwIfNull(type);
      for (Property prop : properties_)
      {
         // Compares SgfId, while removeProperty compares id strings.
         if (prop.sgfId().equals(type)) return true;
      }
      return false;
   }
   
   /** Return copy of property which id equals to argument, or null */
   public Property getProperty(String id)
   {
      ArgumentChecker.throwIfNull(id);
      return getProperty(SgfId.find(id));
   }
   
   /**
    * Returns copy of property which has given SgfId type. Or null.
    * @throws NullArgumentException if id is null;
    */
   public Property getProperty(SgfId id)
   {
      ArgumentChecker.throwIfNull(id);
      for (Property property : properties_)
      {
         if (property.sgfId().equals(id))
         {
            // A copy is returned. Edit it and pass it to addProperty to change the node.
            return new Property(property);
         }
      }
      return null;
   }
   
   /**
    * Return array of copied properties.
    * If this Node has no Property, just returns zero length array.
    */
   public Property[] getProperties()
   {
      Property[] ret = new Property[properties_.size()];
      for (int i = 0; i < properties_.size(); ++i)
      {
         ret[i] = new Property(properties_.get(i));
      }
      return ret;
   }
   
   /** Return unmodifiable set of the SgfIds of the properties in this node. */
   public Set<SgfId> getPropertyIds()
   {
      // Built fresh on each call, so later property changes are not reflected.
      Set<SgfId> idSet = new HashSet<SgfId>(properties_.size());
      for (Property property : properties_)
      {
         idSet.add(property.sgfId());
      }
      return Collections.unmodifiableSet(idSet);
   }

   /**
    * Returns true if there is a property that has given PropertyType
    * @throws NullArgumentException if propertyType is null.
    */
   public boolean contains(PropertyType propertyType)
   {
      ArgumentChecker.throwIfNull(propertyType);
      for (Property prop : properties_)
      {
         // True if any property's SgfId belongs to the given type.
         if (prop.sgfId().propertyType().equals(propertyType)) return true;
      }
      return false;
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setOpenUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      openUtr_ = value;
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setCloseUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      closeUtr_ = value;
   }
   
   public String getOpenUtr()
   {
      return openUtr_;
   }
   
   public String getCloseUtr()
   {
      return closeUtr_;
   }
   
   private final ArrayList<Property> properties_;
   private String openUtr_;
   private String closeUtr_;
}
