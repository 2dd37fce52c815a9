package com.aldevan.phonix.util;

/**
 * This is a callback that receives the number entered on the dial pad.
 */
public interface DailPadNumber {

	/**
	 * Interface method <function>
	 * to pass data or number through dialPad to other view.
	 * @param PhoneNumber
	 */	
	public void dialPadNumber(String PhoneNumber);
}
