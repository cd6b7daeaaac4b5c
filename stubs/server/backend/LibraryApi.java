/*
 * Part of the backend stand-in (see Backend): the answers to the kids' library's /api/ paths
 * (com.ixvetec.wawalooo.android.phone), computed from its small data set, which writes change.
 */
package backend;

final class LibraryApi {

    private LibraryApi() {
    }

    /** A fresh data set. */
    static void reset() {
    }

    static void register() {
    }
}
