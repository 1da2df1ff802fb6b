/*
 * Callback with no arguments, run when a GoogleSignInManager request fails.
 */
package jp.co.obnonix.seven.fine;

interface FailEvent
{
	void event();
}
