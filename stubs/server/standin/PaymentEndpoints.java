/*
 * Part of the stand-in server (see StandInServer): the Payment endpoints. Placeholder until they are written.
 */
package standin;

class PaymentEndpoints {

	static void install(StandInServer s) {
	}
}
