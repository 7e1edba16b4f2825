/*
 * Browser-compatible cookie spec whose validate does nothing, so parsed cookies are kept without
 * origin checks. It holds the factory that created it.
 */
package com.torberix.vipimage;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class NoValidateCookieSpec extends BrowserCompatSpec
{
  final BrowserCookieSpecFactory factory;

  NoValidateCookieSpec(BrowserCookieSpecFactory factory)
  {
    super();
    this.factory = factory;
  }

  @Override
  public void validate(Cookie cookie, CookieOrigin origin)
  {

  }
}
