/*
 * Receives the outcome of fetching planned prices: the task in this package passes the parsed
 * positions on success and null on failure.
 */
package com.bellebex.kwitki.budgets;

import java.util.List;

public interface GetRealisationPriceAsPlannedListener {

	public void onGetRealisationPriceAsPlannedFinished(boolean isSuccessful, List<BLPosition> list);
	
}
