package com.aldevan.phonix.util;

/**
 * registerInterface must be called before run, or the first tick throws. Ticks report elapsed
 * seconds 1 to 31.
 */
public class DelayTimer implements Runnable {

	private long time = 0;
	private TimerCallbackInterface mCallBackInterface = null;

	public interface TimerCallbackInterface {
		public void updateTime(long time);
	}

	/**
	 * register the interface that receives the time updates
	 * 
	 * @param mCallBackInterface
	 *            or TimerCallbackInterface
	 */
	public void registerInterface(TimerCallbackInterface mCallBackInterface) {
		this.mCallBackInterface = mCallBackInterface;
	}

	@Override
	public void run() {
		try {
			// this will call every second until 31 seconds have passed
			while (this.time != 31) {
				// The callback runs on this thread, not the UI thread. An interrupt ends the loop
				// silently. Because time is never reset, a second run on the same instance does
				// nothing.
				Thread.sleep(1000L);
				time++;
				this.mCallBackInterface.updateTime(time);
			}

		} catch (InterruptedException e) {
		}
	}
}
