/*
 * Lets the user edit a note in a dialog that closes on an outside touch. The starting note is held
 * until onCreate inflates the layout, then filled in with the cursor at its end. getNoteText,
 * setSaveListener and hideSoftInput use the views that onCreate finds, so the dialog must be
 * created before they are called.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.vellelor.iReader.keyboard.R;

public final class NoteDialog extends Dialog
{

	private EditText noteEdit;
	private String note;
	private Button saveButton;

	public NoteDialog( Context context, String note )
	{
		super( context, R.style.read_note_dialog );
		setCanceledOnTouchOutside( true );
		this.note = note;
	}

	public String getNoteText()
	{
		return noteEdit.getText( ).toString( );
	}

	public void setSaveListener( View.OnClickListener listener )
	{
		saveButton.setOnClickListener( listener );
	}

	public void hideSoftInput()
	{
		InputMethodManager imm = ( InputMethodManager ) noteEdit.getContext( )
				.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( noteEdit.getWindowToken( ), 0 );
	}

	@Override
	protected final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.read_note );
		saveButton = ( Button ) findViewById( R.id.save_but );
		noteEdit = ( EditText ) findViewById( R.id.read_note_text );
		if ( note != null )
		{
			noteEdit.setText( note );
			// Puts the cursor after the last character, e.g. position 5 for a five-letter note, so
			// typing continues the text.
			noteEdit.setSelection( note.length( ) );
		}
	}

}
