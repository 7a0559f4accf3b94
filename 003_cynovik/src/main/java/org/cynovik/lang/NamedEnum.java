/*
 * Abstract UEnum that also implements NameDisplayable, leaving displayName to each concrete
 * subclass.
 */
package org.cynovik.lang;

public abstract class NamedEnum extends UEnum implements NameDisplayable{

	public NamedEnum(Comparable typeName_) {
		super(typeName_);
	}
	
	/* (非 Javadoc)
	 * @see org.cynovik.lang.NameDisplayable#displayName()
	 */
	abstract public String displayName();
}
