/*
 * Declares an empty package-private class with no members.
 */
package com.torberix.lbook;

class ReaderPlaceholder {
}
