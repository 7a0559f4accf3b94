/*
 * Keeps the values of one Property in a LinkedHashMap keyed by each value's string, so entries
 * keep insertion order and repeated strings collapse to one. checkValue matches each mutator to
 * the property's cardinality: setValue and getValue need one that forbids multiple values, while
 * the array addValue and removeValue need one that permits them. For ELIST cardinality, an
 * empty-string value stands alone, and adding a non-empty value drops it. Every mutator resets the
 * cached hash.
 */
package org.cynovik.sgf;

import java.util.LinkedHashMap;

import org.cynovik.lang.ArgumentChecker;

public class PropertyValue
{
	private final Property property_;
	private final LinkedHashMap<String, Value> valueMap_;
	private int hashCode_;

	PropertyValue(final Property property)
	{
		ArgumentChecker.throwIfNull(property);

		this.property_ = property;
		this.valueMap_ = new LinkedHashMap<String, Value>(1);
		this.hashCode_ = 0;
	}

	public void setValue(final Value value)
	{
		checkValue(value, false);

		valueMap_.clear();
		valueMap_.put(value.getString(), value);

		hashCode_ = 0;
	}

	/**
	 * Returns how many new keys were stored; keys already present are skipped. For example, map
	 * {a} with [a,b,b] stores only b and returns 1. For ELIST, an empty first element replaces
	 * everything, ignores the rest and returns 1.
	 */
	public int addValue(final Value[] values)
	{
		checkValue(values, true);

		hashCode_ = 0;
		if(property_.sgfId().cardinalityType().equals(CardinalityType.ELIST) && values.length != 0)
		{
			if("".equals(values[0].getString()))
			{
				valueMap_.clear();
				valueMap_.put(values[0].getString(), new Value(values[0]));

				return 1;
			}
			else
			{
				valueMap_.remove("");
			}
		}

		int count = 0;
		for(int index = 0; index < values.length; ++index)
		{
			if(!valueMap_.containsKey(values[index].getString()))
			{
				valueMap_.put(values[index].getString(), new Value(values[index]));
				++count;
			}
		}

		return count;
	}

	/**
	 * Runs no cardinality check, and put replaces a Value stored under the same string while
	 * keeping its position in the order.
	 */
	public void addValue(final Value value)
	{
		ArgumentChecker.throwIfNull(value);

		hashCode_ = 0;
		if(property_.sgfId().cardinalityType().equals(CardinalityType.ELIST))
		{
			if("".equals(value.getString()))
			{
				valueMap_.clear();
			}

			valueMap_.remove("");
		}
		valueMap_.put(value.getString(), value);
	}

	public boolean removeValue(final Value value)
	{
		checkValue(value, true);

		hashCode_ = 0;
		return (valueMap_.remove(value.getString()) != null);
	}

	/**
	 * When the cardinality forbids multiple values, keeps only the earliest inserted value.
	 */
	public void singularizeIfNeeds()
	{
		if(1 < valueMap_.size() && !ValueType.permitsMultiValues(property_.sgfId().cardinalityType()))
		{
			final Value value = valueMap_.values().toArray(new Value[valueMap_.size()])[0];
			valueMap_.clear();
			valueMap_.put(value.getString(), value);

			hashCode_ = 0;
		}
	}

	public void clear()
	{
		hashCode_ = 0;
		valueMap_.clear();
	}

	/**
	 * A mismatch between the required mode and what the cardinality permits throws
	 * IllegalStateException.
	 */
	private void checkValue(final Object value, final boolean multi)
	{
		ArgumentChecker.throwIfNull(value);

		if(multi != ValueType.permitsMultiValues(property_.sgfId().cardinalityType()))
		{
			throw new IllegalStateException("type_.getCardinalityType() is :" + property_.sgfId().cardinalityType());
		}
	}

	public String getString()
	{
		return getValue().getString();
	}

	public String[] getStrings()
	{
		final String[] values = new String[valueMap_.size()];
		int index = 0;
		for(final Value value : valueMap_.values())
		{
			values[index] = value.getString();
			++index;
		}

		return values;
	}

	public boolean contains(final String rawValue)
	{
		ArgumentChecker.throwIfNull(rawValue);

		return valueMap_.containsKey(rawValue);
	}

	public Value getValue()
	{
		checkValue(this, false);

		// On an empty map, next() throws NoSuchElementException.
		return new Value(valueMap_.values().iterator().next());
	}

	public Value[] getValues()
	{
		final Value[] values = new Value[valueMap_.size()];
		int index = 0;
		for(final Value value : valueMap_.values())
		{
			values[index] = new Value(value);
			++index;
		}

		return values;
	}

	public int size()
	{
		return valueMap_.size();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(obj == this)
		{
			return true;
		}

		if(obj == null || !obj.getClass().equals(getClass()))
		{
			return false;
		}

		final PropertyValue v = (PropertyValue)obj;
		// Only the stored values are compared, not the property.
		return valueMap_.equals(v.valueMap_);
	}
	
	@Override
	public int hashCode()
	{
		if(hashCode_ == 0)
		{
			for(final Value value : valueMap_.values())
			{
				hashCode_ += hashCode_ * value.hashCode();
			}
		}

		return hashCode_;
	}

	@Override
	public String toString()
	{
		if(valueMap_.isEmpty())
		{
			return "<<EMPTY>>";
		}

		final StringBuilder stringBuilder = new StringBuilder();
		for(final Value value : valueMap_.values())
		{
			stringBuilder.append('[').append(value.getString()).append(']');
		}

		return stringBuilder.toString();
	}
}
