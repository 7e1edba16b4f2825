/*
 * Empty interface with no members. ImagePopup accepts an implementation as its owner.
 */
package com.torberix.vipimage;

public interface PopupHost {

}
