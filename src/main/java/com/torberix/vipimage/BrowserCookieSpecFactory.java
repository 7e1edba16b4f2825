/*
 * Supplies cookie specs that accept cookies without validating them, and passes each new spec a
 * reference back to this factory.
 */
package com.torberix.vipimage;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class BrowserCookieSpecFactory implements CookieSpecFactory {
    @Override
    public CookieSpec newInstance(HttpParams paramHttpParams) {
        return new NoValidateCookieSpec(this);
    }
}
