// Stand-in for android.net.http.Headers from the platform's legacy Apache HTTP library, which
// android-all 15 no longer has. NetRequest only names the type; nothing calls its members.
package android.net.http;

/**
 * Empty here; the platform class parsed and held HTTP response headers.
 */
public class Headers {
}
