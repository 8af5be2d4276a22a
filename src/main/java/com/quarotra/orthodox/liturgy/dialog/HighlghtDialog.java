/*
 * Shows the actions for one saved highlight: delete it, or open the reader at its place. The
 * highlight arrives as a Parcelable under the argument key "highlight", which the caller must set
 * before the dialog is shown. Delete removes the row through DataSource and asks the host
 * BookmarksActivity to reload its list. Read stores the highlight's file, chapter and book in
 * shared preferences and restarts MainActivity as a new task.
 */
package com.quarotra.orthodox.liturgy.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.activity.BookmarksActivity;
import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.object.Highlight;

public class HighlghtDialog extends DialogFragment{
	
	private Highlight highlight;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dlg_highlight, null);
		
		// The title bar must be removed before the dialog's window is shown, which is why this
		// runs here in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		highlight = getArguments().getParcelable("highlight");
		
		view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
		        DataSource.getInstance(getActivity()).deleteHighlight(highlight.getId());
		        
		        dismiss();
		        
		        ((BookmarksActivity) getActivity()).initHighlights();
			}
		});
		
		view.findViewById(R.id.btnRead).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{   
				dismiss();
				
				saveBook(highlight.getFile(), highlight.getChapter(), highlight.getBookName(), highlight.getCountOfBook());
				
				Intent mainIntent = new Intent(getActivity(), MainActivity.class);
		    	
		    	// NEW_TASK together with CLEAR_TASK removes every earlier activity, so
		    	// MainActivity becomes the only one on the back stack; finish also closes the
		    	// current one.
		    	mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	
		    	startActivity(mainIntent);
		    	getActivity().finish();
			}
		});
		
		return view;
	}

	private void saveBook(String file, String chapter, String bookName, int countOfBook){
    	
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

    	// Writes the slot 0 keys in three separate edits: page and chapter, then book name and
    	// count, then scroll and the current page, both reset to 0.
    	prefs.edit().putString("page_0", file).putString("chap_0", chapter).apply();
    	prefs.edit().putString("book_name_0", bookName).putInt("book_count_0", countOfBook).apply();
        prefs.edit().putInt("scroll_0", 0).putInt("cur_page", 0).apply();
        
	}
}
