// Stand-in for the app's backend: friends, chat, groups, notices.
package backend;

class FriendRoutes {

	static void register(final Backend b) {
	}
}
