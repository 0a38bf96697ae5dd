/*
 * Turns an edit text into a query source: a TextWatcher sends every edit to the listener and an
 * editor-action handler sends the search key, with the single listener field read when each event
 * fires, so it can be set or replaced after construction.
 */
package helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field shared by the main screen's pages. Typing reports each change to the listener, and
 * the keyboard's search action submits the query.
 */
public class MaterialSearchView extends AppCompatEditText {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private OnQueryTextListener onQueryTextListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for setText calls as well as typing, so setting the text from code filters
                // too.
                if (onQueryTextListener != null)
                    onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returns true only when the action is search, a listener is set, and that listener
        // returns true; the short-circuit keeps other actions from reaching the listener, and a
        // false result leaves the action to default handling.
        setOnEditorActionListener((v, actionId, event) ->
                actionId == EditorInfo.IME_ACTION_SEARCH && onQueryTextListener != null
                        && onQueryTextListener.onQueryTextSubmit(getText().toString()));
    }

    /**
     * Null removes the listener.
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }
}
