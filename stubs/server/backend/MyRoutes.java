// Stand-in for the app's backend: user pages, follows, moods.
package backend;

class MyRoutes {

	static void register(final Backend b) {
	}
}
