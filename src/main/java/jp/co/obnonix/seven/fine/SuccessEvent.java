/*
 * Callback that receives a message string when an operation succeeds.
 */
package jp.co.obnonix.seven.fine;

interface SuccessEvent {

	void event(String message);
}
