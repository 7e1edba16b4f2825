package com.torberix.cache;

/** The owner of a cover grid or list, handed to its adapter and image loader. */
public interface ImageSource {
}
