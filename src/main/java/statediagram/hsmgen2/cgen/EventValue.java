package statediagram.hsmgen2.cgen;

import codegen.Configuration;
import statediagram.hsmgen2.gentools.Hamming;

/**
 * Numbers the C event constants. They start from EventFirstValue, or are Hamming codes when
 * UseHammingCodesForEvents is set (one more code for the NO_MSG event).
 */
public class EventValue {

	private final int firstValue;
	private Hamming hamming = null;
	private int counter = 0;

	public EventValue(int numberOfEvents) {
		Configuration cfg = Configuration.getInstance();
		firstValue = Integer.parseInt(cfg.getPropertyObject().getProperty("EventFirstValue"));
		if (cfg.getUseHammingCodesForEvents())
			hamming = new Hamming(numberOfEvents + 1, cfg.getHammingDistance());
	}

	private int getValue(int index) {
		if (hamming == null)
			return firstValue + index;
		try {
			return hamming.getCode(index);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public int getFirstAndResetCounter() {
		counter = 1;
		return getValue(0);
	}

	public int getNext() {
		return getValue(counter++);
	}
}
