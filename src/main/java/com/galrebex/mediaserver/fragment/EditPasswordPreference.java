/*
 * Shows a preference dialog that takes a new password twice and saves both entries. The shared
 * text watcher keeps the Change button enabled only while the two fields match and are at least 10
 * characters long. showDialog disables the button at first. The watcher then re-enables it as the
 * user types, and onDialogClosed writes the values only on a positive close.
 */
package com.galrebex.mediaserver.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrebex.mediaserver.R;

public class EditPasswordPreference extends DialogPreference {

	EditText newPasswordInput;
	EditText confirmPasswordInput;
	
	/**
	 * Runs after each edit of either field. For example, "abcdefghij" in both fields enables
	 * Change, while nine characters or differing text disables it. It uses positiveButton, which
	 * showDialog assigns.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			
			if(newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) &&
					newPasswordInput.getText().toString().length()>=10){
				positiveButton.setEnabled(true);
			}else{
				positiveButton.setEnabled(false);
			}
		}
	};
	
	Button positiveButton = null;

		public EditPasswordPreference(Context context, AttributeSet attrs) {
			super(context, attrs);
			setDialogLayoutResource(R.layout.settings_edit_password);
			setPositiveButtonText(R.string.change);
			setNegativeButtonText(R.string.cancel);
			setDialogIcon(null);	
		}
		
		@Override
		protected View onCreateDialogView() {
			View view= LayoutInflater.from(getContext()).inflate(R.layout.settings_edit_password, null);				
			
			newPasswordInput=(EditText)view.findViewById(R.id.pwinput1);
			confirmPasswordInput=(EditText)view.findViewById(R.id.pwinput2);
						
			// Both fields share one watcher, so editing either one rechecks the pair.
			newPasswordInput.addTextChangedListener(passwordWatcher);
			confirmPasswordInput.addTextChangedListener(passwordWatcher);
			
		    return view;
		}
		
		 @Override
		   public void onDialogClosed(boolean positiveResult) {
			 if (positiveResult) {
			 // Cancelling writes nothing. apply() commits both keys asynchronously.
			 SharedPreferences.Editor editor = getEditor();
			 editor.putString("new_password", newPasswordInput.getText().toString());
		     editor.putString("new_password2", confirmPasswordInput.getText().toString());
		     editor.apply();
			   }
		   }
		 
		 @Override
		 protected void showDialog(Bundle state) {
		     super.showDialog(state);

			 // The dialog and its buttons exist only after super.showDialog returns, so the lookup
			 // must follow that call.
			 positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			 positiveButton.setEnabled(false); 			 
			
		 }
}
