package co.evmetec.ravkavlib.core.rav_kav_objects;

import java.util.ArrayList;

/**
 * The counters record: one value per contract, in contract order.
 */
public class RavKavCounter extends RavKavObject {
	private final ArrayList<Integer> counters = new ArrayList<>();

	public RavKavCounter(int id) {
		super(id);
	}

	public void clearCounters() {
		counters.clear();
	}

	public void addCounter(int value) {
		counters.add(value);
	}

	/**
	 * contractNumber is 1-based; a number with no counter gives 0.
	 */
	public int getCounterFor(int contractNumber) {
		if (contractNumber < 1 || contractNumber > counters.size()) {
			return 0;
		}
		return counters.get(contractNumber - 1);
	}
}
