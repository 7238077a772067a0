/*
 * Supplies a button listener that does nothing, for dialogs such as the one in
 * BrowserUtils.showAlertDialog; the dialog still closes because AlertDialog dismisses itself after
 * a button click.
 */
package com.veldaren.cometbrowser.tracking;

import android.content.DialogInterface;

/**
 * Provides a simple empty dialog click listener. This implementation
 * will simply dismiss the dialog interface.
 * <p/>
 * This is a default listener that can be used when the user of a
 * dialog is required to provide a click listener but default actions
 * are not needed.
 */
final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }

}
