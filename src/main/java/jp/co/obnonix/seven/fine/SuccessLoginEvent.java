/*
 * Callback that receives a message string when a login completes.
 */
package jp.co.obnonix.seven.fine;

interface SuccessLoginEvent {

	/*
	 * ログイン完了通知
	 */
	void event(String message);
}
