// Stand-in for NiceSpinner's OnSpinnerItemSelectedListener (org.angmarch.views): told which item was picked.
// Written from this project's calls (SelectAlbumActivity).
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
