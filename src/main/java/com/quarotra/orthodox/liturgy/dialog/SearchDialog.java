/*
 * Shows a dialog without a title that holds a text field and a search button. A click on the
 * button closes the dialog and starts SearchActivity, passing the typed words in the "search_text"
 * extra.
 */
package com.quarotra.orthodox.liturgy.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.activity.SearchActivity;

/**
 * Asks for the words to find and starts SearchActivity with them.
 */
public class SearchDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_search, container, false);
        // DialogFragment gives the window its content only after onCreateView returns, so the
        // title has to be turned off here, before that happens.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final EditText etSearch = (EditText) view.findViewById(R.id.etSearch);
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The field is read when the button is clicked, so the words are the ones typed by
                // then.
                intent.putExtra("search_text", etSearch.getText().toString());
                dismiss();
                startActivity(intent);
            }
        });
        return view;
    }
}
