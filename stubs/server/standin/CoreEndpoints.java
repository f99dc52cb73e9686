/*
 * Part of the stand-in server (see StandInServer): the Core endpoints. Placeholder until they are written.
 */
package standin;

class CoreEndpoints {

	static void install(StandInServer s) {
	}
}
