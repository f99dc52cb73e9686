/*
 * Part of the stand-in server (see StandInServer): the SlidebarScreen endpoints. Placeholder until they are written.
 */
package standin;

class SlidebarScreenEndpoints {

	static void install(StandInServer s) {
	}
}
