/*
 * Handles taps on the explorer list by looking up the FileItem at the tapped position in the
 * dialog's items. The parent entry at a storage root goes back to the list of roots. Any other
 * entry is browsed into if its path is a directory, and a tapped file does nothing.
 */
package com.torberix.config;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class RootExplorerItemClickListener implements AdapterView.OnItemClickListener {

	final RootExplorerDialog dialog;

	RootExplorerItemClickListener(RootExplorerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		if (((FileItem) this.dialog.items.get(position)).isParent
				&& this.dialog.isStorageRoot(this.dialog.browsePath)) {
			this.dialog.showRoots();

		} else {
			File selected = new File(
					((FileItem) this.dialog.items.get(position)).path);

			if (selected.isDirectory()) {
				this.dialog.browseFile(selected);

			}
		}
	}
}
