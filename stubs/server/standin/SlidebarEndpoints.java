/*
 * Part of the stand-in server (see StandInServer): the Slidebar endpoints. Placeholder until they are written.
 */
package standin;

class SlidebarEndpoints {

	static void install(StandInServer s) {
	}
}
