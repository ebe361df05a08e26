/*
 * Shows a custom dislike dialog for the TT ad SDK: it flattens a nested filter-word tree into one
 * list, shows each word as a centered text row, and reports the tapped word. The constructor
 * flattens once, the inner adapter reads that stored list, and onCreate binds the adapter and
 * click handler to the list view found in the layout from getLayoutId. setListener can be called
 * before or after the dialog shows, because the click handler reads the listener field only when a
 * row is tapped.
 */
package com.mellador.unionsdk.dislike;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.mellador.unionsdk.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Read at click time; when it is null, a tap only dismisses the dialog.
     */
    private DislikeCallback listener;
    final List<FilterWord> filterWords;

    public DislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        // Flattened once here, so the adapter's count and items stay fixed for this dialog's life;
        // a null input gives an empty list, not null.
        this.filterWords = flattenFilterWords(filterWords);
    }

    public void setListener(DislikeCallback listener) {
        this.listener = listener;
    }

    //展开filterWords
    private List<FilterWord>  flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> allFilterWords = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                // Depth first: a word with second-level options is replaced by its options,
                // recursing to any depth, so only leaves remain; for example [A, B{B1, B2}, C]
                // becomes [A, B1, B2, C].
                if (filterWord.hasSecondOptions()){
                    allFilterWords.addAll(flattenFilterWords(filterWord.getOptions()));
                }else {
                    allFilterWords.add(filterWord);
                }
            }
        }
        return allFilterWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        //set listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so it closes even if the
                // callback throws.
                DislikeDialog.this.dismiss();
                if (listener != null) {
                    FilterWord filterWord = null;
                    try {
                        // A failed lookup or cast is swallowed, so the callback then receives null
                        // and must cope with it.
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    }catch (Throwable throwable){

                    }
                    listener.onItemSelected(filterWord);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Returns the same id that onCreate looks up, so the base class and this dialog refer to
        // one list view.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public interface DislikeCallback {
        void onItemSelected(FilterWord filterWord);
    }

    class DislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty flattened list gives zero rows.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FilterWord filterWord = (FilterWord) getItem(position);

            // A fresh row view is built on each call without reusing convertView, with 40 px
            // padding on every side and black centered text.
            TextView textView = new TextView(DislikeDialog.this.getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            String filterWordName = filterWord.getName();
            textView.setText(filterWordName);
            return textView;
        }
    }
}
