package statediagram.simulator2;

/**
 * class for timers in the simulation
 */
public class TimerSimulation  {
	
	private boolean isCyclic = false;					
	private TimerStatus running = TimerStatus.TimerOff;
	private int timeout_ms;		// timeout in ms
	private String eventName = null;
	
	// internal to the simulation
	private long timerTicks = 0;

	/**
	 * Timeouts are converted to ticks by integer division. For example, 25 ms gives 2 ticks and
	 * fires on the 2nd checkTimeout() call.
	 */
	public static int TIMER_RESULTION = 10;		// ms per tick, one tick per checkTimeout() call
		
	TimerSimulation(int timeout_ms, String event) {
		this.timeout_ms = timeout_ms;
		eventName = event;
	}
	
	public static enum TimerStatus { TimerOn, TimerOff, TimerPause};
	
	public void startCyclic() {
		isCyclic = true;
		start();
	}
	public void startOnce() {
		isCyclic = false;
		start();
	}
	
	/**
	 * Remaining ticks are left unchanged, so the new value applies from the next start or cyclic
	 * restart.
	 */
	public void setTimeout(int timeout_ms) {
		this.timeout_ms = timeout_ms;			// set configured timout (no ticks necessary)
	}
	
	public int getTimeout() {
		return timeout_ms;
	}
	
	/**
	 * Both the configured timeout and the remaining ticks grow. For example, 35 ms adds 3 ticks,
	 * and the 5 ms below the resolution is dropped.
	 */
	public void incrementTimeout(int value_ms)
	{
		timeout_ms += value_ms;
		timerTicks += value_ms / TIMER_RESULTION;
	}
	
	/**
	 * Both values are clamped at 0. A timer left with 0 ticks fires on the next check.
	 */
	public void decrementTimeout(int value_ms) {
		timeout_ms -= value_ms;
		if (timeout_ms <= 0) {
			timeout_ms = 0;
		}
	
		timerTicks -= value_ms / TIMER_RESULTION;
		
		if (timerTicks < 0) {
			timerTicks = 0;
		}
	}
	
	/**
	 * The remaining ticks are kept, but resume() only accepts TimerPause, so a stopped timer needs
	 * a new start.
	 */
	public void stop() {
		running = TimerStatus.TimerOff;		// immediate stop without later restart
	}
	
	/**
	 * Ticks are not reset, so a paused timer continues from its remaining count after resume().
	 */
	public boolean pause() {
		if (running == TimerStatus.TimerOn) {
			running = TimerStatus.TimerPause;
			return true;
		}
		return false;
	}
	
	public boolean resume() {
		if (running == TimerStatus.TimerPause) {
			running = TimerStatus.TimerOn;
			return true;
		}
		return false;
	}
	
    private void start() {
        running = TimerStatus.TimerOn;		// running (otherwise not even started)
        timerTicks = timeout_ms / TIMER_RESULTION;		// number of ticks to wait
    }
    
    
	/**
	 * check if timerout reached.
	 * Each call counts down one tick of a running timer.
	 * 
	 * @return eventName for generating the Event. An empty string is returned if time is not elapsed
	 */
	public String checkTimeout() {
		String event = "";
		
	    if (running == TimerStatus.TimerOn) {	// only a running timer counts down
	    	timerTicks--;
	        // Using <= makes a timeout below one tick, which starts with 0 ticks, fire on the
	        // first call.
	        if (timerTicks <= 0) {		// timeout elapsed
	        	if (!isCyclic) {
	        		running = TimerStatus.TimerOff;	// stabilize status in case of an acyclic
	        	} else {
	        		// The restart reloads ticks from the current timeout_ms, so timeout changes
	        		// take effect from the next period.
	        		start();		// timer is restarted 
	        	}
	        	event = eventName;
	        }	        
	    }
	          
	    return event;
	}
        
}
