/*
 * Builds UComboProvider instances for enum-like types, each pairing a display label with an id
 * string.
 */
package org.cynovik.swt;

import org.cynovik.lang.NamedEnum;
import org.cynovik.lang.UEnum;
import org.cynovik.sgf.type.TypedString;

public class UComboProviderFactory {
	
	public static <E extends UEnum> UComboProvider<E> createForUEnum() {
		return new UComboProvider<E>() {			
			public String getString(E item) {
				// NamedEnum items show displayName, but their id stays typeName.
				if (item instanceof NamedEnum) {
					return ((NamedEnum) item).displayName();
				} else {
					return item.typeName();
				}
			}
			
			public String getId(E item) {
				return item.typeName();
			}
		};
	}
	
	public static <E extends Enum<E>> UComboProvider<E> createForEnum() {
		return new UComboProvider<E>() {			
			public String getString(E item) {
				// The label comes from toString and the id from name(), so overriding toString
				// changes only the label.
				return item.toString();
			}
			
			public String getId(E item) {
				return item.name();
			}
		};
	}
	
	public static <E extends Enum<E> & TypedString<E>> UComboProvider<E> createForSgfEnum() {
		return new UComboProvider<E>() {			
			public String getString(E item) {
				return item.toString();
			}
			
			public String getId(E item) {
				// The id comes from TypedString.getString and the label from toString.
				return item.getString();
			}
		};
	}
	
}
