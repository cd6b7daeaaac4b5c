/*
 * Part of the backend stand-in (see Backend): the answers to the course app's /api/ paths
 * (com.talnonia.anyframe), computed from its small data set, which writes change.
 */
package backend;

final class CourseApi {

    private CourseApi() {
    }

    /** A fresh data set. */
    static void reset() {
    }

    static void register() {
    }
}
