/*
 * Callback that receives the non-empty name confirmed in mDialog.
 */
package com.obrania.runman;

public interface mDialogListener {
	public void onConfirmClick(String str);
}
