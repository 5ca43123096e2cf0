// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): protocol.HttpContext.
package ch.boye.httpclientandroidlib.protocol;

/** The context of one request execution; the callers read nothing from it. */
public interface HttpContext {
}
