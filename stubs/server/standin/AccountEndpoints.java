/*
 * Part of the stand-in server (see StandInServer): the Account endpoints. Placeholder until they are written.
 */
package standin;

class AccountEndpoints {

	static void install(StandInServer s) {
	}
}
