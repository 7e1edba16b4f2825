/*
 * Package-private class with no fields and no behaviour.
 */
package com.torberix.download;

class Placeholder
{
	Placeholder()
	{
		
	}
}
