/*
 * Callback with no arguments, run when a GooglePlayGamesManager login, logout or revoke fails.
 */
package jp.co.obnonix.seven.fine;

interface FailLoginEvent
{
	void event();
}
