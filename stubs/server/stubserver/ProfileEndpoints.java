// Stand-in for the app's server: Profile endpoints.
package stubserver;

class ProfileEndpoints {
    static void register(AppServer server) {
    }
}
