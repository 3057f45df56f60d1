/*
 * Sorts Vertical objects by ascending getVerticalOrder: orders 2 and 5 give -3, so 2 comes first.
 */
package com.ixvelia.alvavex.sort;

import com.ixvelia.alvavex.model.Vertical;

import java.util.Comparator;

public final class OrderComparator implements Comparator
{
	@Override
	public final int compare(final Object o1, final Object o2)
	{
		return ((Vertical) o1).getVerticalOrder() - ((Vertical) o2).getVerticalOrder();
	}
}
