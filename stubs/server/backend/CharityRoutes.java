// Stand-in for the app's backend: helps, their comments and contributions.
package backend;

class CharityRoutes {

	static void register(final Backend b) {
	}
}
